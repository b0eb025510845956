/*
 * Runs queued Tasks on a single pooled worker thread that drains a priority queue. Because add
 * stamps each task with the next counter value, tasks run in the order they were added. If the
 * concurrency classes fail to load, tasks go instead to an AlternateHandler on its own
 * HandlerThread. buildEngine hands out one lazily created shared instance.
 */
package com.yy.sdk.report.engine;

import android.os.HandlerThread;

import com.yy.sdk.common.ReportLog;
import com.yy.sdk.report.handler.AlternateHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskEngine {

    private static TaskEngine mTaskEngine;

    public static TaskEngine buildEngine() {
	if (null == mTaskEngine) {
	    mTaskEngine = new TaskEngine();
	}
	return mTaskEngine;
    }

    public TaskEngine() {
	try {
	    mTaskQueue = new PriorityBlockingQueue<Task>();
	    mExecutorPool = Executors.newFixedThreadPool(THREAD_POOl_SIZE);

	    for (int i = 0; i < THREAD_POOl_SIZE; i++) {
		mTaskExcutor[i] = new TaskExcutor(mTaskQueue);
		mExecutorPool.execute(mTaskExcutor[i]);
	    }

	} catch (NoClassDefFoundError ex) {
	    ex.printStackTrace();
	}
    }

    private PriorityBlockingQueue<Task> mTaskQueue;
    /**
     * Field initializers run before the constructor body, so this size and the executor array are
     * ready when the constructor loops over them.
     */
    private final int THREAD_POOl_SIZE = 1;
    private ExecutorService mExecutorPool;
    private TaskExcutor[] mTaskExcutor = new TaskExcutor[THREAD_POOl_SIZE];
    private AlternateHandler mAlternateHandler;
    private AtomicInteger creater = new AtomicInteger();

    public boolean add(Task task) {
	boolean taskSucc = false;
	try {
	    task.setOrder(creater.incrementAndGet());
	    taskSucc = mTaskQueue.add(task);
	} catch (NoClassDefFoundError ex) {
	    ex.printStackTrace();
	    ReportLog.e("report error:%s", ex.getMessage());
	    if (null == mAlternateHandler) {
		HandlerThread ht = new HandlerThread("AlternateHandler");
		ht.start();
		mAlternateHandler = new AlternateHandler(ht.getLooper());
	    }
	    // The fallback runs one task per message, 50 ms after queuing, and add still returns false
	    // on this path.
	    mAlternateHandler.addTask(task);
	    mAlternateHandler.sendEmptyMessageDelayed(0, 50);
	}
	return taskSucc;
    }

    /**
     * 终止线程事件
     */
    public void stop() {
	ReportLog.d("engine is stoped.");
	try {
	    if (null != mExecutorPool) {

		if (!mExecutorPool.isShutdown()) {
		    mExecutorPool.shutdown();
		    mExecutorPool = null;
		}
	    }

	    if (null != mTaskExcutor) {
		for (TaskExcutor taskExecutor : mTaskExcutor) {
		    taskExecutor.quit();
		}
		mTaskExcutor = null;
	    }

	    if (null != mTaskQueue) {
		for (Task task : mTaskQueue) {
		    task.quit();
		    mTaskQueue.remove();
		}
	    }

	} catch (NoClassDefFoundError ex) {
	    ex.printStackTrace();
	}
    }

}
