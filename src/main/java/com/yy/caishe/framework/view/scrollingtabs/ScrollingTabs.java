/*
 * Builds one tab per page of a ViewPager, using views from a TabAdapter. The tabs sit in a
 * horizontal LinearLayout inside the scroll view. Tabs are built only once both the pager and the
 * tab adapter are set, in either order, and they are rebuilt if either is set again. Tapping a tab
 * sets the pager's current item. The page change listener that this view installs on the pager
 * then selects the matching tab, scrolls it towards the centre and tells the PageSelectedListener.
 */
package com.yy.caishe.framework.view.scrollingtabs;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A scrollable row of tabs bound to a ViewPager: one tab per page, a tap on a tab shows its page
 * and a page change selects its tab.
 */
public class ScrollingTabs extends HorizontalScrollView {
	private LinearLayout mContainer;
	private ViewPager mViewPager;
	private TabAdapter mTabAdapter;
	private PageSelectedListener mPageSelectedListener;
	private boolean mEqualWidth;
	/**
	 * Index of the selected tab, or -1 when none is selected, as after a rebuild.
	 */
	private int mSelected = -1;

	public ScrollingTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * true gives every tab an equal share of the bar's width.
	 */
	public void setEqualWidth(boolean equalWidth) {
		mEqualWidth = equalWidth;
		// Fill-viewport stretches the tab row to the bar's width, so tabs with weight 1 split it
		// equally.
		setFillViewport(equalWidth);
	}

	public void setViewPager(ViewPager pager) {
		mViewPager = pager;
		// Replaces any page change listener the pager already had.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				if (mPageSelectedListener != null) {
					mPageSelectedListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		if (mTabAdapter != null) {
			initTabs();
		}
	}

	public void setTabAdapter(TabAdapter adapter) {
		mTabAdapter = adapter;
		if (mViewPager != null) {
			initTabs();
		}
	}

	public void setPageSelectedListener(PageSelectedListener listener) {
		mPageSelectedListener = listener;
	}

	private void initTabs() {
		mContainer.removeAllViews();
		mSelected = -1;
		// A pager without an adapter yields no tabs.
		int count = mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			View tab = mTabAdapter.getView(i);
			View separator = i > 0 ? mTabAdapter.getSeparator() : null;
			if (separator != null) {
				// The separator shares the tab's slot, so child i stays tab i.
				LinearLayout slot = new LinearLayout(getContext());
				slot.addView(separator);
				// Inside the slot, the tab takes all width the separator leaves. The click
				// listener below then sits on the whole slot.
				slot.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
				tab = slot;
			}
			LinearLayout.LayoutParams lp = mEqualWidth
					? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mContainer.addView(tab, lp);
			// Every tab starts unselected; selectTab below then marks the pager's current page.
			mTabAdapter.onTabUnSelected(i, mContainer);
		}
		selectTab(mViewPager.getCurrentItem());
	}

	private void selectTab(int position) {
		// Positions with no tab, including any before tabs are built, are ignored.
		if (mTabAdapter == null || position < 0 || position >= mContainer.getChildCount()) {
			return;
		}
		// The previously selected tab is reset only if it still exists and differs from the new
		// one.
		if (mSelected >= 0 && mSelected != position && mSelected < mContainer.getChildCount()) {
			mTabAdapter.onTabUnSelected(mSelected, mContainer);
		}
		mSelected = position;
		mTabAdapter.onTabSelected(position, mContainer);
		final View tab = mContainer.getChildAt(position);
		post(new Runnable() {
			@Override
			public void run() {
				// Aims to centre the tab. For example, a tab at left 400 and width 100 in a
				// 300-pixel bar gives a target of 400 - 100 = 300. The call is posted so that a
				// tab just added by initTabs has a chance to be laid out before its edges are
				// read.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		});
	}

	public interface TabAdapter {
		View getView(int position);

		/**
		 * The view put before every tab but the first, or null for none.
		 */
		View getSeparator();

		void onTabSelected(int position, ViewGroup container);

		void onTabUnSelected(int position, ViewGroup container);
	}

	public interface PageSelectedListener {
		void onPageSelected(int position);
	}
}
