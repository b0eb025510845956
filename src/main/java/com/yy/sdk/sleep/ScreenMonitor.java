/*
 * Tracks screen power state with a three-state machine fed by onEvent. Screen-off sets a 15-minute
 * alarm that sends ACTION_SCREEN_TIMEOUT to LorlaTorService, which passes it back into onEvent. If
 * the screen is still off then, or a clock-sleep event arrives while waiting, the state becomes
 * sleep and the listener hears onEnterSleep. A screen-on event from any other state cancels the
 * alarm and calls onWakeup.
 */
package com.yy.sdk.sleep;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.yy.sdk.service.LorlaTorService;
import com.yy.sdk.util.Log;

public class ScreenMonitor
{
	private static final String TAG = "lorlator-svc";
	
	/** events send to ScreenMonitor by outer. */
	public static final int EVENT_SCREEN_ON = 100;
	public static final int EVENT_SCREEN_OFF = 101;
	public static final int EVENT_SCREEN_TIMEOUT = 102;
	public static final int EVENT_PROCESS_START = 103;
	public static final int EVENT_CLOCK_SLEEP = 104;
	
	/** possible states */
	public static final int STATE_SCREEN_ON = 0;
	public static final int STATE_SCREEN_OFF_WAIT = 1;
	public static final int STATE_SCREEN_OFF_SLEEP = 2;
	
	/** timeout for screen-off check */
	public static final long SCREEN_OFF_DELAY_MS = 15 * 60 * 1000;
	
	public static interface IPowerStateListener
	{
		void onEnterSleep();
		void onWakeup();
	}
	
	private Context mContext;
	private IPowerStateListener mListener;
	
	private PowerManager mPowerMgr;
	/** state machine */
	private int mState;
	
	public ScreenMonitor(Context context)
	{
		mContext = context;
		mListener = null;
		// Runs before mPowerMgr is assigned; isScreenOn fetches the PowerManager lazily, so this
		// call works.
		onEvent(EVENT_PROCESS_START);
		mPowerMgr = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
	}
	
	public void setStateListener(IPowerStateListener listener)
	{
		mListener = listener;
	}
	
	/**
	 * True only after a timeout or clock-sleep transition, until the next screen-on or screen-off.
	 */
	public boolean isAsleep()
	{
		return (mState == STATE_SCREEN_OFF_SLEEP);
	}
	
	/**
	 * Synchronised, so listener callbacks run while holding this monitor.
	 */
	public synchronized void onEvent(int action)
	{
		switch(action)
		{
		case EVENT_SCREEN_ON:
			Log.i(TAG, "ScreenMonitor->event=[SCREEN_ON]");
			// Repeated SCREEN_ON events are ignored; onWakeup fires only on a real transition.
			if(mState != STATE_SCREEN_ON){
				cancelScreenTimeoutCheck();
				mState = STATE_SCREEN_ON;
				if(mListener != null){
					mListener.onWakeup();
				}
			}
			break;
		case EVENT_SCREEN_OFF:
			Log.i(TAG, "ScreenMonitor->event=[SCREEN_OFF]");
			// Each screen-off restarts the 15-minute window and sets WAIT even from SLEEP, without
			// notifying the listener.
			scheduleScreenTimeoutCheck();
			mState = STATE_SCREEN_OFF_WAIT;
			break;
		case EVENT_SCREEN_TIMEOUT:			
			Log.i(TAG, "ScreenMonitor->event=[SCREEN_TIMEOUT]");
			if(isScreenOn()){
				// The nested call re-enters the same monitor, which Java allows, and is handled as
				// a normal screen-on.
				onEvent(EVENT_SCREEN_ON);
			}else{
				mState = STATE_SCREEN_OFF_SLEEP;
				cancelScreenTimeoutCheck();
				
				if(mListener != null){
					mListener.onEnterSleep();
				}
			}
			break;
		case EVENT_PROCESS_START:
			Log.i(TAG, "ScreenMonitor->event=[PROCESS_START]");
			if(isScreenOn()){
				mState = STATE_SCREEN_ON;
				cancelScreenTimeoutCheck();
			}else{
				mState = STATE_SCREEN_OFF_WAIT;
				scheduleScreenTimeoutCheck();
			}
			break;
		case EVENT_CLOCK_SLEEP:
			Log.i(TAG, "ScreenMonitor->event=[CLOCK_SLEEP]");
			// Clock sleep advances only from WAIT; in ON or SLEEP it is ignored.
			if(mState == STATE_SCREEN_OFF_WAIT){
				mState = STATE_SCREEN_OFF_SLEEP;
				cancelScreenTimeoutCheck();
				if(mListener != null){
					mListener.onEnterSleep();
				}
			}
			break;
		default:
			Log.e(TAG, "ScreenMonitor->unknown event:"+action);
			break;
		}
	}
	
	@SuppressWarnings("deprecation")
	public boolean isScreenOn()
	{
		if(mPowerMgr == null){
			mPowerMgr = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
		}
		return mPowerMgr.isScreenOn();
	}
	
	private void scheduleScreenTimeoutCheck()
	{
		Intent i = new Intent(mContext, LorlaTorService.class);
		i.setAction(LorlaTorService.ACTION_SCREEN_TIMEOUT);
		// Same component, action and request code as in cancelScreenTimeoutCheck, so the cancel
		// here and there both match this alarm and at most one is pending.
		PendingIntent pi = PendingIntent.getService(mContext, 0, i, 0);
		AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
		am.set(AlarmManager.RTC_WAKEUP, 
				System.currentTimeMillis() + SCREEN_OFF_DELAY_MS, pi);
		Log.v(TAG, "[push-mgr]schedule screen timeout check...interv=" + SCREEN_OFF_DELAY_MS);
	}
	
	private void cancelScreenTimeoutCheck()
	{
		Intent i = new Intent(mContext, LorlaTorService.class);
		i.setAction(LorlaTorService.ACTION_SCREEN_TIMEOUT);
		PendingIntent pi = PendingIntent.getService(mContext, 0, i, 0);
		AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
		Log.v(TAG, "[push-mgr]cancel screen timeout check.");
	}
}
