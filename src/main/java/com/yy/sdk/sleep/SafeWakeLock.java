/*
 * Wraps a PowerManager.WakeLock with its own acquired flag so that repeated acquire or release
 * calls are no-ops. Debug builds record held locks in a static map keyed by identity hash and dump
 * it as a suspected leak when two or more are held. releaseDelayed posts a later release on a
 * Handler.
 */
package com.yy.sdk.sleep;

import android.os.Handler;
import android.os.PowerManager;

import com.yy.sdk.util.Log;
import com.yy.sdk.util.YYDebug;

import java.util.HashMap;

public class SafeWakeLock
{
	private static HashMap<Integer, String> sPendingWakelocks = new HashMap<Integer, String>();
	
	private String mInfo;
	private PowerManager.WakeLock mLock;
	/**
	 * True only between this wrapper's acquire and release.
	 */
	private boolean mAcquired;
	
	public SafeWakeLock(PowerManager.WakeLock plock, String info)
	{
		mLock = plock;
		mInfo = info;
		mAcquired = false;
		
		Log.d("lorlator-svc", "[wakelock]created : " + plock);
	}
	
	public synchronized void acquire()
	{
		// Skips acquiring if the underlying lock is already held, even by another holder.
		if(!mAcquired && !mLock.isHeld())
		{
			mLock.acquire();
			mAcquired = true;
			
	        if(YYDebug.DEBUG){
				synchronized(sPendingWakelocks){
					int ah = System.identityHashCode(mLock);
					sPendingWakelocks.put(ah, mInfo + mLock.toString());

					// Two or more entries means more than one wrapped lock is held at once.
					if(sPendingWakelocks.size() >= 2){
						StringBuilder sb = new StringBuilder();
						sb.append("dumping wakelocks for suspected leak:\n");
						for(String n: sPendingWakelocks.values()){
							sb.append(n).append("\n");
						}
						
						YYDebug.logfile("wakelock", sb.toString());
					}
				}
			}
	        
			Log.d("lorlator-svc", "[wakelock]acquired : " + mLock);
		}
	}
	
	public synchronized void release()
	{
		if(mAcquired && mLock.isHeld())
		{
			mLock.release();
			mAcquired = false;

            if(YYDebug.DEBUG){
				synchronized(sPendingWakelocks){
					synchronized(sPendingWakelocks){
						int ah = System.identityHashCode(mLock);
						sPendingWakelocks.remove(ah);
					}
				}
			}
			
			Log.d("lorlator-svc", "[wakelock]released : " + mLock);
		}
	}
	
	/**
	 * Only schedules if held now; the new Handler needs a Looper on the calling thread, and an
	 * earlier release makes the delayed run a no-op.
	 */
	public synchronized void releaseDelayed(long delay)
	{
		if(mAcquired && mLock.isHeld())
		{
			Log.d("lorlator-svc", "[wakelock]delay release in " + delay+ "ms :" + mLock);
			Handler h = new Handler();
			h.postDelayed(new Runnable(){
				@Override
				public void run() {
					release();
				}}, delay);
		}
	}
}
