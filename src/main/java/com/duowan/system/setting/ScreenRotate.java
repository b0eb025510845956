package com.duowan.system.setting;

import android.content.Context;
import android.provider.Settings;

public class ScreenRotate {

	/**
	 * Get screen rotate state
	 * @param context
	 * @return true / false means on / off
	 */
	public static boolean isOn(Context context) {
		
		try {
			// The no-default getInt throws when the setting is absent; that case, like others,
			// reads as off.
			return (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Set screen auto rotate state<br>
	 * <b>Warning: use of application must include {@link android.Manifest.permission#WRITE_SETTINGS} in the AndroidManifest.xml</b>
	 * @param context
	 * @param isOn true / false means set screen rotate to on / off 
	 * @return true if the setting was written
	 */
	public static boolean setState(Context context, boolean isOn) {
		// Writes 1 for auto-rotate on and 0 for off; the result is putInt's success flag.
		return Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, isOn ? 1 : 0);
	}
	
}
