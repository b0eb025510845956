package com.duowan.system.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

public class MobileData {

	private static final String MOBILE_DATA = "mobile_data";
	private static final int ON = 1;
	private static final int OFF = 0;
	
	/**
	 * Check the current mobile data state.<br>
	 * <b>Warning: only be used on SDK_VERSION > 8</b>
	 * @param context
	 * @return true/false means on/off
	 */
	public static boolean isOn(Context context) {
		
		// API 8 and below always reads as off, whatever the setting holds.
		if (Build.VERSION.SDK_INT <= 8) {
			return false;
		}
		
		// Reads the "mobile_data" secure setting; an absent value defaults to OFF.
		int data_state = Settings.Secure.getInt(context.getContentResolver(), MOBILE_DATA, OFF);
		
		if (data_state == ON){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Check whether mobile network is active.
	 */
	public static boolean isConnected(Context context) {
		boolean connected = false;
		try{
			ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectManager != null) {
				NetworkInfo netInfo = connectManager.getActiveNetworkInfo();
				// True only when the active network is mobile; an active Wi-Fi link gives false
				// even with mobile data on.
				connected = netInfo != null && netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_MOBILE;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return connected;
	}
	
	/**
	 * Set mobile data state.<br>
	 * <b>Warning: only be used on SDK_VERSION > 8 and system permission is necessary.</b>
	 * @param context
	 * @param isOn true/false to ON/OFF
	 * @return operation is success or not
	 */
	public static boolean setState(Context context, boolean isOn) {

		if (Build.VERSION.SDK_INT <= 8){
			return false;
		}

		ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return setStateInternal(connectManager, isOn);
		
	}
	
	/**
	 * Calls setMobileDataEnabled through reflection; any failure in lookup or invoke, including a
	 * missing method or denied permission, returns false.
	 */
	private static boolean setStateInternal(ConnectivityManager connMgr, Boolean isOn) {
			boolean result = true;

			try {
				
				// getMethod throws NoSuchMethodException instead of returning null, so a missing
				// method is handled by the catch.
				Method setMobileDataEnabledMethod = ConnectivityManager.class.getMethod("setMobileDataEnabled", Boolean.TYPE);
				if(setMobileDataEnabledMethod != null){
					
					Object[] arrayOfObject = new Object[1];
					arrayOfObject[0] = isOn;
					
					boolean bAccessible = setMobileDataEnabledMethod.isAccessible();
					// Accessibility is restored after the call, but if invoke throws, that restore
					// is skipped.
					setMobileDataEnabledMethod.setAccessible(true);// 将该函数设置为可访问
					
					setMobileDataEnabledMethod.invoke(connMgr, arrayOfObject);
 
					setMobileDataEnabledMethod.setAccessible(bAccessible); // 恢复方法原来的访问状态
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;
	}
	
}
