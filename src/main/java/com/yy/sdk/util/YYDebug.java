/*
 * Gates file logging and stack dumps behind the public DEBUG flag, which is false until code sets
 * it.
 */
package com.yy.sdk.util;

public final class YYDebug {
	
	public static boolean DEBUG = false;
	
	public static void logfile(String tag, String msg) {
		if (DEBUG) {		
			FileLogger.write(tag, msg);	
		}
	}
	
	public static void dumpStack(String tag, Object env){
		if (YYDebug.DEBUG){
			Log.d(tag, "## dumping stack for:"+env);
			StackTraceElement[] traces = Thread.currentThread().getStackTrace();
			for (StackTraceElement el : traces){
				Log.d(tag, el.toString());
			}
		}
	}
}
