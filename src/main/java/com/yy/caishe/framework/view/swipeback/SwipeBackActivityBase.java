/*
 * Declares the methods an activity offers for swipe-back handling.
 */
package com.yy.caishe.framework.view.swipeback;

public interface SwipeBackActivityBase {
	
	public SwipeBackLayout getSwipeBackLayout();

	public void setSwipeBackEnable(boolean enable);

	public void scrollToFinishActivity();

}
