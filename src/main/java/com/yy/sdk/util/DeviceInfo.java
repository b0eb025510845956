/*
 * Reads telephony and wifi details into static fields and serves them through getters that each
 * call initData first; the screen density factor is cached separately on first use. Values reflect
 * the device at the first read and are not refreshed later.
 */
package com.yy.sdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceInfo {
	private static boolean sInited = false;
	private static String sPhoneNo = "";
	private static String sCountryISOCode = "CN";
	private static String sSoftVer = "";
	private static int sPhoneType = 0;
	private static String sIMEI = "";
	private static String sIMSI = "";
	private static String sWifiMac = "";
	/**
	 * -1 marks not yet read; densityFactor fills it from the default display's metrics on its
	 * first call.
	 */
	private static float sDensityFactor = -1;

	private static void initData(Context cxt) {
		if (!sInited) {
			synchronized (DeviceInfo.class) {
				TelephonyManager tel = (TelephonyManager) cxt
						.getSystemService(Context.TELEPHONY_SERVICE);
				// getLine1Number may return null, which is turned into an empty string; the IMEI,
				// IMSI and software version are stored as returned.
				sPhoneNo = tel.getLine1Number();
				if (sPhoneNo == null) {
					sPhoneNo = "";
				}
				String temp = tel.getNetworkCountryIso();
				// Country codes are upper-cased, so "us" becomes "US"; an empty or null result
				// falls back to "CN".
				sCountryISOCode = TextUtils.isEmpty(temp) ? "CN" : temp.toUpperCase();
				sSoftVer = tel.getDeviceSoftwareVersion();
				sPhoneType = tel.getPhoneType();
				sIMEI = tel.getDeviceId();
				sIMSI = tel.getSubscriberId();
				
				WifiManager wifiMgr = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
				if (wifiInfo != null) {
					String wifiAddr = wifiInfo.getMacAddress();
					if (!TextUtils.isEmpty(wifiAddr)) {
						// Colons are stripped, so 00:11:22:33:44:55 is stored as 001122334455.
						sWifiMac = wifiAddr.replaceAll(":", "");
					}
				}
				
				sInited = true;
			}
		}
	}
	
	public static float densityFactor(Context context) {
		if (sDensityFactor < 0) {
			WindowManager wMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wMgr.getDefaultDisplay().getMetrics(metrics);
			sDensityFactor = metrics.density;
		}
		return sDensityFactor;
	}

	public static String phoneNo(Context cxt) {
		initData(cxt);
		return sPhoneNo;
	}
	
	public static String countryISOCode(Context cxt) {
		initData(cxt);
		return sCountryISOCode;
	}

	public static String softVer(Context cxt) {
		initData(cxt);
		return sSoftVer;
	}

	public static int phoneType(Context cxt) {
		initData(cxt);
		return sPhoneType;
	}

	public static String imei(Context cxt) {
		initData(cxt);
		return sIMEI;
	}

	public static String imsi(Context cxt) {
		initData(cxt);
		return sIMSI;
	}
	
	public static String wifiMac(Context cxt) {
		initData(cxt);
		return sWifiMac;
	}
}
