/*
 * Process-wide singleton that keeps a partial wake lock until 120 s after the last acquire call. A
 * repeated call reschedules the release task. The task and acquire synchronise on the instance to
 * read and clear the shared lock field.
 */
package com.yy.sdk.sleep;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import com.yy.sdk.util.Log;

public class DelayWakeLock {
	/**
	 * 120 000 ms, measured from the most recent acquire call.
	 */
	public static final int DELAY_INTERVAL = 120 * 1000;
	private static final String WAKELOCK_TAG = "yycall_delay";
	
	private Runnable mTask = new Runnable() {
		@Override
		public void run() {
			Log.e("lorlator-svc", "[delay_wakelock]release timer timeout!");
			synchronized (DelayWakeLock.this) {
				if(mWakeLock != null){
					mWakeLock.release();
					mWakeLock = null;
				}
			}
		}
	};
	
	private SafeWakeLock mWakeLock;
	private Handler mHandler;
	
	private DelayWakeLock(){
		
	}
	
	/**
	 * The Handler is created lazily on the first caller's thread, which needs a Looper. A null
	 * context only logs, and no lock is taken.
	 */
	public void acquire(Context c){
		if(mHandler == null){
			mHandler = new Handler();
		}
		synchronized (this) {
			if(mWakeLock == null){
				if(c == null){
					Log.e("lorlator-svc", "[delay_wakelock]acquire failed due to null context.");
				}else{
					PowerManager pm = (PowerManager)c.getSystemService(Context.POWER_SERVICE);
					String wdesc = "[" + WAKELOCK_TAG + "@" + System.currentTimeMillis() + "]";
					mWakeLock = new SafeWakeLock(pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG), wdesc);
					mWakeLock.acquire();
					mHandler.postDelayed(mTask, DELAY_INTERVAL);
				}
			}else{
				// While the lock is held, the pending release is pushed back a full interval.
				mHandler.removeCallbacks(mTask);
				mHandler.postDelayed(mTask, DELAY_INTERVAL);
			}
		}
	}

	private static DelayWakeLock sInst = new DelayWakeLock();
	public static DelayWakeLock inst(){
		return sInst;
	}
}
