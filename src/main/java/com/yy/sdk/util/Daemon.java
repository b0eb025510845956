/*
 * Lazily creates three named HandlerThreads, a general one, one for contacts and one for requests,
 * each with a Handler on its looper, and hands back the same Handler on every later call. All
 * methods synchronize on the class, so a getter racing tryStop cannot see a half-built pair, and
 * after tryStop the next getter starts a fresh thread.
 */
package com.yy.sdk.util;

import android.os.Handler;
import android.os.HandlerThread;

public class Daemon {
	private static HandlerThread sHT = null;
	private static Handler sHandler = null;
	
	private static HandlerThread sContactHT = null;
	private static Handler sContactHandler = null;
	
	private static HandlerThread sReqHT = null;
	private static Handler sReqHandler = null;
	
	public synchronized static Handler handler() {
		if (sHT == null) {
			sHT = new HandlerThread("yycall-daemon");
			sHT.start();
		}
		if (sHandler == null) {
			sHandler = new Handler(sHT.getLooper());
		}
		return sHandler;
	}
	
	public synchronized static Handler contactHandler() {
		if (sContactHT == null) {
			sContactHT = new HandlerThread("yycall-contact");
			sContactHT.start();
		}
		if (sContactHandler == null) {
			sContactHandler = new Handler(sContactHT.getLooper());
		}
		return sContactHandler;
	}
	
	public synchronized static Handler reqHandler() {
		if (sReqHT == null) {
			sReqHT = new HandlerThread("yycall-req");
			sReqHT.start();
		}
		if (sReqHandler == null) {
			sReqHandler = new Handler(sReqHT.getLooper());
		}
		return sReqHandler;
	}

	/**
	 * quit discards queued messages, and a Handler fetched earlier still targets the quit looper,
	 * so callers need to fetch a new one after this.
	 */
	public synchronized static void tryStop() {
		if (sHT != null) {
			sHT.quit();
		}
		sHT = null;
		sHandler = null;
		
		if (sContactHT != null) {
			sContactHT.quit();
		}
		sContactHT = null;
		sContactHandler = null;
		
		if (sReqHT != null) {
			sReqHT.quit();
		}
		sReqHT = null;
		sReqHandler = null;
	}
}
