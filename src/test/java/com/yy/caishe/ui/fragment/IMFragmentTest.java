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
import com.yy.caishe.framework.view.TestApp;
import com.yy.caishe.logic.model.IMSession;
import com.yy.caishe.ui.IMChatActivity;
import com.yy.caishe.ui.PraiseActivity;
import com.yy.caishe.ui.SecretaryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** The Messages tab: its sessions, the secretary's among them, and the praise entry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class IMFragmentTest {

	private static FragmentActivity show(IMFragment fragment) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity;
	}

	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	@Test
	public void aSessionRowOpensItsChatAsReadAndTheSecretaryRowOpensTheSecretary() throws Exception {
		JSONObject me = AppFixture.register("me");
		AppFixture.signIn(me);
		FragmentActivity activity = show(new IMFragment());
		ContentValues friend = new ContentValues();
		friend.put("userId", "77");
		friend.put("nickname", "bob");
		activity.getContentResolver().insert(URIField.FRIENDS_URI, friend);
		ContentValues message = new ContentValues();
		message.put("userId", "77");
		message.put("content", "hello");
		message.put("type", 0);
		message.put("direction", 0);
		message.put("unreadCount", 1);
		message.put("timestamp", System.currentTimeMillis());
		activity.getContentResolver().insert(URIField.IMMESSAGE_URI, message);

		final ListView list = (ListView) activity.findViewById(R.id.mListView);
		AppFixture.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 3;
			}
		});
		// The praise entry, then the sessions newest first.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("bob", ((TextView) row.findViewById(R.id.nick_name_text)).getText().toString());

		click(list, 1);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("77", ((IMSession) chat.getParcelableExtra("com.yy.like@object")).getUserId());
		Cursor session = activity.getContentResolver().query(URIField.IMSESSION_URI, null, null, null, null);
		session.moveToFirst();
		assertEquals(0, session.getInt(session.getColumnIndex("unreadCount")));
		session.close();

		click(list, 2);
		assertEquals(SecretaryActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void thePraiseEntryCountsUnreadPraiseAndOpensThePraiseList() throws Exception {
		JSONObject me = AppFixture.register("liked");
		String articleId = AppFixture.article(me, AppFixture.topic(me), "worth a like");
		JSONObject fan = AppFixture.register("fan");
		AppFixture.get("http://api.service.example/article/attitude/add.do?tokenId=" + fan.getString("tokenId")
				+ "&articleId=" + articleId);
		AppFixture.signIn(me);
		FragmentActivity activity = show(new IMFragment());

		final TextView badge = (TextView) activity.findViewById(R.id.count_badge);
		AppFixture.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return badge.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("1", badge.getText().toString());

		((View) badge.getParent()).performClick();
		assertEquals(PraiseActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
