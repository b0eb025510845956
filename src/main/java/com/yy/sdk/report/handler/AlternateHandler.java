/*
 * Fallback executor that keeps queued tasks in a list. Each message handled on this handler's
 * looper runs the oldest task, so one message is needed per task.
 */
package com.yy.sdk.report.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yy.sdk.report.engine.Task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AlternateHandler extends Handler {

	public AlternateHandler(Looper l) {
		super(l);
	}

	List<Task> mMission = new ArrayList<Task>();

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Task handle = take();
		if (handle != null)
			handle.execute();
	}

	public void addTask(Task t) {
		mMission.add(t);
	}

	public Task take() {
		Task t = null;
		Iterator<Task> iterator = mMission.iterator();
		// Returns null when the list is empty.
		if (iterator.hasNext()) {
			t = iterator.next();
			iterator.remove();
		}
		return t;
	}

}
