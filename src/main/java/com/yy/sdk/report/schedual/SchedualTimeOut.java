/*
 * Calls onTimeOut once the host has stayed paused for SESSION_TIME_OUT seconds: onPause posts a
 * delayed message and onResume removes it. The handler thread is created in the constructor, so
 * onPause and onResume work without start.
 */
package com.yy.sdk.report.schedual;

import android.content.Context;
import android.os.HandlerThread;

/**
 * onPause 后经过 SESSION_TIME_OUT 秒，如果依然处于暂停状态，则回调 onTimeOut()；
 * 在此之前调用 onResume 会取消该延迟事件。
 * 
 */
public abstract class SchedualTimeOut extends SchedualHandler {
	public static long SESSION_TIME_OUT = 30;// seconds.

	public SchedualTimeOut(Context context) {
		super(context);
		HandlerThread thread = new HandlerThread("HeartBeatEvent");
		thread.start();
		mHandler = new TimerHandler(thread.getLooper());
	}

	@Override
	public void onResume() {
		workenable = true;
		mQuit = false;
		isSessionTimeOut = false;
		mHandler.removeMessages(0);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mHandler.removeMessages(0);
		// The default 30 seconds becomes a 30000 ms delay; a second pause restarts the countdown
		// from zero.
		mHandler.sendEmptyMessageDelayed(0, SESSION_TIME_OUT * 1000);
	}

	@Override
	public boolean doAction() {
		// workenable is checked again, so a message that fires after a resume does nothing.
		if (!workenable) {
			onTimeOut();
		}
		return true;
	}

	public abstract void onTimeOut();
}
