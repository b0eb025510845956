/*
 * Checks two custom views inside a bare Application and Activity. A WidthSquareLayout given a
 * fixed 300-pixel width and a wrap-content height must measure 300 high, and its match-parent
 * child must follow. A CircleTopicButton must call setBgColorPressed exactly once, and that call
 * comes from construction alone, since nothing else is called on it.
 */
package com.yy.caishe.framework.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yy.caishe.framework.view.widget.CircleTopicButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The square layout and the round topic button, as a screen lays them out and builds them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomViewsTest {

	/**
	 * Static rather than a field of the anonymous subclass, because the override runs inside the
	 * superclass constructor, before that subclass's own initialisers.
	 */
	private static int sBuilds;

	@Test
	public void theSquareLayoutAndItsChildAreAsHighAsTheyAreWide() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		WidthSquareLayout square = new WidthSquareLayout(activity);
		View child = new View(activity);
		square.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Only the width is fixed here; the wrap-content height leaves the square layout to take
		// its height from the width, so both assertions expect 300.
		root.addView(square, new FrameLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
		activity.setContentView(root);
		// Runs the queued layout pass; until it runs, getHeight reports 0 for both views.
		ShadowLooper.idleMainLooper();
		assertEquals(300, square.getHeight());
		assertEquals(300, child.getHeight());
	}

	@Test
	public void theTopicButtonBuildsItsBackgroundOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// each build of the background sets the pressed colour first
		new CircleTopicButton(activity) {
			@Override
			public void setBgColorPressed(int color) {
				sBuilds++;
				super.setBgColorPressed(color);
			}
		};
		assertEquals(1, sBuilds);
	}
}
