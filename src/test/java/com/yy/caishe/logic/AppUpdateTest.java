package com.yy.caishe.logic;

import com.yy.caishe.R;
import com.yy.caishe.jobs.Ui;
import com.yy.caishe.ui.AboutLikeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The update check a user asks for in About, answered through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    @Test
    public void aCheckTheUserAsksForSaysTheAppIsCurrent() throws Exception {
        // MainActivity hears the answers of the update check
        Ui.startApp();
        // startApp comes first, because MainActivity receives the answer of the check.
        AboutLikeActivity about = Robolectric.buildActivity(AboutLikeActivity.class).setup().get();
        about.findViewById(R.id.checkUp).performClick();
        Ui.waitUntil("the up-to-date toast", new Ui.Condition() {
            @Override
            public boolean holds() {
                // Only the latest toast is compared.
                return "已是最新版本".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
