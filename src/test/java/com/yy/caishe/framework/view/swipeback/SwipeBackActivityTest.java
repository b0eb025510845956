/*
 * Opens a TextReplyActivity for a minimal Topic and drags from the left edge of its decor view to
 * exercise swipe-back. With an empty reply the drag finishes the screen. With typed text the drag
 * shows a BaseDialog instead; cancelling it leaves the screen open and its content back at zero
 * translation. The left title button then raises the same dialog, and its positive button finishes
 * the screen.
 */
package com.yy.caishe.framework.view.swipeback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.yy.caishe.LikeAPP;
import com.yy.caishe.R;
import com.yy.caishe.framework.ui.BaseDialog;
import com.yy.caishe.logic.model.Topic;
import com.yy.caishe.ui.TextReplyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A drag from a screen's left edge closes it through finish(), which may ask first. */
@RunWith(RobolectricTestRunner.class)
public class SwipeBackActivityTest {

	/**
	 * Each call builds a fresh activity, so the second scenario does not inherit the first one's
	 * finishing state.
	 */
	private static TextReplyActivity open() {
		Topic topic = new Topic();
		topic.setTopicId("1");
		topic.setTitle("t");
		Intent intent = new Intent(LikeAPP.getInstance(), TextReplyActivity.class).putExtra("com.yy.like@object", topic);
		return Robolectric.buildActivity(TextReplyActivity.class, intent).setup().get();
	}

	private static void dragFromLeftEdge(TextReplyActivity activity) {
		View decor = activity.getWindow().getDecorView();
		float y = decor.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Starts 2 px from the left edge, then moves in steps, 20 ms apart, out to 80% of the
		// decor width.
		float[] xs = { 2, 40, 120, decor.getWidth() * 0.8f };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0));
		}
		// The up event comes 100 ms after the down, at the last x, so the release happens with the
		// content dragged to 80% of the width.
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
		// Advances the looper clock one second so anything the release starts with a delay runs to
		// its end before the checks.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
	}

	@Test
	public void aDragFromTheLeftEdgeClosesTheScreenAskingFirstWhenTextIsTyped() {
		TextReplyActivity activity = open();
		dragFromLeftEdge(activity);
		assertTrue(activity.isFinishing());

		activity = open();
		((EditText) activity.findViewById(R.id.content_text)).setText("draft");
		dragFromLeftEdge(activity);
		assertFalse(activity.isFinishing());
		BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.negativeButton).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		// Zero translation on the swipe layout's first child shows the dragged content was
		// returned after the cancel.
		assertEquals(0f, activity.getSwipeBackLayout().getChildAt(0).getTranslationX(), 0f);

		activity.findViewById(R.id.left_text).performClick();
		dialog = (BaseDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.positiveButton).performClick();
		assertTrue(activity.isFinishing());
	}
}
