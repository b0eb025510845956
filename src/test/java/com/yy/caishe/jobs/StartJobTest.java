/*
 * Starts the app after a second account has posted a topic, then checks the four tab labels in
 * order, that Found is selected and that its pager opens on the second page showing that topic.
 * The topic is added before startApp, so the first load can already include it.
 */
package com.yy.caishe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.yy.caishe.MainActivity;
import com.yy.caishe.R;
import com.yy.caishe.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts on its four tabs, and Found opens on Recommend with the back end's topics. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void foundOpensOnRecommendWithTopicsFromTheBackEnd() throws Exception {
        Host.prepare(RuntimeEnvironment.getApplication());
        // another user has started a topic at the back end
        String token = Ui.account("ann@mail.example", "ann", "secret1");
        Ui.addTopic(token, "周末去哪儿");

        MainActivity main = Ui.startApp();
        // tabs and labels are paired by index, so their orders must match.
        int[] tabs = {R.id.tab_found, R.id.tab_xiaguan, R.id.tab_message, R.id.tab_my};
        String[] labels = {"发现", "瞎逛", "消息", "我的"};
        for (int i = 0; i < tabs.length; i++) {
            View tab = main.findViewById(tabs[i]);
            assertEquals(labels[i], ((TextView) tab.findViewById(R.id.textview)).getText().toString());
        }
        assertTrue(main.findViewById(R.id.tab_found).isSelected());
        ViewPager pages = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(1, pages.getCurrentItem()); // Focus, Recommend, Newest
        // Waited for rather than checked at once, because the topic list fills only after the back
        // end replies.
        Ui.waitForText(main, "周末去哪儿");
    }
}
