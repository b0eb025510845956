/*
 * Shows a fixed list of prebuilt page views in a ViewPager. Each page object is the View itself:
 * it is added to the pager when instantiated and removed when destroyed.
 */
package com.yy.caishe.logic.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a fixed list of page views.
 */
public class ViewPagerAdeapter extends PagerAdapter {
	private List<View> mViews;
	private ViewPager mViewPager;

	public ViewPagerAdeapter(List<View> views, ViewPager viewPager) {
		mViews = views;
		mViewPager = viewPager;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Page keys are the views themselves, so identity comparison matches a page to its view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// The view is added to the pager given to the constructor, not to the container argument.
		mViewPager.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		mViewPager.removeView((View) object);
	}
}
