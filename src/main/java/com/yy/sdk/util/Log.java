/*
 * Passes each call to the matching android.util.Log method only when that method's priority is at
 * or above one static threshold shared by every caller. The four methods that take a caller add a
 * "[SimpleName] " prefix and then pass through the same threshold.
 */
package com.yy.sdk.util;

/**
 * The SDK's logger: android.util.Log behind a level that the service sets
 * (setLogLevel takes an android.util.Log priority; lower priorities are dropped).
 */
public class Log {
	/**
	 * Starts at VERBOSE, the lowest Android priority, so nothing is dropped until setLogLevel
	 * raises it.
	 */
	private static int sLevel = android.util.Log.VERBOSE;

	public static void setLogLevel(int priority) {
		sLevel = priority;
	}

	private static boolean on(int priority) {
		// Compares Android's priority numbers. With the level set to WARN, d and i return without
		// logging, while w and e still log.
		return priority >= sLevel;
	}

	public static void v(String tag, String msg) {
		if (on(android.util.Log.VERBOSE)) android.util.Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (on(android.util.Log.DEBUG)) android.util.Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (on(android.util.Log.DEBUG)) android.util.Log.d(tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		if (on(android.util.Log.INFO)) android.util.Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (on(android.util.Log.WARN)) android.util.Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (on(android.util.Log.WARN)) android.util.Log.w(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		if (on(android.util.Log.ERROR)) android.util.Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (on(android.util.Log.ERROR)) android.util.Log.e(tag, msg, tr);
	}

	public static void verbose(String tag, Object caller, String msg) {
		v(tag, prefix(caller) + msg);
	}

	public static void debug(String tag, Object caller, String msg) {
		d(tag, prefix(caller) + msg);
	}

	public static void info(String tag, Object caller, String msg) {
		i(tag, prefix(caller) + msg);
	}

	public static void error(String tag, Object caller, String msg) {
		e(tag, prefix(caller) + msg);
	}

	private static String prefix(Object caller) {
		// A null caller adds nothing. An instance of a class named Foo puts "[Foo] " before the
		// message.
		return caller == null ? "" : "[" + caller.getClass().getSimpleName() + "] ";
	}
}
