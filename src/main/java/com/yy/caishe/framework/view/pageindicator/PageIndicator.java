/*
 * Declares the contract for an indicator bound to a ViewPager. Because it extends
 * OnPageChangeListener, it also receives the pager's page-change callbacks.
 */
package com.yy.caishe.framework.view.pageindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialPosition);
	
	void notifyDataSetChanged();

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
