/*
 * Seeds the back end through Ui with two accounts and one topic. The first account posts an
 * article with a comment, and the second posts its own article. The app is then signed in as the
 * second account and drives the Browse tab. Each step acts on a row found by its article text and
 * waits for the screen, toast or back-end state it should cause. articles reads the feed as that
 * account sees it, to check the stored counts and the deletion.
 */
package com.yy.caishe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yy.caishe.MainActivity;
import com.yy.caishe.R;
import com.yy.caishe.common.share.CustomShareBoardActivity;
import com.yy.caishe.start.Host;
import com.yy.caishe.ui.CommentActivity;
import com.yy.caishe.ui.IMChatActivity;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Browse (瞎逛) shows the back end's articles; a user praises one (then its action opens a
 * chat with the author), reports one, deletes their own, opens an article's comments and its share
 * board.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class BrowseJobTest {

    @Test
    public void browsePraiseReportDeleteCommentsAndShare() throws Exception {
        Host.prepare(RuntimeEnvironment.getApplication());
        String ann = Ui.account("ann@mail.example", "ann", "secret1");
        Ui.addTopic(ann, "周末去哪儿");
        String topicId = Ui.topicId("周末去哪儿");
        String articleId = Ui.publish(ann, topicId, "一起去爬山", "", false);
        Ui.addComment(ann, articleId, "山顶见");
        String bob = Ui.account("bob@mail.example", "bob", "secret2");
        Ui.publish(bob, topicId, "我也去", "", false);

        final MainActivity main = Ui.startApp();
        Ui.signIn("bob@mail.example", "bob", "secret2");
        Ui.click(main, R.id.tab_xiaguan);
        Ui.waitForText(main, "一起去爬山");
        Ui.waitForText(main, "我也去");

        // praise ann's article: the count goes up here and at the back end
        View annRow = Ui.row(main, "一起去爬山");
        // The delete icon is hidden on an article from another account.
        assertEquals(View.GONE, annRow.findViewById(R.id.delete_iv).getVisibility());
        annRow.findViewById(R.id.actionIv).performClick();
        Ui.waitUntil("the praise count", new Ui.Condition() {
            @Override
            public boolean holds() {
                return "1".equals(((TextView) Ui.row(main, "一起去爬山").findViewById(R.id.parise_text)).getText().toString());
            }
        });
        // The test expects the first account's article at index 1 of the feed; after the praise
        // its approveCount is 1 and its attitudeType 0.
        assertEquals(1, articles(bob).getJSONObject(1).getInt("approveCount"));
        assertEquals(0, articles(bob).getJSONObject(1).getInt("attitudeType"));
        // once praised, the action opens a chat with the author, the article attached
        Ui.row(main, "一起去爬山").findViewById(R.id.actionIv).performClick();
        // The chat screen is recognised by the author's name appearing in it.
        Ui.waitForText(Ui.next(main, IMChatActivity.class), "ann");

        // report it from the row's menu
        Ui.row(main, "一起去爬山").findViewById(R.id.more_iv).performClick();
        // The row menu is a PopupWindow, taken as the latest one Robolectric recorded for the
        // application.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.report_text).performClick();
        Ui.waitForToast("举报成功");

        // open its comments: the comment screen lists ann's comment
        Ui.row(main, "一起去爬山").findViewById(R.id.comment_btn).performClick();
        CommentActivity comments = Ui.next(main, CommentActivity.class);
        Ui.waitForText(comments, "山顶见");

        // its share board offers the platforms and shares
        Ui.row(main, "一起去爬山").findViewById(R.id.share_btn).performClick();
        CustomShareBoardActivity board = Ui.next(main, CustomShareBoardActivity.class);
        assertTrue(Ui.texts(board.getWindow().getDecorView()).containsAll(Arrays.asList("新浪微博", "QQ", "微信")));
        ((View) Ui.viewWithText(board.getWindow().getDecorView(), "新浪微博").getParent()).performClick();
        Ui.waitForToast("分享成功");

        // delete bob's own article after confirming: gone from the list and the back end
        Ui.row(main, "我也去").findViewById(R.id.delete_iv).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Deletion happens only after the confirm dialog's positive button is pressed.
        confirm.findViewById(R.id.positiveButton).performClick();
        Ui.waitUntilGone(main, "我也去");
        // After the deletion, the feed holds only the first account's article.
        assertEquals(1, articles(bob).length());
    }

    /** The Browse feed at the back end, as the given user sees it. */
    private static JSONArray articles(String token) throws Exception {
        // Reads data.list from the first page, of up to 20 entries, for the given token.
        return new JSONObject(Ui.call("http://api.service.example/relate/casualArticle.do?tokenId=" + token + "&pageNo=1&pageSize=20"))
                .getJSONObject("data").getJSONArray("list");
    }
}
