/*
 * Controls USB mass storage and the external storage volume through the hidden mount service,
 * reached by reflection. The service proxy and six Method handles live in static fields shared by
 * every public method. Each public method first checks isInited and, if any handle is missing,
 * runs initReflactMethods, returning false when that fails. After setup the methods invoke the
 * cached handles on the proxy; an exception thrown during the call is printed and yields false.
 */
package com.duowan.system.hardware;

import android.content.Context;
import android.os.Environment;

import java.lang.reflect.Method;

public class StorageManager
{
	 /**
	  * Proxy object returned by the mount service stub's asInterface; every cached Method is
	  * invoked on it.
	  */
	 private static Object msMountService = null; 
	 /**
	  * Handles found by name on the mount service interface; isInited treats setup as done only
	  * when all six are non-null.
	  */
	 private static Method setUsbMassStorageEnabled = null;
	 private static Method isUsbMassStorageEnabled = null;
	 private static Method isUsbMassStorageConnected = null;
	 private static Method unmountVolume = null;
	 private static Method mountVolume = null;
	 private static Method getVolumeState = null;
	 /***
     * 判断USB大容量存储设备是否打开
     * 
     * @return
     */
    public static boolean isUsbMassStorageEnabled(Context context)
    {
    	boolean bRet = false;
    	
    	// Setup runs lazily on first use, and again on later calls while any handle is still
    	// missing.
    	if( !isInited() ){ if(!initReflactMethods(context)) return bRet;}
    	
        if (isUsbMassStorageEnabled != null)
        {
            try
            {
            	// The returned Boolean is unboxed into the result; an exception leaves it false.
            	bRet=(Boolean) isUsbMassStorageEnabled.invoke(msMountService);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return bRet;
    }
    
    
 
    /***
     * 打开或关闭USB大容量存储设备
     * 
     * @return
     */
    public static boolean setUsbMassStorageEnabled(Context context,boolean bOE)
    {
    	boolean bRet = false;
    	if( !isInited() ){ if(!initReflactMethods(context)) return bRet;}

        try
        {
        	if (setUsbMassStorageEnabled != null)
        	{
	            // The flag is boxed into a one-element argument array for Method.invoke.
	            Object[] para = new Object[1];
	            if(bOE)
	            	para[0] = Boolean.TRUE;
	            else
	            	para[0] = Boolean.FALSE;
	
	            setUsbMassStorageEnabled.invoke(msMountService, para);
	        	// True only means the call returned without throwing; the resulting mass storage
	        	// state is not read back.
	        	bRet = true;  
        	}
        } catch (Exception e)
        {  
            e.printStackTrace();
        }
        return bRet;
    }
    
    
    static public boolean isUsbConnected(Context context)  
    {
    	boolean bRet = false;
    	
    	if( !isInited() ){ if(!initReflactMethods(context)) return bRet;}
    	
        if (isUsbMassStorageConnected != null)
        {
            try
            {
            	bRet=(Boolean) isUsbMassStorageConnected.invoke(msMountService);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return bRet;
    }
     
    public static boolean isSdcardMounted(Context context)   
    {
    	
    	boolean bRet=false;
    	// The do-while(false) block lets each failure break out to the shared return of false.
    	do{
	    	if( !isInited() ){ if(!initReflactMethods(context)) break;}
	    	
				String state = "";
		   		try{
					Object [] vs = new Object[1];	    	
					// The volume is named by the external storage directory path as a string.
					vs[0]=Environment.getExternalStorageDirectory().toString();
					state = (String) getVolumeState.invoke(msMountService, vs);
		   		}catch (Exception e){
					e.printStackTrace();
					break;
		   		}
		   		// Only the exact state string "mounted" counts as mounted; any other state gives
		   		// false.
		   		bRet = state.equals("mounted");
    	}while(false);
    	return bRet;
    }
    
    /**
     * This method initializes first if needed. If initialization fails, false is returned.
     */
    public static boolean setSdcardMountState(Context context,boolean bMount)    
    {
    	boolean bRet=false;      
    	
    	
			if( !isInited() ){ if(!initReflactMethods(context)) return bRet;}
			String sdcardPath=Environment.getExternalStorageDirectory().toString();
			if(bMount)
			{
				
				int ret = -1; 
				Object [] vs = new Object[1];    	
				vs[0]=sdcardPath; 
		   		try{
		   			ret = (Integer) mountVolume.invoke(msMountService, vs);
		   			// 0 表示挂载成功
		   			if(ret==0)
		   				bRet =true;
		   		}catch (Exception e){
		   			e.printStackTrace();
		   			bRet = false;		   				
		   		}		   		 
			}else
			{
				// Unmount passes the path plus a false second argument, and its return value is
				// not inspected, so true only means no exception was thrown.
				Object [] vs = new Object[2];    	
				vs[0]=sdcardPath;
				vs[1]=false;
		   		try{
		   			unmountVolume.invoke(msMountService, vs);
		   			bRet =true;
		   		}catch (Exception e){
		   			e.printStackTrace();
		   			bRet = false;		   				
		   		} 
			} 
			 	
    	return bRet;
    }
    private static boolean isInited()
    {
    	// msMountService is not part of this check, so setup counts as done once all six handles
    	// are set.
    	return     setUsbMassStorageEnabled != null 
		 &&  isUsbMassStorageEnabled != null
		 &&  isUsbMassStorageConnected != null
		 &&  unmountVolume != null
		 &&  mountVolume != null
		 &&  getVolumeState != null;
    }
    /**
     * 通过反射获取系统 mount 服务及其 USB / SD 卡相关方法
     */
    private static boolean initReflactMethods(Context context) 
    {

		 			boolean bRet=false;
	    	 		Method getService= null;
	    			do{
		    	 		// Class lookups for the mount service interface, ServiceManager and the
		    	 		// listener interface must all succeed, or the block is left with false.
		    	 		Class iMountServiceClass= null;
						try{
							iMountServiceClass = Class.forName("android.os.storage.IMountService");
						}catch (Exception e){
							e.printStackTrace();
							break;
						}
		    	 		Class serviceManagerClass= null;
						try{
							serviceManagerClass = Class.forName("android.os.ServiceManager");
						}catch (Exception e){
							e.printStackTrace();
							break;
						}
		    	 		Class iMountServiceListenerClass= null;
						try{
							iMountServiceListenerClass = Class.forName("android.os.storage.IMountServiceListener");
						}catch (Exception e){
							e.printStackTrace();
							break;
						}
				   		Class [] vcs = new Class[1];
				   		vcs[0] = String.class;
				   		try{
							getService = serviceManagerClass.getMethod("getService", vcs);
				   		}catch (Exception e){
				   			e.printStackTrace();
				   			break;
				   		}
				   		Class iMountServiceStubClass= null;
						if(iMountServiceClass!=null)
						{
							// The nested Stub class is found by scanning the interface's public
							// member classes for its binary name.
							Class[] classes = iMountServiceClass.getClasses();
							String className=new String();
					        for(int i = 0; i < classes.length; i++)
					        {
					            className = classes[i].getName(); 
					            if(className.equals("android.os.storage.IMountService$Stub") || className == "android.os.storage.IMountService$Stub")
					            {
					            	iMountServiceStubClass=classes[i];
					            	break;
					            }
					        }
						}
						if(iMountServiceStubClass!=null)
						{
							Class iMountServiceListenerStubClass= null;
							Class[] classes = iMountServiceListenerClass.getClasses();
					        for(int i = 0; i < classes.length; i++)
					        {
					            String className = classes[i].getName();
					            if(className.equals("android.os.storage.IMountServiceListener$Stub") || className == "android.os.storage.IMountServiceListener$Stub")
					            {
					            	iMountServiceListenerStubClass=classes[i];
					            	break;
					            }
					        }
					        // The listener Stub is only required to exist; it is not used after
					        // this check.
					        if(iMountServiceListenerStubClass==null)
					        	break;
			   				Object iBinder=null;
							Object [] vs = new Object[1];    	
							vs[0]= "mount";
							if(getService!=null)
							{
								try{
									// ServiceManager.getService is static, so the receiver is
									// null; the "mount" name selects the binder that is later
									// passed to asInterface.
									iBinder= getService.invoke(null, vs);
								}catch (Exception e){
									e.printStackTrace();
									break;
								}
							}
							Method asInterface = null;
							Method [] method = iMountServiceStubClass.getMethods();
							for(int i = 0; i < method.length; i++)
							{
								String methodName = method[i].getName();
								if(methodName.equals("asInterface")  ) 
								{
									asInterface = method[i];
									break;
								}
							}
							if(asInterface==null)
								break;
					   		try{
					   			// asInterface wraps the binder in the interface proxy stored in
					   			// msMountService, which is set before the handles are collected.
					   			msMountService=asInterface.invoke(null, iBinder);
					   		}catch (Exception e){
					   			e.printStackTrace();
					   			break;
					   		}
							// Methods are matched by name only; with overloads, the last one
							// getMethods returns for a name is kept.
							method = iMountServiceClass.getMethods();
							for(int i = 0; i < method.length; i++)
							{
								String methodName = method[i].getName(); 
								if(methodName.equals("setUsbMassStorageEnabled")  ) 
								{
									setUsbMassStorageEnabled  = method[i]; 
								}else if(methodName.equals("isUsbMassStorageEnabled")  )
								{
									isUsbMassStorageEnabled  = method[i];
									
								}else if(methodName.equals("isUsbMassStorageConnected")  )
								{
									isUsbMassStorageConnected  = method[i]; 
								}else if(methodName.equals("unmountVolume")  )
								{
									unmountVolume  = method[i]; 
								}else if(methodName.equals("mountVolume")  )
								{
									mountVolume  = method[i]; 
								}else if(methodName.equals("getVolumeState")  )
								{
									getVolumeState  = method[i]; 
								}
								
							}
							// Handles found in a partial scan stay stored even when this returns
							// false, so isInited keeps failing and the next public call repeats
							// the whole setup.
							if(	setUsbMassStorageEnabled != null
							 && isUsbMassStorageEnabled != null
							 && isUsbMassStorageConnected != null
							 && unmountVolume != null
							 && mountVolume != null 
							 && getVolumeState != null)
								bRet = true;
						}
	    			}while(false); 
    		 
    		return bRet;
    }
}
