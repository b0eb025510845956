package com.yy.caishe.framework.view.xlistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.yy.caishe.LikeAPP;
import com.yy.caishe.R;
import com.yy.caishe.framework.view.AppFixture;
import com.yy.caishe.jobs.Ui;
import com.yy.caishe.logic.model.Comment;
import com.yy.caishe.logic.model.Topic;
import com.yy.caishe.logic.model.TopicComment;
import com.yy.caishe.ui.CommentActivity;
import com.yy.caishe.ui.IMTopicActivity;
import com.yy.caishe.ui.SecretaryActivity;
import com.yy.caishe.ui.SignLoginActivity;
import com.yy.caishe.ui.fragment.FocusFragment;
import com.yy.caishe.ui.fragment.NewestFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The list screens' paging and taps through XListView's header and footer. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	private static int rows(XListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static Ui.Condition hasRows(final XListView list, final int count) {
		return new Ui.Condition() {
			@Override
			public boolean holds() {
				return list.getAdapter() != null && rows(list) >= count;
			}
		};
	}

	private static List<String> titles(XListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((Topic) adapter.getItem(i)).getTitle());
		}
		return titles;
	}

	@Test
	public void tappingTheFooterLoadsTheNextPageOfTheNewestTopics() throws Exception {
		JSONObject account = AppFixture.register("xlist");
		for (int i = 0; i < 25; i++) {
			AppFixture.get("http://api.service.example/topic/add.do?tokenId=" + account.getString("tokenId")
					+ "&title=xlist" + i + "&description=d");
		}
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		NewestFragment fragment = new NewestFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		XListView list = fragment.mXListView;
		Ui.waitUntil("rows", hasRows(list, 20));
		assertEquals(20, rows(list));
		assertEquals("xlist24", titles(list).get(0));

		// The list's last row is its load-more footer.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		assertTrue(footer instanceof XListViewFooter);
		footer.performClick();
		Ui.waitUntil("rows", hasRows(list, 25));
		assertEquals("xlist4", titles(list).get(20));
	}

	@Test
	public void theCommentsScreenLoadsItsFirstPageByRefreshingAndGoesBackFromItsTitleBar() throws Exception {
		JSONObject author = AppFixture.register("author");
		String articleId = AppFixture.article(author, AppFixture.topic(author), "an article");
		AppFixture.comment(AppFixture.register("reader"), articleId, "first!");
		TopicComment article = new TopicComment();
		article.setArticleId(articleId);
		article.setComments(new ArrayList<Comment>());
		Intent intent = new Intent(LikeAPP.getInstance(), CommentActivity.class).putExtra("com.yy.like@object", article);

		CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		XListView list = (XListView) activity.findViewById(R.id.mListView);
		Ui.waitUntil("rows", hasRows(list, 1));
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("reader", ((TextView) row.findViewById(R.id.nick_name_text)).getText().toString());
		assertEquals("first!", ((TextView) row.findViewById(R.id.content)).getText().toString());

		activity.findViewById(R.id.left_text).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aTappedSecretaryMessageOpensItsOwnArticleBelowTheListHeader() throws Exception {
		JSONObject author = AppFixture.register("writer");
		String articleId = AppFixture.article(author, AppFixture.topic(author), "commented article");
		Thread.sleep(5);
		AppFixture.comment(AppFixture.register("critic"), articleId, "nice");
		AppFixture.signIn(author);

		SecretaryActivity activity = Robolectric.buildActivity(SecretaryActivity.class).setup().get();
		XListView list = (XListView) activity.findViewById(R.id.mListView);
		Ui.waitUntil("rows", hasRows(list, 2));
		// Oldest first: the welcome note, then the comment on the article.
		int position = list.getHeaderViewsCount() + 1;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(IMTopicActivity.class.getName(), started.getComponent().getClassName());
		TopicComment opened = started.getParcelableExtra("com.yy.like@object");
		assertEquals(articleId, opened.getArticleId());
	}

	@Test
	public void signedOutTheFocusListOffersSignInAndRegistration() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FocusFragment()).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		EmptyView empty = (EmptyView) activity.findViewById(R.id.empty_view);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_login_layout).getVisibility());

		empty.findViewById(R.id.register_btn).performClick();
		Intent register = shadowOf(activity).getNextStartedActivity();
		assertEquals(SignLoginActivity.class.getName(), register.getComponent().getClassName());
		assertEquals("sign", register.getStringExtra("way"));
		empty.findViewById(R.id.login_btn).performClick();
		assertEquals("login", shadowOf(activity).getNextStartedActivity().getStringExtra("way"));
	}
}
