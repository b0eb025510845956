/*
 * Signs a user in, then ends the token at the back end and checks that opening Browse signs the
 * app out, opens SignLoginActivity and switches the Focus page to its signed-out text. Signing in
 * again on that screen must give a token the server maps back to the same user. The Focus page's
 * view is taken once from the pager adapter and watched through both changes.
 */
package com.yy.caishe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.view.ViewPager;
import android.view.View;

import apiserver.ApiServer;
import com.yy.caishe.LikeAPP;
import com.yy.caishe.MainActivity;
import com.yy.caishe.R;
import com.yy.caishe.logic.adapter.XPagarFragmentAdapter;
import com.yy.caishe.ui.SignLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A token the server no longer knows sends the user to the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class TokenJobTest {

    @Test
    public void anEndedTokenSendsTheUserToSignIn() throws Exception {
        MainActivity main = Ui.startApp();
        Ui.signIn("dee@mail.example", "dee", "secret1");
        final LikeAPP app = LikeAPP.getInstance();
        String token = app.mUser.getTokenId();
        // Fragment 0 of the main pager's adapter is Focus; its view is kept so both waits below
        // look at the same view.
        View focus = ((XPagarFragmentAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter())
                .getFragments(0).getView();
        Ui.waitUntil("Focus signed in", new Ui.Condition() {
            @Override
            public boolean holds() {
                // Focus must first lose its not-signed-in text, so the later wait for that text
                // proves a change.
                return Ui.viewWithText(focus, "你还没有登录") == null;
            }
        });

        // the server ends the token (signed out elsewhere); the user then opens Browse
        Ui.call("http://like.example/user/logout.do?tokenId=" + token + "&userId=" + app.mUser.getUserId());
        // The server has dropped the token before the app does anything, so the app can learn of
        // it only from a later request.
        assertNull(ApiServer.userIdOfToken(token));
        Ui.click(main, R.id.tab_xiaguan);
        Ui.waitUntil("the sign-out", new Ui.Condition() {
            @Override
            public boolean holds() {
                // Polled, because the sign-out happens only after the Browse tab is opened.
                return app.mUser.getTokenId().isEmpty();
            }
        });
        SignLoginActivity signIn = Ui.next(main, SignLoginActivity.class);
        Ui.waitUntil("Focus signed out", new Ui.Condition() {
            @Override
            public boolean holds() {
                return Ui.viewWithText(focus, "你还没有登录") != null;
            }
        });

        // signing in again there gives a token the server knows
        Ui.signIn(signIn, "dee@mail.example", "secret1");
        // The new token must map on the server to the same user id the app stores.
        assertEquals(app.mUser.getUserId(), ApiServer.userIdOfToken(app.mUser.getTokenId()));
    }
}
