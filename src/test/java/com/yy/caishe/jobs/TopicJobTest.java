/*
 * Takes one user, bob, through a topic's screen under Robolectric: following and unfollowing,
 * posting a text and a photo, creating and answering a vote, and posting and answering a price
 * guess, with each result checked against the back end's article and follow lists. open() launches
 * TopicDetailActivity from the intent the Found list's tap started. backTo() replays the pause and
 * resume the topic screen gets when a publish screen closes. filter() drives the filter screen and
 * passes its result back to the caller. The steps must run in order, because articles() is read
 * newest first and index 0 is taken as the post just made.
 */
package com.yy.caishe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.caishe.LikeAPP;
import com.yy.caishe.MainActivity;
import com.yy.caishe.R;
import com.yy.caishe.start.Host;
import com.yy.caishe.ui.BaiduFilterActivity;
import com.yy.caishe.ui.GuessPhotoReplyActivity;
import com.yy.caishe.ui.GuessResultDiscussActivity;
import com.yy.caishe.ui.PhotoReplyActivity;
import com.yy.caishe.ui.TextReplyActivity;
import com.yy.caishe.ui.TopicDetailActivity;
import com.yy.caishe.ui.VotePhotoReplyActivity;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * On a topic's screen the user follows and unfollows it, publishes a text on a colour and a
 * photo (picked, cropped, filtered); on a vote topic a vote of up to six options, then votes on it;
 * on a guess topic a guess with its photo and price, then guesses another's price and sees the
 * ranking.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class TopicJobTest {

    @Test
    public void followPublishVoteAndGuess() throws Exception {
        Host.prepare(RuntimeEnvironment.getApplication());
        // another user asks for a guess in the operator's guess topic, and a third has guessed
        String ann = Ui.account("ann@mail.example", "ann", "secret1");
        String guessTopic = Ui.topicId("猜猜这件多少钱");
        String annGuess = Ui.publish(ann, guessTopic, "这双鞋多少钱", "&price=299&showType=4", false);
        String carl = Ui.account("carl@mail.example", "carl", "secret3");
        Ui.call("http://guess.example/guess/guess.do?tokenId=" + carl + "&articleId=" + annGuess + "&price=250");

        MainActivity main = Ui.startApp();
        Ui.signIn("bob@mail.example", "bob", "secret2");
        // Waiting for this topic on Found makes sure the list has loaded before any topic is
        // tapped.
        Ui.waitForText(main, "晒晒你的书桌");
        String bob = LikeAPP.getInstance().mUser.getTokenId();

        // follow, then unfollow
        String deskTopic = Ui.topicId("晒晒你的书桌");
        ActivityController<TopicDetailActivity> desk = open(main, "晒晒你的书桌");
        final TextView follow = (TextView) desk.get().findViewById(R.id.right_text);
        // The button text is the follow state as the screen shows it; each tap is checked on
        // screen and then in the follow list.
        waitForText(follow, "关注");
        follow.performClick();
        waitForText(follow, "已关注");
        // Following one topic makes it the only entry, so index 0 must be this topic.
        assertEquals(deskTopic, followed(bob).getJSONObject(0).getString("topicId"));
        follow.performClick();
        waitForText(follow, "关注");
        assertEquals(0, followed(bob).length());

        // a text on the fourth colour (long press on the camera button)
        desk.get().findViewById(R.id.create_topic_btn).performLongClick();
        TextReplyActivity text = Ui.next(desk.get(), TextReplyActivity.class);
        // The colour pager is shown only if it is hidden, so the step works whether it starts open
        // or closed.
        if (text.findViewById(R.id.viewpager_layout).getVisibility() != View.VISIBLE) {
            Ui.click(text, R.id.magic_iv);
        }
        ViewGroup colours = (ViewGroup) ((ViewGroup) text.findViewById(R.id.viewpager)).getChildAt(0);
        // Child 3 of the first pager page is the fourth colour; the server is expected to store it
        // as templateName 3.
        colours.getChildAt(3).findViewById(R.id.ivPreview).performClick();
        Ui.type(text, R.id.content_text, "今天的书桌");
        Ui.click(text, R.id.right_text);
        Ui.waitForToast("发布成功");
        assertTrue(text.isFinishing());
        // Newest first, so index 0 is the text just posted.
        JSONObject posted = articles(deskTopic).getJSONObject(0);
        assertEquals("今天的书桌", posted.getString("content"));
        assertEquals(3, posted.getInt("templateName"));
        // The new text must then appear on the topic screen once it comes back to the front.
        backTo(desk);
        Ui.waitForText(desk.get(), "今天的书桌");

        // a photo: the album's picture, cropped, filtered, posted with a line
        Ui.click(desk.get(), R.id.create_topic_btn);
        Ui.pickImage(desk.get(), new File(desk.get().getCacheDir(), "desk.png"));
        // The picked image goes through the filter screen before the photo publisher opens.
        filter(desk.get());
        PhotoReplyActivity photo = Ui.next(desk.get(), PhotoReplyActivity.class);
        Ui.type(photo, R.id.content_edit, "我的书桌");
        Ui.click(photo, R.id.right_text);
        Ui.waitForToast("发布成功");
        posted = articles(deskTopic).getJSONObject(0);
        assertEquals("我的书桌", posted.getString("content"));
        // The image must have been uploaded and the URL stored with the post.
        assertTrue(posted.getString("imageUrl").startsWith("http://api.service.example/image/"));
        assertTrue(posted.getString("imageUrl").endsWith(".png")); // the crop's JPEG, filtered and saved again
        assertEquals(480, posted.getInt("imgWidth"));

        // a vote in the operator's vote topic: six options at most, each one filled in
        String voteTopic = Ui.topicId("你最喜欢的季节");
        ActivityController<TopicDetailActivity> seasons = open(main, "你最喜欢的季节");
        Ui.click(seasons.get(), R.id.create_topic_btn);
        VotePhotoReplyActivity vote = Ui.next(seasons.get(), VotePhotoReplyActivity.class);
        // Four taps take the options from two to six, the most allowed, after which the add button
        // is hidden; 2 + 4 = 6 children in the container.
        for (int i = 0; i < 4; i++) {
            Ui.click(vote, R.id.add);
        }
        assertEquals(View.GONE, vote.findViewById(R.id.add).getVisibility());
        ViewGroup options = (ViewGroup) vote.findViewById(R.id.continer);
        assertEquals(6, options.getChildCount());
        Ui.type(vote, R.id.content_edit, "哪个季节最好");
        String[] seasonNames = {"春", "夏", "秋", "冬", "梅雨", "三伏"};
        // Only the first five of six options are filled, so publishing must be refused with the
        // incomplete-form toast.
        for (int i = 0; i < 5; i++) {
            ((EditText) options.getChildAt(i).findViewById(R.id.edit)).setText(seasonNames[i]);
        }
        Ui.click(vote, R.id.right_text);
        Ui.waitForToast("你尚未填写完成");
        ((EditText) options.getChildAt(5).findViewById(R.id.edit)).setText(seasonNames[5]);
        // With the sixth option filled, publishing goes through.
        Ui.click(vote, R.id.right_text);
        Ui.waitForToast("发布成功");
        JSONArray items = articles(voteTopic).getJSONObject(0).getJSONArray("voteItems");
        assertEquals(6, items.length());
        // Index 5 is the last option, showing that the server keeps the order in which the options
        // were entered.
        assertEquals("三伏", items.getJSONObject(5).getString("content"));
        backTo(seasons);
        // The new vote must appear on the topic screen before one of its options can be tapped.
        Ui.waitForText(seasons.get(), "哪个季节最好");

        // vote for autumn on it
        ((View) Ui.viewWithText(Ui.row(seasons.get(), "哪个季节最好"), "秋").getParent().getParent()).performClick();
        // The option's text sits two levels below its clickable row, which is why the tap above
        // goes to the grandparent.
        Ui.waitForToast("投票成功");
        // Adding bob's tokenId to the query makes the list report his own vote; votedPosition 2 is
        // the third option, 秋, index 2 in seasonNames.
        JSONObject voted = articles(voteTopic + "&tokenId=" + bob).getJSONObject(0);
        assertEquals(2, voted.getInt("votedPosition"));
        assertEquals(1, voted.getJSONArray("voteItems").getJSONObject(2).getInt("count"));

        // a guess: its photo, question and price
        ActivityController<TopicDetailActivity> prices = open(main, "猜猜这件多少钱");
        Ui.click(prices.get(), R.id.create_topic_btn);
        GuessPhotoReplyActivity guess = Ui.next(prices.get(), GuessPhotoReplyActivity.class);
        // Tapping the photo slot starts the pick, then the filter, for the guess's picture.
        Ui.click(guess, R.id.photo_iv);
        Ui.pickImage(guess, new File(guess.getCacheDir(), "bag.png"));
        filter(guess);
        ((EditText) guess.findViewById(R.id.content_edit).findViewById(R.id.edit)).setText("我的包多少钱");
        Ui.type(guess, R.id.bottomEdit, "."); // a lone dot gets the price range, not a crash
        Ui.click(guess, R.id.right_text);
        // The dialog that publishing with the lone dot brings up is confirmed, and then a real
        // price is typed.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Ui.type(guess, R.id.bottomEdit, "1999");

        Ui.click(guess, R.id.right_text);
        Ui.waitForToast("发布成功");
        posted = articles(guessTopic).getJSONObject(0);
        // showType 4 is the same value ann's guess was posted with at the back end.
        assertEquals(4, posted.getInt("showType"));
        // The price comes back as a number; a delta of 0 requires exactly 1999.
        assertEquals(1999.0, posted.getDouble("price"), 0);
        assertEquals("我的包多少钱", posted.getString("content"));

        // guess ann's price, then the ranking: bob is closest, carl second
        backTo(prices);
        Ui.waitForText(prices.get(), "我的包多少钱");
        View row = Ui.row(prices.get(), "这双鞋多少钱");
        // The first tap on the action icon opens the price field in ann's row; the row is looked
        // up again for each later step rather than reusing row.
        row.findViewById(R.id.actionIv).performClick();
        ((EditText) Ui.row(prices.get(), "这双鞋多少钱").findViewById(R.id.guessEdit)).setText("300");
        // The second tap sends the guess of 300 and opens the ranking screen.
        Ui.row(prices.get(), "这双鞋多少钱").findViewById(R.id.actionIv).performClick();
        GuessResultDiscussActivity ranking = Ui.waitForNext(prices.get(), GuessResultDiscussActivity.class);
        Ui.waitForText(ranking, "carl");
        List<String> shown = Ui.texts(ranking.getWindow().getDecorView());
        assertTrue(shown.contains("299.0RMB"));
        // ann's price is 299: bob's 300 is 1 away and carl's 250 is 49 away, so bob must be listed
        // above carl.
        assertTrue(shown.indexOf("bob") < shown.indexOf("carl"));
        // In the screen's text order, each guesser's price comes right after the name.
        assertEquals("300.0RMB", shown.get(shown.indexOf("bob") + 1));
        // bob is first in the ranking, so the screen shows its top-place line.
        assertTrue(shown.contains("你已登顶第一，独孤求败啦！"));
    }

    /** Opens the topic from Found's list as the user taps it; the screen has the window's focus. */
    private static ActivityController<TopicDetailActivity> open(MainActivity main, String title) {
        // The tap only queues the start; the intent is read back and built with a controller, so
        // the test holds the controller that backTo later pauses and resumes.
        Ui.tapRow(main, title);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The tap must have targeted the topic screen; any other started screen fails here.
        assertEquals(TopicDetailActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<TopicDetailActivity> topic = Robolectric.buildActivity(TopicDetailActivity.class, intent)
                .setup().windowFocusChanged(true);
        // Waiting for the title shows that the topic has loaded.
        Ui.waitForText(topic.get(), title);
        return topic;
    }

    /** The topic screen comes back to the front after the publish screen closed, and time passes. */
    private static void backTo(ActivityController<TopicDetailActivity> topic) {
        // Pause then resume replays what the topic screen gets when the publish screen on top of
        // it closes.
        topic.pause().resume();
        // Idling the main looper for 1.5 s lets posted work that is due within that time run, so
        // the refreshed list can show the new post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** On the filter screen the app opens: the second filter, then save; its result goes back. */
    private static void filter(Activity screen) {
        final BaiduFilterActivity filter = Ui.next(screen, BaiduFilterActivity.class);
        AdapterView<?> filters = (AdapterView<?>) filter.findViewById(R.id.hListView);
        // Clicks position 1, the second filter, passing its child view as a real tap would.
        filters.performItemClick(filters.getChildAt(1), 1, 0);
        Ui.waitUntil("the filter", new Ui.Condition() {
            @Override
            public boolean holds() {
                // The filter is taken as applied once the centre progress bar is gone.
                return filter.findViewById(R.id.centerProgressBar).getVisibility() == View.GONE;
            }
        });
        // Saving finishes the filter screen after the filtered picture is written, which is why
        // the wait below polls for isFinishing.
        Ui.click(filter, R.id.navRight);
        Ui.waitUntil("the filtered picture", new Ui.Condition() {
            @Override
            public boolean holds() {
                return filter.isFinishing();
            }
        });
        // Gives the calling screen the filter's result code and intent as its onActivityResult
        // would receive them, matched to the request by the filter's own intent.
        shadowOf(screen).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    private static void waitForText(final TextView view, final String text) {
        Ui.waitUntil("\"" + text + "\"", new Ui.Condition() {
            @Override
            public boolean holds() {
                // Both conditions are needed: the button must be visible and show exactly this
                // text, so a hidden button with stale text does not count.
                return view.getVisibility() == View.VISIBLE && text.equals(view.getText().toString());
            }
        });
    }

    /** The topic's articles at the back end, newest first (topicId, then a tokenId if any). */
    private static JSONArray articles(String topicId) throws Exception {
        // Callers add a tokenId by appending "&tokenId=..." to topicId, which puts it inside this
        // query string.
        return new JSONObject(Ui.call("http://api.service.example/article/list.do?topicId=" + topicId + "&pageNo=1&pageSize=20"))
                .getJSONObject("data").getJSONArray("list");
    }

    private static JSONArray followed(String token) throws Exception {
        // Lists the topics this token follows; an empty list after unfollowing shows that the
        // server removed it.
        return new JSONObject(Ui.call("http://api.service.example/follow/topic/list.do?tokenId=" + token + "&pageNo=1&pageSize=20"))
                .getJSONObject("data").getJSONArray("list");
    }
}
