/*
 * Switches and queries the Wi‑Fi hotspot through WifiManager methods found by name via reflection;
 * isOn and setState both call initMethods first, which fills the four static Method fields once
 * for the whole process. setState reads the current hotspot configuration and passes it back to
 * setWifiApEnabled. It refuses to enable while normal Wi‑Fi is on or turning on, or when the
 * hotspot state is failed or unknown. Every error is printed and reported as false.
 */
package com.duowan.system.network;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class WifiHotSpot {
	
	/** 是否已经初始化了操作WIFI热点的Method */
	private static boolean mIsInited = false;
	
	private static final int WIFI_AP_UNKNOWN = -1;
    private static final int WIFI_AP_STATE_FAILED = 4;
	
    /**
     * Filled by initMethods; a field stays null if no public method has that name, so every caller
     * checks for null.
     */
    private static Method isWifiApEnabled = null;
    private static Method setWifiApEnabled = null;
    private static Method getWifiApConfiguration = null;
    private static Method getWifiApState = null;

    /**
	 * 检查wifi热点是否开启
	 * @param context
	 * @return wifi hot spot state
	 */
    public static boolean isOn(Context context) {

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		boolean isEnabled = false;
		if(!initMethods(wifiManager)){
			return isEnabled;
		}
		
		if(isWifiApEnabled != null){
			Boolean retVal = false;
			try {
				// An exception from the reflective call returns false instead of propagating.
				retVal = (Boolean) isWifiApEnabled.invoke(wifiManager);
			} catch (Exception e) {
				e.printStackTrace();
				return isEnabled;
			}
			isEnabled = retVal.booleanValue();
		}
		
		return isEnabled;
    }
     
    /**
	 * 打开或关闭wifi热点
	 * @param context
	 * @return 是否操作成功
	 */
    public static boolean setState(Context context, boolean isOn) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		boolean isOpen = false;
		if(!initMethods(wifiManager)){
			return isOpen;
		}

		// The existing configuration is reused, so only the on/off state changes; with no readable
		// configuration nothing is invoked.
		WifiConfiguration config = getWifiConfiguration(wifiManager);
		if(config == null){
			return isOpen;
		}
		Object[] para = {config, isOn};

		if (isOn) {
			// Only enabling checks station Wi‑Fi; disabling skips this.
			int wifiState = Wifi.getState(context);
			if (wifiState == WifiManager.WIFI_STATE_ENABLED
					|| wifiState == WifiManager.WIFI_STATE_ENABLING) {
				return isOpen;
			}
			if(getWifiApState == null){
				return isOpen;
			}
			int wifiApState = getWifiApState(wifiManager);
			// When the state is FAILED or UNKNOWN nothing is invoked and false is returned.
			if(wifiApState != WIFI_AP_STATE_FAILED && wifiApState != WIFI_AP_UNKNOWN){
				// 热点状态正常且已知时才开启
				try {
					if(setWifiApEnabled != null){
						setWifiApEnabled.invoke(wifiManager, para);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return isOpen;
				}
			} else {
				return isOpen;
			}
		} else {
			try{
				if(setWifiApEnabled != null){
					setWifiApEnabled.invoke(wifiManager, para);
				}
			}catch(Exception e){
				e.printStackTrace();
				return isOpen;
			}
		}

		// True is also returned when setWifiApEnabled was never found, and the invoked method's
		// own return value is not read.
		isOpen = true;
		return isOpen;
	}
	
	private static boolean initMethods(WifiManager wifiMgr){

		if(mIsInited){
			return true;
		}
		
		boolean isOk = true;
		
		if(wifiMgr == null){
			return false;
		}
		
		Method wmMethods[] = wifiMgr.getClass().getMethods();
		if (wmMethods == null) {
			return false;
		}
		
		// Matches by name only, so among overloads the last one returned by getMethods is kept.
		for (Method method : wmMethods) {
			if (method.getName().equals("isWifiApEnabled")) {
				isWifiApEnabled = method;
			}else if (method.getName().equals("setWifiApEnabled")) {
				setWifiApEnabled = method;
			}else if (method.getName().equals("getWifiApConfiguration")) {
				getWifiApConfiguration = method;
			}else if(method.getName().equals("getWifiApState")){
				getWifiApState = method;
			}
		}
		// Set even if some methods were missing, so later calls never rescan.
		mIsInited = true;
		
		return isOk;
	}
	
	private static WifiConfiguration getWifiConfiguration(WifiManager manager) {
		
		WifiConfiguration config = null;
		try {
			if(getWifiApConfiguration != null){
				config = (WifiConfiguration) getWifiApConfiguration.invoke(manager);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return config;
	}
	
	private static int getWifiApState(WifiManager manager){
		// Starting at FAILED means a missing method or failed call makes setState refuse to
		// enable.
		int state = WIFI_AP_STATE_FAILED;
		try {
			if(getWifiApState != null){
				state = (Integer) getWifiApState.invoke(manager);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}
}
