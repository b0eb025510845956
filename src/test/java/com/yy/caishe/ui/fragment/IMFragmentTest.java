/*
 * Signs a user in after building server data through AppFixture: an article liked by a second user
 * and that user added as a contact. It shows IMFragment in a bare FragmentActivity, then inserts a
 * friend and a received message through the content resolver. One test waits until three rows are
 * laid out and the praise badge is visible. It then checks the session row, opens the chat,
 * secretary and praise screens by clicks, and finally swipes a session open and deletes it. The
 * shared condition is waited on again before the swipe.
 */
package com.yy.caishe.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.caishe.R;
import com.yy.caishe.common.db.URIField;
import com.yy.caishe.framework.view.AppFixture;
import com.yy.caishe.jobs.Ui;
import com.yy.caishe.logic.model.IMSession;
import com.yy.caishe.ui.IMChatActivity;
import com.yy.caishe.ui.PraiseActivity;
import com.yy.caishe.ui.SecretaryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The Messages tab: its sessions, the secretary's among them, and the praise entry. */
@RunWith(RobolectricTestRunner.class)
public class IMFragmentTest {

	private static FragmentActivity show(IMFragment fragment) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Runs the add at once, so the fragment's views can be found as soon as show returns.
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity;
	}

	/** A friend and a message received from them, as the SDK's message path stores it. */
	private static void receive(FragmentActivity activity, String userId, String nickname, String content) {
		ContentValues friend = new ContentValues();
		friend.put("userId", userId);
		friend.put("nickname", nickname);
		activity.getContentResolver().insert(URIField.FRIENDS_URI, friend);
		ContentValues message = new ContentValues();
		message.put("userId", userId);
		message.put("content", content);
		message.put("type", 0);
		message.put("direction", 0);
		message.put("unreadCount", 1);
		message.put("timestamp", System.currentTimeMillis());
		activity.getContentResolver().insert(URIField.IMMESSAGE_URI, message);
	}

	private static void click(ListView list, int position) {
		// Builds the row from the adapter and passes it to performItemClick. This triggers the
		// list's item-click handling with no touch or layout.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	@Test
	public void sessionsThePraiseEntryAndTheSecretaryOpenTheirScreensAndASwipedSessionIsDeleted() throws Exception {
		JSONObject me = AppFixture.register("me");
		String articleId = AppFixture.article(me, AppFixture.topic(me), "worth a like");
		JSONObject pal = AppFixture.register("pal");
		// pal likes me's article, which gives me the single unread praise shown as "1" on the
		// badge.
		AppFixture.get("http://api.service.example/article/attitude/add.do?tokenId=" + pal.getString("tokenId")
				+ "&articleId=" + articleId);
		AppFixture.get("https://api.backend.example/userContact/add.do?tokenId=" + me.getString("tokenId")
				+ "&friendId=" + pal.getString("userId"));
		// Signed in before the fragment is shown, so it loads me's sessions and praise count.
		AppFixture.signIn(me);
		FragmentActivity activity = show(new IMFragment());
		receive(activity, pal.getString("userId"), "pal", "hello");

		final ListView list = (ListView) activity.findViewById(R.id.mListView);
		final TextView badge = (TextView) activity.findViewById(R.id.count_badge);
		Ui.Condition shown = new Ui.Condition() {
			@Override
			public boolean holds() {
				// Three rows are expected: the praise entry, pal's session and the secretary.
				// isLayoutRequested being false means layout has settled.
				return list.getChildCount() == 3 && !list.isLayoutRequested() && badge.getVisibility() == View.VISIBLE;
			}
		};
		Ui.waitUntil("the sessions and the unread praise count", shown);
		// The praise entry, then the sessions newest first.
		View row = list.getChildAt(1);
		assertEquals("pal", ((TextView) row.findViewById(R.id.nick_name_text)).getText().toString());
		assertEquals("1", badge.getText().toString());

		click(list, 1);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat screen receives the session as a parcelable extra under this key.
		assertEquals(pal.getString("userId"), ((IMSession) chat.getParcelableExtra("com.yy.like@object")).getUserId());
		Cursor session = activity.getContentResolver().query(URIField.IMSESSION_URI, null, null, null, null);
		session.moveToFirst();
		// Opening the session clears its unreadCount in the stored session row.
		assertEquals(0, session.getInt(session.getColumnIndex("unreadCount")));
		session.close();
		click(list, 2);
		assertEquals(SecretaryActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		((View) badge.getParent()).performClick();
		assertEquals(PraiseActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		Ui.waitUntil("the sessions again", shown);
		row = list.getChildAt(1);
		View front = row.findViewById(R.id.front);
		Ui.swipeLeft(list, row);
		// Runs one second of main-looper time so the slide finishes before the translation is
		// read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Open: the front slid left off the delete button behind it.
		assertEquals(-row.findViewById(R.id.recent_del_btn).getWidth(), front.getTranslationX(), 1f);

		// The delete button removes pal's session. The adapter is left with the praise entry and
		// the secretary, 2 items.
		row.findViewById(R.id.recent_del_btn).performClick();
		Ui.waitUntil("the deleted session to go", new Ui.Condition() {
			@Override
			public boolean holds() {
				return list.getAdapter().getCount() == 2;
			}
		});
	}
}
