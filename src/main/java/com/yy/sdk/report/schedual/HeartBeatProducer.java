/*
 * Builds a heartbeat event that carries the milliseconds since the agent's mStart, records it in
 * the agent's session through ReportHandler, and uploads it at once when the agent's strategy is
 * immediate reporting. It uses the base class's handler thread and message what 0. start fires the
 * first beat without delay, and each doAction schedules the next one until quit sets mQuit.
 */
package com.yy.sdk.report.schedual;

import android.content.Context;
import android.os.HandlerThread;

import com.yy.sdk.common.ReportLog;
import com.yy.sdk.report.YYBaseAnalyseAgent;
import com.yy.sdk.report.entity.ReportProtoc;
import com.yy.sdk.report.entity.StrategyEnum;
import com.yy.sdk.report.handler.ReportHandler;
import com.yy.sdk.report.utils.ConstDefine;

/**
 * description: producer heart beat event
 *
 */
public class HeartBeatProducer extends SchedualHandler {
	
	/**
	 * Seconds between heartbeats; it is multiplied by UNIT_OF_TIME_SECONDS, so the default 60
	 * gives a 60000 ms delay.
	 */
	public static int heartbeatFrequencey = 60;
	
	public HeartBeatProducer(Context context, YYBaseAnalyseAgent agent) {
		super(context, agent);
	}

	@Override
	public void start() {
		mQuit = false;
		if (mHandler == null) {
			HandlerThread thread = new HandlerThread("HeartBeatEvent");
			thread.start();
			mHandler = new TimerHandler(thread.getLooper());
		}
		workenable = true;
		// Pending message 0 is removed before sending, so calling start twice resets the chain
		// instead of running two. The message is sent with no delay, unlike the base start's 500
		// ms.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public boolean doAction() {
		ReportLog.d("HeartBeatReportor:doAction()-workenable:" + workenable);
		if (workenable) {
			// Wall-clock elapsed time: a start of 1000 and a current time of 61000 give a dur of
			// 60000.
			long dur = System.currentTimeMillis() - mAgent.mStart;
			ReportProtoc.Event event = ReportHandler.buildEvent(mAgent.session, mContext, ConstDefine.EVENTID_HEARTBEAT, null, dur, 0);
			ReportHandler.update(mAgent.session, event);
			if (mAgent.getStrategy() == StrategyEnum.STRATEGY_OF_IMMEDITALY) {
				boolean result = ReportHandler.doReport();
				ReportLog.d("SchedualHandler:heart beat envet produced. %s ", String.valueOf(result));
			}
		}
		// While paused, workenable is false and no event is built, but the loop keeps ticking.
		// Only mQuit stops the rescheduling.
		if (!mQuit) {
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, heartbeatFrequencey * UNIT_OF_TIME_SECONDS);
		}
		return true;
	}

}
