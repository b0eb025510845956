package com.duowan.system.network;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

public class Gps {

	/**
	 * 检查GPS开关是否打开
	 * @param context
	 * @return true if the gps provider is among the allowed location providers
	 */
	public static boolean isSwitchOpened(Context context) {
		// Reports only the user's GPS switch, not whether a position fix is available.
		return Settings.Secure.isLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER);
	}
}
