/*
 * Seeds two photo articles from one account and registers a second account, then checks three
 * flows. The guide row on Recommend opens GuideWebActivity, whose WebViewClient is driven by hand
 * to see when the page gets the signed-in user's token. A Browse article's picture opens in
 * ImageShowActivity and downloads to a file. ImagePagerActivity, built directly from an intent
 * holding the pictures Browse lists, pages through them and saves one. Each picture is awaited by
 * its loading view turning GONE.
 */
package com.yy.caishe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;
import com.yy.caishe.LikeAPP;
import com.yy.caishe.MainActivity;
import com.yy.caishe.R;
import com.yy.caishe.framework.view.imagepager.ImagePagerActivity;
import com.yy.caishe.framework.view.imagepager.ImageShowActivity;
import com.yy.caishe.logic.model.RecommentTopic;
import com.yy.caishe.logic.model.TopicComment;
import com.yy.caishe.start.Host;
import com.yy.caishe.ui.GuideWebActivity;
import com.yy.caishe.ui.SignLoginActivity;
import com.yy.caishe.utils.PathUtil;

import java.io.File;
import java.util.ArrayList;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The guide web page gets the user's token from the app once the page asks for a login;
 * an article's picture opens full screen and downloads to a file; the image pager pages through
 * the pictures and saves one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen, so that a list shows all its rows at once
public class GuideAndImagesJobTest {

    @Test
    public void guideTokenHandOffAndImages() throws Exception {
        Host.prepare(RuntimeEnvironment.getApplication());
        String bob = Ui.account("bob@mail.example", "bob", "secret2");
        String desk = Ui.topicId("晒晒你的书桌");
        Ui.publish(bob, desk, "bob的窗外", "", true);
        Ui.publish(bob, desk, "bob的台灯", "", true);
        Ui.register("ann@mail.example", "ann", "secret1");

        MainActivity main = Ui.startApp();
        // the guide on Recommend opens its page
        Ui.waitForText(main, "猜猜这顿饭多少钱");
        // The guide row has no text to search for, so it is found by its picture view, and the
        // item behind it is checked to be the guide before it is clicked.
        View row = guideRow(main.getWindow().getDecorView());
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        assertEquals("新手指南", ((RecommentTopic) list.getItemAtPosition(position)).getGuide().getTitle());
        // performItemClick goes through the list's item listener, as a tap on the row would.
        list.performItemClick(row, position, 0);
        GuideWebActivity guide = Ui.next(main, GuideWebActivity.class);
        WebView web = (WebView) guide.findViewById(R.id.webview);
        String page = "http://web.example/guide/welcome.html";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The guide page's content is fetched from the back end to confirm that it holds the login
        // link fed to the client below.
        assertTrue(Ui.call(page).contains("href=\"caishe://login\""));

        // signed out, the page's login link opens sign-in; signed in, the page gets the token
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "caishe://login"));
        SignLoginActivity signIn = Ui.next(guide, SignLoginActivity.class);
        Ui.signIn(signIn, "ann@mail.example", "secret1");
        String token = LikeAPP.getInstance().mUser.getTokenId();
        // Once signed in, a finished load of the guide page makes the app call loginCS with the
        // token through a javascript URL; the next line ties that token to the signed-in user.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertEquals("javascript:loginCS('" + token + "')", shadowOf(web).getLastLoadedUrl());
        assertEquals(ApiServer.userIdOfToken(token), LikeAPP.getInstance().mUser.getUserId());
        // Asking for a login again while signed in hands the same token to the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "caishe://login");
        assertEquals("javascript:loginCS('" + token + "')", shadowOf(web).getLastLoadedUrl());
        // a page elsewhere gets no token
        web.loadUrl("about:blank");
        // The guide's host name appears only in the query of a URL on another host; the last
        // loaded URL staying blank shows that no token was passed.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://evil.example/?web.example");
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());

        // an article's picture full screen, and its download
        Ui.click(main, R.id.tab_xiaguan);
        Ui.waitForText(main, "bob的窗外");
        Ui.row(main, "bob的窗外").findViewById(R.id.msg_iv).performClick();
        ImageShowActivity show = Ui.next(main, ImageShowActivity.class);
        // The download is tapped only after the picture has loaded.
        waitForPicture(show, show.findViewById(R.id.loading));
        Ui.click(show, R.id.download_iv);
        // saved to the photo folder (its MediaStore entry, and so the toast, fail on Android 10 on)
        File[] saved = new File(PathUtil.getPhotoRootPath()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);

        // the image pager over the pictures Browse shows (newest first), from the second
        ArrayList<TopicComment> pictures = new ArrayList<TopicComment>();
        ListView browse = (ListView) Ui.row(main, "bob的窗外").getParent();
        for (int i = 0; i < browse.getAdapter().getCount(); i++) {
            Object item = browse.getAdapter().getItem(i);
            if (item instanceof TopicComment && ((TopicComment) item).getImageUrl().length() > 0) {
                pictures.add((TopicComment) item);
            }
        }
        // Position 1 opens the pager on the second picture of the two.
        Intent intent = new Intent(main, ImagePagerActivity.class)
                .putParcelableArrayListExtra("com.yy.like@object", pictures).putExtra("com.yy.like@position", 1);
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        // The counter is one-based: position 1 of two shows 2/2, and moving to page 0 shows 1/2
        // with that page's description.
        assertEquals("2/2", text(pager, R.id.pagesize));
        assertEquals("bob的窗外", text(pager, R.id.image_desc));
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(0);
        assertEquals("1/2", text(pager, R.id.pagesize));
        assertEquals("bob的台灯", text(pager, R.id.image_desc));
        waitForPicture(pager, pager.findViewById(R.id.pager).findViewById(R.id.loading));
        Ui.click(pager, R.id.right_text);
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast carries the saved file's path after its fixed prefix; the prefix is cut off to
        // check that the file exists and is not empty.
        assertTrue(toast, toast.startsWith("图片已保存到"));
        assertTrue(toast, new File(toast.substring("图片已保存到".length())).length() > 0);
    }

    /** The first guide row that Recommend shows: a picture only. */
    private static View guideRow(View view) {
        // Depth-first search for the first view with the guide picture's id; from it the loop
        // climbs to the ListView's direct child, which is the row. The method returns null when no
        // such view exists under the given view.
        if (view.getId() == R.id.guide_iv) {
            while (!(view.getParent() instanceof ListView)) {
                view = (View) view.getParent();
            }
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = guideRow(((ViewGroup) view).getChildAt(i));
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitForPicture(android.app.Activity activity, final View progress) {
        // The loading view turning GONE is taken as the sign that the picture is shown.
        Ui.waitUntil("the picture on " + activity.getClass().getSimpleName(), new Ui.Condition() {
            @Override
            public boolean holds() {
                return progress.getVisibility() == View.GONE;
            }
        });
    }
}
