/*
 * Drives Found's three ViewPager pages after seeding fifteen topics from another account, then the
 * topic search and topic creation. Pages are reached through the adapter's fragments and checked
 * by the texts they show. Taps climb from the view showing a text to its nearest clickable
 * ancestor, and each wait polls a Ui.Condition. The steps depend on their order: a topic added
 * during Recommend's refresh later tops Newest after its pull-down, and creation runs from the
 * search screen left open before.
 */
package com.yy.caishe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.caishe.MainActivity;
import com.yy.caishe.R;
import com.yy.caishe.logic.adapter.XPagarFragmentAdapter;
import com.yy.caishe.start.Host;
import com.yy.caishe.ui.CreateTopicActivity;
import com.yy.caishe.ui.SearchTopicActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Found's pages (Focus signed out, Recommend with paging and refresh, Newest), the search,
 * and creating a topic from it (an empty title refused).
 */
@RunWith(RobolectricTestRunner.class)
public class FoundJobTest {

    @Test
    public void foundPagesSearchAndCreateATopic() throws Exception {
        Host.prepare(RuntimeEnvironment.getApplication());
        // another user has started fifteen topics: with the operator's six, two pages of Recommend
        String token = Ui.account("bo@mail.example", "bo", "secret1");
        for (int i = 1; i <= 15; i++) {
            Ui.addTopic(token, "话题" + i);
        }

        MainActivity main = Ui.startApp();
        ViewPager pages = (ViewPager) main.findViewById(R.id.viewpager);
        View recommend = page(pages, 1);
        Ui.waitUntil("Recommend's first page", shows(recommend, "话题15"));
        ListView list = (ListView) recommend.findViewById(R.id.mListView);
        // Fifteen new topics and the operator's six make 21, and the first page holds 20 (see the
        // count after the refresh), so the oldest topic is left for page two.
        assertNull(Ui.viewWithText(recommend, "晒晒你的书桌")); // the oldest topic is on page 2

        // paging: at the end of the list the user taps the footer
        list.setSelection(list.getCount() - 2); // the last row (the footer is not selectable)
        tap(recommend, "查看更多");
        Ui.waitUntil("Recommend's second page", new Ui.Condition() {
            @Override
            public boolean holds() {
                // After page two the adapter holds all 21 topics plus one header, two guide rows
                // and the footer, 25 items; after the refresh it is back to 24, the first page's
                // 20 plus the same extras.
                return list.getAdapter().getCount() == 1 + 21 + 2 + 1; // header, topics, guides, footer
            }
        });
        list.setSelection(list.getCount() - 1);
        Ui.waitUntil("the oldest topic shown", shows(recommend, "晒晒你的书桌"));

        // refresh: tapping the open Found tab again reloads Recommend's first page
        Ui.addTopic(token, "刚刚创建");
        Ui.click(main, R.id.tab_found);
        Ui.waitUntil("the refreshed Recommend", shows(recommend, "刚刚创建"));
        assertEquals(1 + 20 + 2 + 1, list.getAdapter().getCount());

        // Focus while signed out: the empty view asks for a login
        tap(main.findViewById(R.id.stv), "关注");
        // Checking the pager's index shows that the tab also switched the page, not only its own
        // look.
        assertEquals(0, pages.getCurrentItem());
        View focus = page(pages, 0);
        assertNotNull(Ui.viewWithText(focus, "你还没有登录"));
        assertNotNull(Ui.viewWithText(focus, "注册"));

        // Newest: the newest topics first; pulling the list down reloads it
        tap(main.findViewById(R.id.stv), "最新");
        View newest = page(pages, 2);
        ListView newestList = (ListView) newest.findViewById(R.id.mListView);
        // Newest shows most recent first; although a newer topic exists by now, the first row is
        // still the last seeded one until the list is pulled down.
        assertEquals("话题15", firstTitle(newestList));
        pullDown(newestList);
        Ui.waitUntil("the refreshed Newest", new Ui.Condition() {
            @Override
            public boolean holds() {
                return "刚刚创建".equals(firstTitle(newestList));
            }
        });

        // search: the keyword finds the operator's guess topics
        Ui.click(main, R.id.right_text);
        SearchTopicActivity search = Ui.next(main, SearchTopicActivity.class);
        Ui.type(search, R.id.keyword_text, "猜猜");
        Ui.click(search, R.id.search_btn);
        Ui.waitForText(search, "猜猜这件多少钱");
        Ui.waitForText(search, "猜猜这顿饭多少钱");
        // Only titles holding the keyword are listed, so a seeded topic without it must not appear
        // anywhere on the search screen.
        assertFalse(Ui.texts(search.getWindow().getDecorView()).contains("晒晒你的书桌"));

        // create a topic from the search: signed in, the keyword becomes its title
        Ui.signIn("cy@mail.example", "cy", "secret1");
        Ui.type(search, R.id.keyword_text, "露营装备");
        Ui.click(search, R.id.search_btn);
        Ui.waitForText(search, "创建话题“露营装备”");
        Ui.click(search, R.id.create_iv);
        CreateTopicActivity create = Ui.next(search, CreateTopicActivity.class);
        assertEquals("露营装备", ((TextView) create.findViewById(R.id.title_edit)).getText().toString());
        Ui.type(create, R.id.content_edit, "帐篷、睡袋和炉子");

        // A cleared title must be refused with a toast while the create screen stays open.
        Ui.type(create, R.id.title_edit, "");
        Ui.click(create, R.id.right_text);
        assertEquals("话题标题不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());

        Ui.type(create, R.id.title_edit, "露营装备");
        Ui.click(create, R.id.right_text);
        Ui.waitUntil("the topic created", new Ui.Condition() {
            @Override
            public boolean holds() {
                return create.isFinishing();
            }
        });
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        // Reads the new topic back from the back end's search by part of its title and checks its
        // title, description and author name.
        JSONObject found = new JSONObject(Ui.call("http://api.service.example/search/topic.do?key=" + Ui.urlEncode("露营")))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("露营装备", found.getString("title"));
        assertEquals("帐篷、睡袋和炉子", found.getString("description"));
        assertEquals("cy", found.getJSONObject("attachUserVO").getString("name"));
    }

    /** The root view of one of Found's pages (0 Focus, 1 Recommend, 2 Newest). */
    private static View page(ViewPager pages, int index) {
        return ((XPagarFragmentAdapter) pages.getAdapter()).getFragments(index).getView();
    }

    /** The title on the list's first row (position 1, after the pull-down header). */
    private static String firstTitle(ListView list) {
        // A ListView's children are only its visible rows, so position 1 maps to child 1 minus the
        // first visible position; position 0 is the pull-down header.
        TextView title = (TextView) list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.title_text);
        return title.getText().toString();
    }

    /** The user's finger drags the list down from its top and lets go. */
    private static void pullDown(ListView list) {
        // Every event shares the down time t, and event times grow with y, so the moves form one
        // drag that goes down to y 400 before the release.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 100; y <= 400; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, 100, 400, 0));
        // Idling the main looper runs the work that the gesture posted before the caller starts
        // waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Ui.Condition shows(final View root, final String text) {
        // The condition holds once any view under root shows the text, so a wait on it follows the
        // screen as it fills.
        return new Ui.Condition() {
            @Override
            public boolean holds() {
                return Ui.viewWithText(root, text) != null;
            }
        };
    }

    /** Taps the view that shows the text (its clickable frame). */
    private static void tap(View root, String text) {
        // Idling first lets pending layout and data reach the screen before the text is searched
        // for.
        shadowOf(Looper.getMainLooper()).idle();
        View view = Ui.viewWithText(root, text);
        // The text sits in a view that is usually not clickable itself, so the loop walks up the
        // parents to the first clickable one.
        while (view != null && !view.isClickable()) {
            view = (View) view.getParent();
        }
        assertNotNull("nothing to tap showing " + text, view);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
