/*
 * Base for timers that run doAction again and again on a background HandlerThread, all driven by
 * message what 0 on one TimerHandler. workenable decides whether a subclass does its work: onPause
 * clears it and onResume sets it. mQuit tells subclasses to stop rescheduling. isSessionTimeOut is
 * set from outside and makes the next onResume restart the timer.
 */
package com.yy.sdk.report.schedual;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.yy.sdk.common.ReportLog;
import com.yy.sdk.report.YYBaseAnalyseAgent;

/**
 * description: schedual handler reporter
 * 
 */
public abstract class SchedualHandler {

	/**
	 * Milliseconds in one second, used to turn second-based intervals into Handler delays.
	 */
	public static int UNIT_OF_TIME_SECONDS = 1000;// 1second

	protected Context mContext;
	protected TimerHandler mHandler;
	protected boolean mQuit;
	protected YYBaseAnalyseAgent mAgent;

	protected boolean workenable = true;
	protected boolean isSessionTimeOut;

	public SchedualHandler(Context context) {
		mContext = context;
	}
	
	public SchedualHandler(Context context, YYBaseAnalyseAgent agent) {
		mContext = context;
		this.mAgent = agent;
	}

	public void onResume() {
		workenable = true;
		mQuit = false;
		// A resume restarts the timer only after a session timeout; otherwise the existing message
		// chain keeps running. The flag is then cleared, so later resumes do not restart it again.
		if (isSessionTimeOut) {
			start();
			ReportLog.d("session time out , producer a heartbeat.");
		}
		isSessionTimeOut = false;
	}

	public void onPause() {
		workenable = false;
	}

	public void start() {
		mQuit = false;
		workenable = true;
		// The thread and handler are created once and reused, so a repeated start only reschedules
		// the message.
		if (mHandler == null) {
			HandlerThread thread = new HandlerThread("HeartBeatEvent");
			thread.start();
			mHandler = new TimerHandler(thread.getLooper());
		}
		// Removing any queued message 0 first means a new start resets the timer rather than
		// adding a parallel chain; the first run then comes after 500 ms.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Only sets the flag. An already queued message still runs doAction once, and subclasses that
	 * check mQuit then stop posting the next one.
	 */
	public void quit() {
		mQuit = true;
	}

	public abstract boolean doAction();

	protected class TimerHandler extends Handler {
		public TimerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message, whatever its what value, runs doAction on the handler thread.
			doAction();// execute report action.
		}
	}

	public void setSessionTimeOut(boolean isSessionTimeOut) {
		this.isSessionTimeOut = isSessionTimeOut;
	}
	
}
