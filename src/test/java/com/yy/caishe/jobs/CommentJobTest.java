/*
 * Seeds an account, a topic, an article and two comments through the back end, then starts the app
 * as a second user and opens the article's comments from its row in the Browse tab. A send with an
 * empty field must leave the back end holding two comments. A typed comment must appear on screen,
 * come back first from the back end with the sender's name, and clear the input field.
 */
package com.yy.caishe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.yy.caishe.MainActivity;
import com.yy.caishe.R;
import com.yy.caishe.start.Host;
import com.yy.caishe.ui.CommentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * An article's comments, opened from its preview in Browse, are listed; an empty comment is
 * not sent, a typed one is added to the list and kept at the back end.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentJobTest {

    @Test
    public void listAndAddComments() throws Exception {
        Host.prepare(RuntimeEnvironment.getApplication());
        String ann = Ui.account("ann@mail.example", "ann", "secret1");
        Ui.addTopic(ann, "周末去哪儿");
        String articleId = Ui.publish(ann, Ui.topicId("周末去哪儿"), "一起去爬山", "", false);
        Ui.addComment(ann, articleId, "几点出发");
        Ui.addComment(ann, articleId, "山顶见");

        MainActivity main = Ui.startApp();
        Ui.signIn("bob@mail.example", "bob", "secret2");
        Ui.click(main, R.id.tab_xiaguan);
        // Waiting for a comment's text first ensures the row has loaded before it is looked up by
        // the article's title.
        Ui.waitForText(main, "山顶见");
        Ui.row(main, "一起去爬山").findViewById(R.id.comment_layout).performClick();
        CommentActivity screen = Ui.next(main, CommentActivity.class);
        Ui.waitForText(screen, "几点出发");
        Ui.waitForText(screen, "山顶见");

        // Sent with the comment field still empty; the back end must hold only the two seeded
        // comments.
        Ui.click(screen, R.id.send_btn);
        assertEquals(2, comments(articleId).length());

        Ui.type(screen, R.id.comment_edit, "我也去");
        Ui.click(screen, R.id.send_btn);
        Ui.waitForText(screen, "我也去");
        JSONArray kept = comments(articleId);
        assertEquals(3, kept.length());
        // The new comment is at index 0, so the back end lists comments newest first, and it
        // carries the signed-in user's name.
        assertEquals("bob", kept.getJSONObject(0).getString("userName"));
        assertEquals("我也去", kept.getJSONObject(0).getString("content"));
        assertEquals("", ((EditText) screen.findViewById(R.id.comment_edit)).getText().toString());
        assertFalse(ShadowToast.showedToast("评论失败")); // the empty one never went out
    }

    /**
     * Reads the article's comments straight from the back end with startTime 0 and returns the
     * JSON data array, independent of what the screen shows.
     */
    private static JSONArray comments(String articleId) throws Exception {
        return new JSONObject(Ui.call("http://api.service.example/comment/list.do?articleId=" + articleId + "&startTime=0"))
                .getJSONArray("data");
    }
}
