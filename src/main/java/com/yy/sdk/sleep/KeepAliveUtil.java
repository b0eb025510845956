/*
 * Schedules and cancels a repeating RTC_WAKEUP alarm that sends the KEEPALIVE action to
 * LorlaTorService. Both methods build an equal PendingIntent (request code 0, same component and
 * action), so cancel matches the alarm that start set.
 */
package com.yy.sdk.sleep;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.yy.sdk.service.LorlaTorService;
import com.yy.sdk.util.Log;

public class KeepAliveUtil
{
	/**
	 * 300 000 ms, used as both the first delay and the repeat period.
	 */
	private static final String TAG = "lorlator-svc";	public static final int KEEP_ALIVE_INTERVAL = 5 * 60 * 1000;
	public static void startKeepAlives(Context c)
	{
 		Intent i = new Intent(c, LorlaTorService.class);
		i.setAction("com.yy.sdk.service.KEEPALIVE");
		PendingIntent pi = PendingIntent.getService(c, 0, i, 0);
		AlarmManager am = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
		// Cancelling first makes repeated starts replace the alarm, not add another.
		am.cancel(pi);
		am.setRepeating(AlarmManager.RTC_WAKEUP, 
				System.currentTimeMillis() + KEEP_ALIVE_INTERVAL, 
				KEEP_ALIVE_INTERVAL, pi);
		Log.i(TAG, "[push-mgr]start keep alives...interv=" + KEEP_ALIVE_INTERVAL);
		// Sends one keep-alive at once, so the first does not wait a full interval.
		c.startService(i);
	}
	
	public static void stopKeepAlives(Context c)
	{
		Intent i = new Intent(c, LorlaTorService.class);
		i.setAction("com.yy.sdk.service.KEEPALIVE");
		PendingIntent pi = PendingIntent.getService(c, 0, i, 0);
		AlarmManager am = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
		Log.i(TAG, "[push-mgr]stop keep alives.");
	}
}
