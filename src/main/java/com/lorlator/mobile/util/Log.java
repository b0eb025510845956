/*
 * Wraps each android.util.Log call in a check against one process-wide threshold, sLevel, which
 * setLogLevel can replace at any time.
 */
package com.lorlator.mobile.util;

/**
 * Logging front of the media SDK. Lines below the level set by setLogLevel are dropped; levels
 * follow android.util.Log's priorities (2 verbose ... 6 error).
 */
public class Log {

    /**
     * Verbose (2) is the lowest priority, so every line passes until setLogLevel raises it.
     */
    private static int sLevel = android.util.Log.VERBOSE;

    /**
     * The value is not checked: with INFO (4), d tests 4 <= 3 and drops its line while i, w and e
     * pass; any value above ERROR (6) silences every method.
     */
    public static void setLogLevel(int level) {
        sLevel = level;
    }

    public static void v(String tag, String msg) {
        if (sLevel <= android.util.Log.VERBOSE) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (sLevel <= android.util.Log.DEBUG) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sLevel <= android.util.Log.INFO) {
            android.util.Log.i(tag, msg);
        }
    }

    /**
     * The Throwable overloads filter at the same level as their plain forms.
     */
    public static void i(String tag, String msg, Throwable tr) {
        if (sLevel <= android.util.Log.INFO) {
            android.util.Log.i(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (sLevel <= android.util.Log.WARN) {
            android.util.Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (sLevel <= android.util.Log.WARN) {
            android.util.Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (sLevel <= android.util.Log.ERROR) {
            android.util.Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sLevel <= android.util.Log.ERROR) {
            android.util.Log.e(tag, msg, tr);
        }
    }
}
