/*
 * Drives a ViewPager with one fragment per tab, and tabs appear in the order addTab is called. The
 * constructor attaches the adapter to the pager right away, so the pager starts with zero pages
 * and each addTab call tells it the new count. Pages are keyed by the fragment's own view:
 * instantiateItem returns that view and isViewFromObject compares against it. destroyItem only
 * detaches the view and leaves the fragment in the fragment manager for reuse.
 */
package com.yy.caishe.logic.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter that keeps one fragment per tab, adds each fragment to the
 * fragment manager on demand and places its view directly into the pager.
 */
public class XPagarFragmentAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener  {
	private final FragmentActivity mContext;
	private final FragmentManager mFragmentManager;
	private final ViewPager mViewPager;
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	/**
	 * The tab string is also the fragment-manager tag used to find and add the fragment.
	 */
	final class TabInfo {
		private final Class<?> clss;
		private final Bundle args;
		private String tab;
		private Fragment fragment;

		TabInfo(String tab, Class<?> _class, Bundle _args) {
			clss = _class;
			args = _args;
			this.tab = tab;
		}
	}
	private int currentPageIndex;

	public XPagarFragmentAdapter(FragmentActivity activity,
			FragmentManager fragmentManager, ViewPager pager) {
		mContext = activity;
		mViewPager = pager;
		mViewPager.setAdapter(this);
		mFragmentManager = fragmentManager;
	}

	public void addTab(String tab, Class<?> clss, Bundle args) {

		TabInfo info = new TabInfo(tab, clss, args);
		mTabs.add(info);
		// A fragment the fragment manager restored under this tab's tag is reused; otherwise a new
		// one is created when the tab is added.
		info.fragment = mFragmentManager.findFragmentByTag(tab);
		if(info.fragment == null)
		{
			info.fragment= Fragment.instantiate(mContext, info.clss.getName(), info.args); 
		}
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view;
		// A position past the registered tabs produces no page object.
		if(mTabs.size() <=position){
			view = null;
		} else {
			Fragment fragment=mTabs.get(position).fragment;
			if(!fragment.isAdded()){
				FragmentTransaction ft = mFragmentManager.beginTransaction();
				ft.add(fragment, mTabs.get(position).tab);
				
				ft.commitAllowingStateLoss();
				// Running the add at once makes the fragment create its view before getView() is
				// read below. commitAllowingStateLoss lets the add go ahead even after the
				// activity has saved its state.
				mFragmentManager.executePendingTransactions();
			}
			// Adding a view that is still attached to a parent would throw, so the view is only
			// added when it is detached.
			if(fragment.getView().getParent() == null){
				container.addView(fragment.getView());
			}
			view = fragment.getView();
		}
		return view;
	}
	public Fragment getItem(int position)
	{
		Fragment fragment = null;
		if(mTabs.size() > position)
		{
			TabInfo info = mTabs.get(position);
			if(info.fragment != null)
			{
				fragment = info.fragment;
			}
		}
		return fragment;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mTabs.get(position).fragment.getView());
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onPageSelected(int position) {
	}
	public Fragment getFragments(int postion) {
		return mTabs.size() > postion ? mTabs.get(postion).fragment: null;
	}
	/**
	 * Holds whatever the caller sets; the page-change callbacks here leave it unchanged.
	 */
	public void setCurrentPageIndex(int currentPageIndex) {
		this.currentPageIndex = currentPageIndex;
	}
	public int getCurrentPageIndex() {
		return currentPageIndex;
	}
}
