/*
 * Unit of work run by the task engine, which stamps each task with an increasing order so the
 * priority queue hands tasks out oldest first.
 */
package com.yy.sdk.report.engine;

public abstract class Task implements Comparable<Task> {
	private int mOrder;
	protected String eventName= "";

	
	public Task(){
		
	}
	
	public Task(String eventName){
		this.eventName = eventName;
	}

	/**
	 * 执行任务
	 */
	public abstract void execute();


	public void quit() {

	}

	/**
	 * Example: orders 3 and 5 give -2, so the task with order 3 runs first.
	 */
	@Override
	public int compareTo(Task reporter) {
		return this.mOrder - reporter.mOrder;
	}

	public void setOrder(int order) {
		mOrder = order;
	}

	public int getOrder() {
		return mOrder;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

}
