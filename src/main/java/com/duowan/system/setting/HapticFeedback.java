package com.duowan.system.setting;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class HapticFeedback {
	
	/**
	 * Check whether haptic feedback is on
	 * @param context
	 * @return true / false means on / off
	 */
	public static boolean isOn(Context context) {
		// Any non-zero value counts as on; a missing setting reads as off.
		int setting = Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
		return (setting != 0);
	}
	
	/**
	 * Set haptic feedback to on or off <br>
	 * @param context
	 * @param isOn true / false means set to on / off
	 * @return true if operation success, else false.
	 */
	public static boolean setState(Context context, boolean isOn) {
		ContentResolver cr = context.getContentResolver();
		// Writes 1 or 0; the result is putInt's success flag.
		return isOn ? Settings.System.putInt(cr, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) : Settings.System.putInt(cr, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
	}
}
