package com.yy.caishe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.caishe.MainActivity;
import com.yy.caishe.R;
import com.yy.caishe.start.Host;
import com.yy.caishe.ui.IMChatActivity;
import com.yy.caishe.ui.PersonalInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Me shows the profile and the published list with its all, image and vote filters, and the
 * liked list; another user's page shows that user's articles, and its chat button opens the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen, so that a list shows all its rows at once
public class MeJobTest {

    @Test
    public void profileListsAndAnotherUsersPage() throws Exception {
        Host.prepare(RuntimeEnvironment.getApplication());
        String bob = Ui.account("bob@mail.example", "bob", "secret2");
        String alice = Ui.account("alice@mail.example", "alice", "secret1");
        String desk = Ui.topicId("晒晒你的书桌");
        // alice has published from another device: a text, a photo and a vote; she praised bob's photo
        Ui.publish(alice, desk, "乱糟糟的书桌", "", false);
        Ui.publish(alice, desk, "书桌的照片", "", true);
        Ui.publish(alice, Ui.topicId("你最喜欢的季节"), "哪个季节最好",
                "&showType=2&voteItems%5B0%5D.content=" + Ui.urlEncode("春") + "&voteItems%5B1%5D.content=" + Ui.urlEncode("秋"), false);
        Ui.publish(bob, desk, "bob的台灯", "", false);
        String bobPhoto = Ui.publish(bob, desk, "bob的窗外", "", true);
        Ui.call("http://api.service.example/article/attitude/add.do?tokenId=" + alice + "&articleId=" + bobPhoto + "&topicId=" + desk + "&type=0");

        MainActivity main = Ui.startApp();
        Ui.signIn("alice@mail.example", "alice", "secret1");
        Ui.click(main, R.id.tab_my);
        Ui.waitForText(main, "发表文章3");
        assertShown(main, "alice", "发起话题0", "乱糟糟的书桌", "书桌的照片", "哪个季节最好");

        Ui.click(main, R.id.image_text);
        waitForList(main, new String[] {"书桌的照片"}, new String[] {"乱糟糟的书桌", "哪个季节最好"});
        Ui.click(main, R.id.vote_text);
        waitForList(main, new String[] {"哪个季节最好", "春", "秋"}, new String[] {"乱糟糟的书桌", "书桌的照片"});
        Ui.click(main, R.id.all_text);
        waitForList(main, new String[] {"乱糟糟的书桌", "书桌的照片", "哪个季节最好"}, new String[0]);

        Ui.click(main, R.id.tab_like_text);
        waitForList(main, new String[] {"bob的窗外"}, new String[] {"bob的台灯", "乱糟糟的书桌"});
        assertEquals(View.GONE, main.findViewById(R.id.category_layout).getVisibility());

        // bob's page, from his avatar in Browse
        Ui.click(main, R.id.tab_xiaguan);
        Ui.waitForText(main, "bob的台灯");
        Ui.row(main, "bob的台灯").findViewById(R.id.userhead_iv).performClick();
        PersonalInfoActivity page = Ui.next(main, PersonalInfoActivity.class);
        Ui.waitForText(page, "发表文章2");
        assertShown(page, "bob的台灯", "bob的窗外");
        assertNull(Ui.viewWithText(page.getWindow().getDecorView(), "乱糟糟的书桌"));
        Ui.click(page, R.id.image_text);
        waitForList(page, new String[] {"bob的窗外"}, new String[] {"bob的台灯"});
        Ui.click(page, R.id.right_text);
        IMChatActivity chat = Ui.next(page, IMChatActivity.class);
        assertTrue(((TextView) chat.findViewById(R.id.title_text)).getText().toString().contains("bob"));

        // one's own page refuses the chat
        Ui.row(main, "书桌的照片").findViewById(R.id.userhead_iv).performClick();
        PersonalInfoActivity own = Ui.next(main, PersonalInfoActivity.class);
        Ui.waitForText(own, "发表文章3");
        Ui.click(own, R.id.right_text);
        assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(own).getNextStartedActivity());

        // past the first page of 20, tapping the shown tab again lists the first page afresh
        for (int i = 0; i < 20; i++) {
            Ui.publish(alice, desk, "书桌" + i, "", false);
        }
        own.onRefresh();
        waitForArticles(own, 20);
        own.onLoadMore();
        waitForArticles(own, 23);
        Ui.click(own, R.id.all_text);
        waitForArticles(own, 20);
    }

    /** Waits until the page's list holds that many articles. */
    private static void waitForArticles(PersonalInfoActivity page, final int count) {
        final ListView list = (ListView) page.findViewById(R.id.mListView);
        Ui.waitUntil(count + " articles", new Ui.Condition() {
            @Override
            public boolean holds() {
                return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == count;
            }
        });
    }

    private static void assertShown(Activity activity, String... texts) {
        for (String text : texts) {
            assertTrue(text + " shown", Ui.viewWithText(activity.getWindow().getDecorView(), text) != null);
        }
    }

    /** Waits until the screen shows every one of shown and none of hidden. */
    private static void waitForList(final Activity activity, final String[] shown, final String[] hidden) {
        Ui.waitUntil("the list on " + activity.getClass().getSimpleName(), new Ui.Condition() {
            @Override
            public boolean holds() {
                View root = activity.getWindow().getDecorView();
                for (String text : shown) {
                    if (Ui.viewWithText(root, text) == null) {
                        return false;
                    }
                }
                for (String text : hidden) {
                    if (Ui.viewWithText(root, text) != null) {
                        return false;
                    }
                }
                return true;
            }
        });
    }
}
