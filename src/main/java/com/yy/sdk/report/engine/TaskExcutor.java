package com.yy.sdk.report.engine;

import com.yy.sdk.common.ReportLog;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * Worker loop that takes tasks from the shared queue and runs them until interrupted after quit().
 */
public class TaskExcutor implements Runnable {

	private PriorityBlockingQueue<Task> mReportQueue;
	private boolean mQuit;

	public TaskExcutor(PriorityBlockingQueue<Task> mQueue) {
		mReportQueue = mQueue;
	}

	@Override
	public void run() {
		// A task that throws a RuntimeException is logged and the worker keeps taking tasks.
		while (true) {
			try {
				// get report task inside queue,and execute task.
				Task reporter = mReportQueue.take();
				ReportLog.d("Task Name:%s  Task Order:%d", reporter.getEventName(), reporter.getOrder());
				reporter.execute();
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupt without quit() is logged and the worker keeps waiting.
				if (mQuit) {
					ReportLog.d("app exit,quit thread pooll.");
					break;
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	public void quit() {
		mQuit = true;
	}

}
