package com.yy.sdk.common;

import android.util.Log;

/**
 * Logger of the report package. Messages are printf-style formats; debug messages are written
 * only while DEBUG is set (setLogEnable), errors always.
 */
public class ReportLog {
	private static final String TAG = "lorlator-report";

	/**
	 * The field is public, so it can be set directly; setLogEnable makes the same write.
	 */
	public static boolean DEBUG = false;

	public static void setLogEnable(boolean enable) {
		DEBUG = enable;
	}

	public static void d(String fmt, Object... args) {
		if (DEBUG) {
			Log.d(TAG, format(fmt, args));
		}
	}

	public static void e(String fmt, Object... args) {
		Log.e(TAG, format(fmt, args));
	}

	private static String format(String fmt, Object... args) {
		// Without args the text is logged as it is, so a literal "%" cannot make String.format
		// throw.
		return args.length == 0 ? fmt : String.format(fmt, args);
	}
}
