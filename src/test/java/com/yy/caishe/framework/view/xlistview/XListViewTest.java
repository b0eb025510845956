/*
 * Builds an article that carries one comment from a second account, signs in as its author and
 * opens the secretary screen, which fills its XListView from the API. Once at least two data rows
 * exist, the row after the welcome note is clicked at its adapter position, header included. The
 * started IMTopicActivity must carry a TopicComment for that article.
 */
package com.yy.caishe.framework.view.xlistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.yy.caishe.R;
import com.yy.caishe.framework.view.AppFixture;
import com.yy.caishe.jobs.Ui;
import com.yy.caishe.logic.model.TopicComment;
import com.yy.caishe.ui.IMTopicActivity;
import com.yy.caishe.ui.SecretaryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A list screen on XListView loads its first page by the list's refresh, and a tap's position skips its header. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	/**
	 * Counts data rows only, since the adapter count includes header and footer views; for
	 * example, 1 header, 2 messages and 1 footer give 4 - 1 - 1 = 2.
	 */
	private static int rows(XListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static Ui.Condition hasRows(final XListView list, final int count) {
		return new Ui.Condition() {
			@Override
			public boolean holds() {
				// The adapter is null until the screen sets one, so it is checked before rows
				// dereferences it.
				return list.getAdapter() != null && rows(list) >= count;
			}
		};
	}

	@Test
	public void aTappedSecretaryMessageOpensItsOwnArticleBelowTheListHeader() throws Exception {
		JSONObject author = AppFixture.register("writer");
		String articleId = AppFixture.article(author, AppFixture.topic(author), "commented article");
		AppFixture.comment(AppFixture.register("critic"), articleId, "nice");
		AppFixture.signIn(author);
		SecretaryActivity activity = Robolectric.buildActivity(SecretaryActivity.class).setup().get();
		XListView list = (XListView) activity.findViewById(R.id.mListView);
		Ui.waitUntil("rows", hasRows(list, 2));
		// Oldest first: the welcome note, then the comment on the article.
		int position = list.getHeaderViewsCount() + 1;
		// performItemClick takes the adapter position with the header included, so with one header
		// the second message sits at position 2.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(IMTopicActivity.class.getName(), started.getComponent().getClassName());
		TopicComment opened = started.getParcelableExtra("com.yy.like@object");
		assertEquals(articleId, opened.getArticleId());
	}
}
