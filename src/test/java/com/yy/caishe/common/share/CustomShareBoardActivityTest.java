/*
 * Drives the share flow end to end under Robolectric. A signed-in account opens settings, and the
 * test checks that the share control starts the board activity. That same intent then builds the
 * board, so the board gets whatever extras settings put in. The board's first platform row is
 * tapped, the test polls until the activity is finishing, and then it checks the completion toast
 * text.
 */
package com.yy.caishe.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.yy.caishe.R;
import com.yy.caishe.framework.view.AppFixture;
import com.yy.caishe.jobs.Ui;
import com.yy.caishe.ui.SetingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings' share opens the share board, which shares the app on the platform tapped. */
@RunWith(RobolectricTestRunner.class)
public class CustomShareBoardActivityTest {

	@Test
	public void sharingTheAppOnAPlatformReportsSuccessAndClosesTheBoard() throws Exception {
		// register goes through AppFixture.get, which prepares the host once per run before the
		// API call; signing in before settings is built means the screen starts as a signed-in
		// user.
		AppFixture.signIn(AppFixture.register("sharer"));
		SetingActivity settings = Robolectric.buildActivity(SetingActivity.class).setup().get();
		settings.findViewById(R.id.share).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(CustomShareBoardActivity.class.getName(), intent.getComponent().getClassName());

		final CustomShareBoardActivity board = Robolectric.buildActivity(CustomShareBoardActivity.class, intent).setup().get();
		ViewGroup platforms = (ViewGroup) board.findViewById(R.id.linearContainer);
		// Exactly three platform rows are expected, and index 0 is the one tapped below.
		assertEquals(3, platforms.getChildCount());
		platforms.getChildAt(0).performClick();
		Ui.waitUntil("the board to close", new Ui.Condition() {
			@Override
			public boolean holds() {
				return board.isFinishing();
			}
		});
		assertTrue(board.isFinishing());
		assertEquals(board.getString(R.string.share_completed), ShadowToast.getTextOfLatestToast());
	}
}
