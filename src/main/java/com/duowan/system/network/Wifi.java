package com.duowan.system.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class Wifi {
	
	public static final int UNKNOWN = -1;
	/**
	 * Number of levels passed to calculateSignalLevel, so results fall in 0..4.
	 */
	public static final int MAX_WIFI_RSSI = 5;

	/**
	 * Check the WIFI state.<br>
	 * @param context
	 * @return Equal to {@link WifiManager#getWifiState()} 
	 */
	public static int getState(Context context) {
		WifiManager w = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if (w == null) {
			// A missing WifiManager is reported as WIFI_STATE_UNKNOWN rather than null or an
			// exception.
			return WifiManager.WIFI_STATE_UNKNOWN;
		} else {
			return w.getWifiState();
		}
	}
	
	/**
	 * Check whether wifi is active.
	 */
	public static boolean isWifiConnected(Context context) {
		boolean connected = false;
		try{
			ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectManager != null) {
				NetworkInfo netInfo = connectManager.getActiveNetworkInfo();
				// True only when the active network is Wi-Fi; a mobile-only link gives false.
				connected = netInfo != null && netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_WIFI;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return connected;
	}
	
	/**
	 * Get the WIFI signal strength
	 * @param context
	 * @return 0~4
	 */
	public static int getWifiSignalLevel(Context context) {
		int signallevel = 0;

		try{
			WifiManager m = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// A null WifiManager throws here and is caught, giving 0.
			WifiInfo wifiInfo = m.getConnectionInfo();
			if (wifiInfo == null) {
				return 0;
			}
			// Maps RSSI to one of MAX_WIFI_RSSI buckets, e.g. 5 buckets give 0 (weakest) to 4
			// (strongest).
			signallevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), MAX_WIFI_RSSI);
		} catch(Exception e) { 
			e.printStackTrace();
		}
		return signallevel;
	}
	
	/**
	 * Get current wifi link speed
	 * @param context
	 * @return link speed, or 0 if unavailable
	 */
	public static int getWifiLinkSpeed(Context context) {
		int speed = 0;
		
		try{
			WifiManager m = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = m.getConnectionInfo();
			if (wifiInfo == null) {
				return 0;
			}
			// Link speed as WifiInfo reports it; 0 is returned on any failure.
			speed = wifiInfo.getLinkSpeed();
		} catch(Exception e) { 
			e.printStackTrace();
		}
		return speed;
	}

	/**
	 * Set Wifi state.<br>
	 * <b>Warning: Use of application must include {@link android.Manifest.permission#CHANGE_WIFI_STATE} in the AndroidManifest.xml.</b>
	 * @param context
	 * @param state {@link WifiManager#WIFI_STATE_ENABLED} or {@link WifiManager#WIFI_STATE_DISABLED}
	 * @return operation is success or not
	 */
	public static boolean setState(Context context, int state) {
		// Only ENABLED or DISABLED are accepted; other states return false without a change.
		if(state != WifiManager.WIFI_STATE_ENABLED && state != WifiManager.WIFI_STATE_DISABLED){
			return false;
		}
		
		boolean success = false;
		boolean enabled = state == WifiManager.WIFI_STATE_DISABLED ? false : true;
		
		WifiManager w = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		try{
			// A null WifiManager throws NullPointerException here, which the SecurityException
			// catch does not catch.
			success = w.setWifiEnabled(enabled);
		}catch(SecurityException e){
			e.printStackTrace();
		} 
		return success;
	}
	
}
