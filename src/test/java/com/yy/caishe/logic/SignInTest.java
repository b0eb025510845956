/*
 * Runs three sign-in checks in one test against a prepared host. First, a loginQQ authorization
 * that yields no account leaves the sign-in screen open. Second, a 555 status while signed out
 * starts no activity and fires no refresh event. Third, a login answer saved through AccountHelper
 * is announced as LOGIN and read back by initUser. The listener added at the start collects every
 * RefreshType into one list, so it must be registered before any step runs.
 */
package com.yy.caishe.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.yy.caishe.LikeAPP;
import com.yy.caishe.R;
import com.yy.caishe.common.RefreshEventManager;
import com.yy.caishe.common.RefreshEventManager.RefreshType;
import com.yy.caishe.common.SPManage;
import com.yy.caishe.jobs.Ui;
import com.yy.caishe.logic.model.User;
import com.yy.caishe.start.Host;
import com.yy.caishe.ui.SignLoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * What the sign-in job rests on beyond its screens: a refused platform authorization, a 555 answer
 * while signed out, and the saved account that the next start reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void theAccountIsKeptAndOnlyAHeldTokenCanEnd() throws Exception {
        Host.prepare(RuntimeEnvironment.getApplication());
        final LikeAPP app = LikeAPP.getInstance();
        // Shared by the listener and the wait conditions. It must stay empty through the first two
        // steps and must hold LOGIN after the save.
        final List<RefreshType> events = new ArrayList<RefreshType>();
        RefreshEventManager.addRefreshListener(new RefreshEventManager.RefreshEventListener() {
            @Override
            public void onRefreshed(RefreshType refreshType, Object object) {
                events.add(refreshType);
            }
        });

        // the platform has no account to give: the sign-in screen stays, nobody is signed in
        SignLoginActivity screen = Robolectric.buildActivity(SignLoginActivity.class).setup().get();
        // The authorization answer arrives asynchronously, so the test waits for the failure toast
        // instead of checking for it at once.
        Ui.click(screen, R.id.loginQQ);
        Ui.waitForToast("授权失败");
        // A refused authorization must not close the screen.
        assertFalse(screen.isFinishing());

        // signed out, a 555 answer sends nobody to sign-in
        String count = "http://api.service.example/article/attitude/count.do?tokenId=ended";
        // Confirms that the server itself answers 555 for this token, so the topic request below
        // goes through that same status.
        assertEquals(555, new JSONObject(Ui.call(count)).getInt("status"));
        // A one-element array lets the anonymous listener set a flag that the method then reads.
        // Locals captured by inner classes must be effectively final.
        final boolean[] answered = new boolean[1];
        TopicManager.getInstance().requestTopicPraiseUnReadCount("ended", new TopicManager.TopicListener<Integer>() {
            @Override
            public void onTopicListener(Integer count, int status) {
                answered[0] = true;
            }
        });
        Ui.waitUntil("the 555 answer", new Ui.Condition() {
            @Override
            public boolean holds() {
                return answered[0];
            }
        });
        // Nothing was started and no event fired, so a 555 without a held account leads nowhere.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(events.isEmpty());

        // the account a sign-in answers with is stored, announced, and read back at the next start
        Ui.register("keep@mail.example", "keep", "secret1");
        // The data object of the login answer, as text, is what saveAccountInfo takes. Registering
        // first makes the account and password valid.
        String data = new JSONObject(Ui.call("http://api.signin.example/user/login.do?account=keep%40mail.example&password=secret1"))
                .getJSONObject("data").toString();
        // singinWay is static and is stored by the save. It comes back through readLoginFrom
        // below, so it must be set before saveAccountInfo runs.
        AccountHelper.singinWay = "来自彩社登录";
        AccountHelper.saveAccountInfo(data, true);
        Ui.waitUntil("the LOGIN event", new Ui.Condition() {
            @Override
            public boolean holds() {
                return events.contains(RefreshType.LOGIN);
            }
        });
        // Captured before mUser is replaced, so the values read back can be compared with these.
        String token = app.mUser.getTokenId();
        String userId = app.mUser.getUserId();
        assertTrue(token.length() > 0);
        SPManage spm = SPManage.getInstance();
        assertTrue(spm.readLoginState());
        assertEquals("keep@mail.example", spm.readLoginNearestAccount());
        assertEquals("来自彩社登录", spm.readLoginFrom());

        // With mUser emptied, the values checked next can only come from what initUser reads out
        // of storage, not from the object the save filled.
        app.mUser = new User();
        ReflectionHelpers.callInstanceMethod(app, "initUser"); // what onCreate reads at start
        assertEquals(token, app.mUser.getTokenId());
        assertEquals(userId, app.mUser.getUserId());
        assertEquals("keep", app.mUser.getName());
    }
}
