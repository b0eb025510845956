package com.yy.caishe.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.yy.caishe.LikeAPP;
import com.yy.caishe.R;
import com.yy.caishe.TestLikeAPP;
import com.yy.caishe.common.RefreshEventManager;
import com.yy.caishe.common.RefreshEventManager.RefreshType;
import com.yy.caishe.common.SPManage;
import com.yy.caishe.logic.model.User;
import com.yy.caishe.ui.SignLoginActivity;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Signing in, keeping the account across starts, and losing it when the server ends the token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestLikeAPP.class)
public class SignInTest {

    private final List<RefreshType> events = new ArrayList<RefreshType>();
    private final RefreshEventManager.RefreshEventListener listener = new RefreshEventManager.RefreshEventListener() {
        @Override
        public void onRefreshed(RefreshType refreshType, Object object) {
            events.add(refreshType);
        }
    };
    private LikeAPP app;

    @Before
    public void setUp() {
        app = (LikeAPP) RuntimeEnvironment.getApplication();
        RefreshEventManager.addRefreshListener(listener);
    }

    @After
    public void tearDown() {
        RefreshEventManager.removeRefreshListener(listener);
    }

    private void waitFor(RefreshType type) throws InterruptedException {
        for (int i = 0; i < 200 && !events.contains(type); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no " + type + " event", events.contains(type));
    }

    private static void get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        while (in.read() != -1) {
        }
        in.close();
    }

    @Test
    public void theAccountSignedInWithIsTheUserAgainAtTheNextStart() throws Exception {
        get("http://api.signin.example/email/registerSimple.do?email=keep@mail.example&password=secret1&name=keep&location=0.0,0.0&userType=2");
        SignLoginActivity activity = Robolectric.buildActivity(SignLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_account)).setText("keep@mail.example");
        ((EditText) activity.findViewById(R.id.login_password)).setText("secret1");
        activity.findViewById(R.id.login).performClick();
        waitFor(RefreshType.LOGIN);

        assertTrue(activity.isFinishing());
        String token = app.mUser.getTokenId();
        assertEquals(app.mUser.getUserId(), ApiServer.userIdOfToken(token));
        SPManage spm = SPManage.getInstance();
        assertTrue(spm.readLoginState());
        assertEquals("keep@mail.example", spm.readLoginNearestAccount());
        assertEquals("来自彩社登录", spm.readLoginFrom());

        // the next start reads the user back from what was stored
        app.mUser = new User();
        app.onCreate();
        assertEquals(token, app.mUser.getTokenId());
        assertEquals("keep", app.mUser.getName());
        assertEquals(ApiServer.userIdOfToken(token), app.mUser.getUserId());
    }

    @Test
    public void aWeiboAccountSignsInAsTheAppsOwnAccount() throws Exception {
        System.setProperty("sharesdk.SinaWeibo.account", "wb1001,微博用户,wbtoken");
        try {
            SignLoginActivity activity = Robolectric.buildActivity(SignLoginActivity.class).setup().get();
            activity.onWork(4);
            waitFor(RefreshType.LOGIN);

            assertTrue(activity.isFinishing());
            assertEquals("微博用户", app.mUser.getName());
            assertEquals(app.mUser.getUserId(), ApiServer.userIdOfToken(app.mUser.getTokenId()));
            assertEquals("", SPManage.getInstance().readLoginNearestAccount());
            assertEquals("来自新浪微博登录", SPManage.getInstance().readLoginFrom());
        } finally {
            System.clearProperty("sharesdk.SinaWeibo.account");
        }
    }

    @Test
    public void anEndedTokenSendsTheUserToSignInOnlyWhileOneIsHeld() throws Exception {
        TopicManager.TopicListener<Integer> told = new TopicManager.TopicListener<Integer>() {
            @Override
            public void onTopicListener(Integer count, int status) {
                events.add(RefreshType.PUBLISH_TOPIC);
            }
        };
        // signed out: a 555 answer changes nothing
        TopicManager.getInstance().requestTopicPraiseUnReadCount("ended", told);
        waitFor(RefreshType.PUBLISH_TOPIC);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(!events.contains(RefreshType.LOGOUT));

        SPManage spm = SPManage.getInstance();
        spm.writeTokenId("ended");
        spm.writeLoginState(true);
        app.mUser.setTokenId("ended");
        TopicManager.getInstance().requestTopicPraiseUnReadCount("ended", told);
        waitFor(RefreshType.LOGOUT);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SignLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", app.mUser.getTokenId());
        assertEquals("", spm.readTokenId());
        assertTrue(!spm.readLoginState());
    }
}
