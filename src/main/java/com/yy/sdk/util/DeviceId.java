/*
 * Returns a device id that stays the same across launches: the cached value first, then the stored
 * preference, then the IMEI, the wifi MAC and finally a random UUID. Whichever source first gives
 * a non-empty value is saved so later runs read it back.
 */
package com.yy.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceId {
	private static String sDeviceId = "";
	
	private final static String KEY_NAME = "deviceId";
	private final static String PREFS_NAME = "deviceId";
	
	public static String get(Context cxt) {
		if (!TextUtils.isEmpty(sDeviceId)) {
			return sDeviceId;
		}
		
		SharedPreferences preferences = cxt.getSharedPreferences(PREFS_NAME, 0);
		sDeviceId = preferences.getString(KEY_NAME, null);
		if (!TextUtils.isEmpty(sDeviceId)) {
			return sDeviceId;
		}
		
		sDeviceId = DeviceInfo.imei(cxt);
		if (!TextUtils.isEmpty(sDeviceId)) {
			// commit writes synchronously, so the id is on disk before it is returned.
			preferences.edit().putString(KEY_NAME, sDeviceId).commit();
			return sDeviceId;
		}
		
		sDeviceId = DeviceInfo.wifiMac(cxt);
		if (!TextUtils.isEmpty(sDeviceId)) {
			preferences.edit().putString(KEY_NAME, sDeviceId).commit();
			return sDeviceId;
		}
		
		sDeviceId = UUID.randomUUID().toString();
		if (!TextUtils.isEmpty(sDeviceId)) {
			preferences.edit().putString(KEY_NAME, sDeviceId).commit();
			return sDeviceId;
		}
		
		Log.e("lorlator-svc", "fail to generate deviceId");
		return sDeviceId;
	}
}
