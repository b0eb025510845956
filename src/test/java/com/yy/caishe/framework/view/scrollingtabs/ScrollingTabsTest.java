/*
 * Hosts FoundFragment in a plain FragmentActivity and checks that its tab strip and ViewPager stay
 * in step. The tab row is the first child of the stv container, and a tab counts as marked when
 * its iv_tabs indicator is visible. The middle tab starts marked. A tab click must then switch the
 * pager, and a direct page change must move the mark.
 */
package com.yy.caishe.framework.view.scrollingtabs;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.yy.caishe.R;
import com.yy.caishe.framework.view.AppFixture;
import com.yy.caishe.ui.fragment.FoundFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Found tab's tabs and pages move together. */
@RunWith(RobolectricTestRunner.class)
public class ScrollingTabsTest {

	/**
	 * Reads only the indicator's visibility, so other tab styling is not checked.
	 */
	private static boolean marked(ViewGroup tabs, int i) {
		return tabs.getChildAt(i).findViewById(R.id.iv_tabs).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aTappedTabShowsItsPageAndASwipedPageMarksItsTab() throws Exception {
		AppFixture.host();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FoundFragment()).commit();
		// Commits at once so the fragment's views exist before the findViewById calls below.
		activity.getSupportFragmentManager().executePendingTransactions();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.stv)).getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		assertEquals(true, marked(tabs, 1));
		assertEquals(false, marked(tabs, 0));

		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(true, marked(tabs, 2));
		assertEquals(false, marked(tabs, 1));

		// Changes the page directly, not through a tab, to check the pager-to-tab direction.
		pager.setCurrentItem(0);
		assertEquals(true, marked(tabs, 0));
		assertEquals(false, marked(tabs, 2));
	}
}
