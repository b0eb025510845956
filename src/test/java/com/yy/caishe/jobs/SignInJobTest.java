/*
 * Runs each way into an account through SignLoginActivity under Robolectric: password sign-in with
 * one failure, phone and e-mail registration, a phone password reset, a password with a plus sign
 * and a QQ sign-in. After the first flow, each one opens a fresh screen through screen() with the
 * way extra. Every flow ends in signedIn(), which waits for the screen to finish, checks the app's
 * stored token against ApiServer and waits for the name on the Me tab. All flows share one
 * MainActivity and the app-wide LikeAPP user, so each sign-in replaces the one before.
 */
package com.yy.caishe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.yy.caishe.LikeAPP;
import com.yy.caishe.MainActivity;
import com.yy.caishe.R;
import com.yy.caishe.start.Host;
import com.yy.caishe.ui.SignLoginActivity;

import apiserver.ApiServer;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sign-in (a wrong password shows the server's message), registering by phone with the
 * texted code and by e-mail with an avatar, resetting a password by phone, and a QQ sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

    @Test
    public void signInRegisterResetAndThirdParty() throws Exception {
        Host.prepare(RuntimeEnvironment.getApplication());
        // ann exists at the back end before the app starts, so the first flow is a plain password
        // sign-in.
        Ui.register("ann@mail.example", "ann", "secret1");
        MainActivity main = Ui.startApp();
        Ui.click(main, R.id.tab_my);
        Ui.clickShown(main, R.id.login_btn);
        SignLoginActivity screen = Ui.next(main, SignLoginActivity.class);

        Ui.type(screen, R.id.login_account, "ann@mail.example");
        Ui.type(screen, R.id.login_password, "wrong11");
        Ui.click(screen, R.id.login);
        // The wrong password keeps the same screen open, and that screen is reused for the right
        // password.
        Ui.waitForToast("密码错误");
        Ui.type(screen, R.id.login_password, "secret1");
        Ui.click(screen, R.id.login);
        signedIn(main, screen, "ann");

        // by phone: the code the server texted
        screen = screen("sign");
        Ui.type(screen, R.id.sign_phone, "13800000001");
        Ui.click(screen, R.id.sign_phone_getcode);
        Ui.waitForToast("获取验证码成功,注意查收");
        // The code is read back from ApiServer for this number, so it is read only after the
        // get-code request has succeeded.
        Ui.type(screen, R.id.sign_phone_code, ApiServer.smsCode("13800000001"));
        Ui.type(screen, R.id.sign_phone_nike, "bob");
        Ui.type(screen, R.id.sign_phone_password, "phone11");
        Ui.click(screen, R.id.sign);
        signedIn(main, screen, "bob");

        // by e-mail, with an avatar from the album
        screen = screen("sign");
        Ui.click(screen, R.id.sign_way);
        Ui.type(screen, R.id.sign_email, "cat@mail.example");
        Ui.type(screen, R.id.sign_email_nike, "cat");
        Ui.type(screen, R.id.sign_email_password, "email11");
        // This button next to the nickname field starts the avatar pick that comes before
        // registering.
        Ui.click(screen, R.id.sign_email_nike_right);
        Ui.pickImage(screen, new File(screen.getCacheDir(), "cat.png"));
        Ui.click(screen, R.id.sign);
        signedIn(main, screen, "cat");
        // The user id comes from the app's stored user, so the lookup reads the account that was
        // just registered.
        JSONObject cat = new JSONObject(Ui.call("http://api.backend.example/user/getInfo.do?userId="
                + LikeAPP.getInstance().mUser.getUserId())).getJSONObject("data");
        assertTrue(cat.getString("headImage").startsWith("http://api.service.example/image/"));

        // a new password by phone, then signing in with it
        screen = screen("login");
        // The reset uses the number bob registered with; signing in with the new password and
        // seeing bob's name shows that the change reached that account.
        Ui.click(screen, R.id.login_foget);
        Ui.type(screen, R.id.password_account, "13800000001");
        Ui.click(screen, R.id.password_next);
        Ui.waitForToast("获取验证码成功,注意查收");
        Ui.type(screen, R.id.password_phone_code, ApiServer.smsCode("13800000001"));
        Ui.type(screen, R.id.password_phone_password, "phone22");
        Ui.click(screen, R.id.password_change);
        Ui.waitForToast("修改成功");
        Ui.type(screen, R.id.login_account, "13800000001");
        Ui.type(screen, R.id.login_password, "phone22");
        Ui.click(screen, R.id.login);
        signedIn(main, screen, "bob");

        // a password with a character that a query reserves
        Ui.register("dan@mail.example", "dan", "pass+word1");
        screen = screen("login");
        Ui.type(screen, R.id.login_account, "dan@mail.example");
        Ui.type(screen, R.id.login_password, "pass+word1");
        Ui.click(screen, R.id.login);
        signedIn(main, screen, "dan");

        // QQ, through the platform's sign-in

        System.setProperty("sharesdk.QQ.account", "qq42,小Q,qqtoken");
        screen = screen("login");
        Ui.click(screen, R.id.loginQQ);
        signedIn(main, screen, "小Q");
    }

    /** The sign-in screen as the Me tab's buttons open it ("login" or "sign"). */
    private static SignLoginActivity screen(String way) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignLoginActivity.class).putExtra("way", way);
        // setup() takes the screen through create, start and resume; window focus is added as
        // well, because a screen the user is tapping has it.
        return Robolectric.buildActivity(SignLoginActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    /** The screen closed, the server knows the token, and the Me tab shows the user's name. */
    private static void signedIn(MainActivity main, final SignLoginActivity screen, String name) {
        Ui.waitUntil("the sign-in screen to close", new Ui.Condition() {
            @Override
            public boolean holds() {
                // Finishing the screen is the first sign that the flow succeeded; a failed sign-in
                // leaves it open and the wait fails.
                return screen.isFinishing();
            }
        });
        LikeAPP app = LikeAPP.getInstance();
        // The id the app stores must be the one the server maps its token to, so a stale or
        // mismatched token fails here.
        assertEquals(app.mUser.getUserId(), ApiServer.userIdOfToken(app.mUser.getTokenId()));
        Ui.waitForText(main, name);
    }
}
