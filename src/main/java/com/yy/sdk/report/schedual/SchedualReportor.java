/*
 * Uploads stored report data through ReportHandler.doReport every reportFrequency seconds while
 * work is enabled, and reschedules itself on the base handler until quit. start must be called
 * first, because mHandler is created there.
 */
package com.yy.sdk.report.schedual;

import android.content.Context;

import com.yy.sdk.common.ReportLog;
import com.yy.sdk.report.handler.ReportHandler;

/**
 * description: scheduable upload data to server periodically
 * 
 */
public class SchedualReportor extends SchedualHandler {

	/**
	 * Seconds between uploads; the default 30 becomes a 30000 ms delay.
	 */
	public static int reportFrequency = 30;

	public SchedualReportor(Context context) {
		super(context);
	}

	@Override
	public boolean doAction() {
		ReportLog.d("SchedualReportor:doAction()-workenable:" + workenable);
		if (workenable) {
			boolean result = ReportHandler.doReport();
			if (result) {
				ReportLog.d("schedual report success.");
			} else {
				ReportLog.d("no datas to report.");
			}
		}
		// The next upload is scheduled even when this one failed or was skipped while paused.
		if (!mQuit) {
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, reportFrequency * UNIT_OF_TIME_SECONDS);
		}
		return true;
	}

}
