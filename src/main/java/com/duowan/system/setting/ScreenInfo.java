package com.duowan.system.setting;

import android.content.Context;
import android.provider.Settings;

public class ScreenInfo {

	/**
	 * 是否自动调节亮度
	 * @param context
	 * @return true if the brightness mode is automatic; a missing setting reads as manual
	 */
	public static boolean isAutoBrightness(Context context) {
		int mode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		return mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}

	/**
	 * 屏幕亮度
	 * @param context
	 * @return 0..255, or -1 when the setting is missing
	 */
	public static int getBrightness(Context context) {
		// The getInt that takes a default also returns -1 when the stored value is not a number,
		// so no exception reaches the caller.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
	}

	/**
	 * 屏幕超时时间
	 * @param context
	 * @return milliseconds before the screen goes off, or -1 when the setting is missing
	 */
	public static int getLightTimeout(Context context) {
		// As above, a missing or non-numeric value gives -1.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
	}
}
