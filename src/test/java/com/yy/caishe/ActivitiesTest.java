/*
 * Prepares the host, creates an account through a third-party login and adds a topic for it. It
 * then clicks each of MainActivity's four tabs and builds every activity listed in the package
 * through setup, using extras chosen by its class name. Each activity must not be finishing and
 * must have put at least one view into its content frame. The topic is read back from the search
 * endpoint and parsed with Gson, so screens receive a real Topic object.
 */
package com.yy.caishe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.yy.caishe.jobs.Ui;
import com.yy.caishe.logic.model.Comment;
import com.yy.caishe.logic.model.Guide;
import com.yy.caishe.logic.model.IMSession;
import com.yy.caishe.logic.model.PersonalInfo;
import com.yy.caishe.logic.model.Topic;
import com.yy.caishe.logic.model.TopicComment;
import com.yy.caishe.start.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens every activity of the manifest with the extras its callers send, and each tab of
 * MainActivity: a missing resource, a view a screen looks up and does not find, or a view of
 * another type than the screen casts it to fails here.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    @Test
    public void everyScreenOpens() throws Exception {
        // The host's part: the stand-in servers, the device, the SDK's services.
        Application app = RuntimeEnvironment.getApplication();
        Host.prepare(app);
        // A user of the back end and a topic of theirs, for the screens to show.
        String title = "话题" + System.nanoTime();
        // A fresh openId gives a new account, and its tokenId and userId come back in data.
        JSONObject account = get("http://api.signin.example/user/thirdLogin.do?platform=QQ&openId="
                + System.nanoTime() + "&name=" + URLEncoder.encode("小明", "UTF-8"))
                .getJSONObject("data");
        Ui.addTopic(account.getString("tokenId"), title);
        String topics = get("http://api.service.example/search/topic.do?key="
                + URLEncoder.encode(title, "UTF-8")).getJSONObject("data").getJSONArray("list")
                .getString(0);
        // The first search hit is parsed into the app's Topic model so it can go into intents as
        // an extra.
        Topic topic = new Gson().fromJson(topics, Topic.class);
        String userId = account.getString("userId");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tabs = {R.id.tab_found, R.id.tab_xiaguan, R.id.tab_message, R.id.tab_my};
        for (int tab : tabs) {
            main.findViewById(tab).performClick();
            // Each click must mark its own tab as selected before the next tab is tried.
            assertTrue(main.findViewById(tab).isSelected());
        }

        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo("com.yy.caishe", PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            // asSubclass throws at once if a listed class is not an Activity.
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intentFor(type, topic, userId))
                    .setup().get();
            // The class name labels the failure, so the screen that closed itself is named.
            assertFalse(info.name, activity.isFinishing());
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            // An empty content frame means the screen put no layout into its window.
            assertTrue(info.name, content.getChildCount() > 0);
        }
    }

    /** The intent each screen's callers start it with. */
    private static Intent intentFor(Class<?> type, Topic topic, String userId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        String name = type.getSimpleName();
        // One comment object is built on every call, tied to the topic and its author. Only some
        // branches use it.
        TopicComment comment = new TopicComment();
        comment.setTopicId(topic.getTopicId());
        comment.setUserId(userId);
        comment.setContent("内容");
        comment.setAttachUserVO(topic.getAttachUserVO());
        comment.setTopicCache(topic);
        comment.setComments(new ArrayList<Comment>());
        PersonalInfo person = new PersonalInfo();
        // SecretaryInfoActivity gets user id "0"; every other screen gets the test account's id.
        person.setUserId(name.equals("SecretaryInfoActivity") ? "0" : userId);
        person.setName("小明");
        // Matches on the simple class name. A class that no branch names gets an intent with no
        // extras.
        if (name.matches("TopicDetailActivity|PhotoReplyActivity|GuessPhotoReplyActivity"
                + "|VotePhotoReplyActivity|TextReplyActivity")) {
            intent.putExtra("com.yy.like@object", topic);
        } else if (name.matches("CommentActivity|IMTopicActivity|GuessResultDiscussActivity"
                + "|ImageShowActivity")) {
            intent.putExtra("com.yy.like@object", comment);
        } else if (name.matches("PersonalInfoActivity|SecretaryInfoActivity")) {
            intent.putExtra("com.yy.like@object", person);
        } else if (name.equals("IMChatActivity")) {
            IMSession session = new IMSession();
            session.setUserId(userId);
            session.setNickName("小明");
            intent.putExtra("com.yy.like@object", session);
        } else if (name.equals("GuideWebActivity")) {
            Guide guide = new Guide();
            guide.setTitle("活动");
            intent.putExtra("com.yy.like@object", guide);
        } else if (name.equals("ImagePagerActivity")) {
            ArrayList<TopicComment> comments = new ArrayList<TopicComment>();
            comments.add(comment);
            intent.putParcelableArrayListExtra("com.yy.like@object", comments);
            // ImagePagerActivity takes a list plus a start position under a second key.
            intent.putExtra("com.yy.like@position", 0);
        } else if (name.equals("UpdataDialogActivity")) {
            intent.putExtra("com.yy.like@object", "1.1");
        } else if (name.equals("AdjustPhotoActivity")) {
            // The photo screens get a path to a real 64×64 PNG written fresh on each call.
            intent.putExtra("com.yy.like@photo_uri", picture());
        } else if (name.equals("BaiduFilterActivity")) {
            intent.putExtra("imgPath", picture());
        }
        return intent;
    }

    /** The stand-in's answer to a GET. */
    private static JSONObject get(String url) throws Exception {
        // Ui.call returns the body as text, which org.json parses here.
        return new JSONObject(Ui.call(url));
    }

    private static String picture() throws Exception {
        // The file name is the same every time, so each call overwrites the previous picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG,
                100, out);
        out.close();
        return file.getPath();
    }
}
