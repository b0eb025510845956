/*
 * Registers two accounts, puts the second on the first's blacklist through the API, signs in as
 * the first and opens the blacklist screen. After waiting for its single row, a leftward swipe
 * must scroll that SlideRightView by exactly the width of its holder view, which is the area
 * revealed.
 */
package com.yy.caishe.framework.view.slideright;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.yy.caishe.R;
import com.yy.caishe.framework.view.AppFixture;
import com.yy.caishe.jobs.Ui;
import com.yy.caishe.ui.MyHateActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** My blacklist: a row dragged left slides open on its delete area. */
@RunWith(RobolectricTestRunner.class)
public class SlideRightListViewTest {

	@Test
	public void aRowDraggedLeftSlidesOpenOnItsDeleteArea() throws Exception {
		JSONObject me = AppFixture.register("hater");
		JSONObject other = AppFixture.register("hated");
		// The blacklist entry is created on the server before sign-in, so the screen's first load
		// already has one row.
		AppFixture.get("http://api.example/black/add.do?tokenId=" + me.getString("tokenId") + "&otherId="
				+ other.getString("userId"));
		AppFixture.signIn(me);
		MyHateActivity activity = Robolectric.buildActivity(MyHateActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listView);
		Ui.waitUntil("the blacklist", new Ui.Condition() {
			@Override
			public boolean holds() {
				return list.getChildCount() == 1;
			}
		});

		SlideRightView row = (SlideRightView) list.getChildAt(0);
		View holder = row.findViewById(R.id.holder);
		Ui.swipeLeft(list, row);
		ShadowLooper.idleMainLooper();
		// A zero width would let the next equality pass with no scroll at all, so it is ruled out
		// first.
		assertTrue(holder.getWidth() > 0);
		assertEquals(holder.getWidth(), row.getScrollX());
	}
}
