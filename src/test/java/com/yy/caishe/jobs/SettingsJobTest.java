/*
 * Runs the whole settings flow of the app under Robolectric in one test, with a single Application
 * shared by every step and the backend reached through Ui and ApiServer. The test first seeds what
 * the screens will read: an installed version code of zero so the start-up check offers an update,
 * a blocked user added from a second session, and a 200 KiB cache file. Each step then acts on the
 * same SetingActivity in a fixed order, and later steps rely on earlier ones, such as the cache
 * label read before clearing and the token captured just before logout. The installed helper
 * drains started activities until it finds the view intent that carries a package archive.
 */
package com.yy.caishe.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.yy.caishe.LikeAPP;
import com.yy.caishe.MainActivity;
import com.yy.caishe.R;
import com.yy.caishe.common.SPManage;
import com.yy.caishe.start.Host;
import com.yy.caishe.ui.ChangeNikeActivity;
import com.yy.caishe.ui.FeedbackActivity;
import com.yy.caishe.ui.MyHateActivity;
import com.yy.caishe.ui.SetingActivity;
import com.yy.caishe.ui.UpdataDialogActivity;

import apiserver.ApiServer;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings, from the Me tab's gear: avatar, nickname (an empty one refused), the
 * blacklist, clearing the cache, feedback, the start-up update check's dialog, the miner app's
 * download, and logging out. (Sharing the app is CustomShareBoardActivityTest's path, About's
 * check AppUpdateTest's.)
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Test
    public void settingsFromTheMeTab() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Host.prepare(app);
        // this device has an older build than the server's latest release
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Both the int field and the long version code are zeroed, so the check sees an older
        // build whichever of the two it reads.
        installed.versionCode = 0;
        installed.setLongVersionCode(0);
        // dan, whom this user has blocked from another device
        String dan = ApiServer.userIdOfToken(Ui.account("dan@mail.example", "dan", "secret1"));
        String otherDevice = Ui.account("eve@mail.example", "eve", "secret1");
        Ui.call("http://api.backend.example/black/add.do?tokenId=" + otherDevice + "&otherId=" + dan);
        // what the app has cached
        File cached = new File(app.getCacheDir(), "caishe/cached-picture");
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        // 204800 zero bytes, so the cache label shows a size other than the zero value asserted
        // after clearing.
        out.write(new byte[200 * 1024]);
        out.close();

        // The update dialog appears before any sign-in, so it is handled first.
        MainActivity main = Ui.startApp();
        // the start-up check offers the new release; its dialog downloads it for the installer
        UpdataDialogActivity update = Ui.waitForNext(main, UpdataDialogActivity.class);
        Ui.waitForText(update, "彩社 1.0");
        Ui.click(update, R.id.positiveButton);
        // A positive length shows that the download wrote bytes before the file was handed over.
        assertTrue(installed("the new release").length() > 0);
        Ui.signIn("eve@mail.example", "eve", "secret1");
        // The logout step later expects exactly one unbound connection, which pairs with this
        // binding.
        Ui.waitUntil("the SDK to bind its service", new Ui.Condition() {
            @Override
            public boolean holds() {
                return shadowOf(app).getBoundServiceConnections().size() > 0;
            }
        });
        Ui.click(main, R.id.tab_my);
        Ui.clickShown(main, R.id.right_text);
        SetingActivity settings = Ui.next(main, SetingActivity.class);
        Ui.waitForText(settings, "eve@mail.example");
        final TextView cache = (TextView) settings.findViewById(R.id.tmpCount);
        Ui.waitUntil("the cache size", new Ui.Condition() {
            @Override
            public boolean holds() {
                // Both the format and a non-zero value are required, so the wait ends only once
                // the size of the seeded file has been computed.
                return cache.getText().toString().matches("共[0-9.]+M") && !cache.getText().toString().equals("共0M");
            }
        });
        // The user id comes from the second session's token, which is the account signed in above,
        // so the server-side results of edits can be read back.
        String userInfo = "http://api.backend.example/user/getInfo.do?userId=" + ApiServer.userIdOfToken(otherDevice);

        // avatar: a stale stored session is told that the upload failed, then it uploads
        String session = SPManage.getInstance().readTokenId();
        // A bad stored token makes the first upload fail, and restoring the saved session lets the
        // second one succeed, so this order matters.
        SPManage.getInstance().writeTokenId("expired");
        Ui.click(settings, R.id.changeHead);
        Ui.pickImage(settings, new File(app.getCacheDir(), "eve.png"));
        Ui.waitForToast("上传头像失败");
        SPManage.getInstance().writeTokenId(session);
        Ui.click(settings, R.id.changeHead);
        Ui.pickImage(settings, new File(app.getCacheDir(), "eve.png"));
        Ui.waitForToast("上传头像成功");
        assertTrue(data(Ui.call(userInfo)).getString("headImage").startsWith("http://api.service.example/image/"));
        Ui.waitUntil("the upload threads to end", new Ui.Condition() {
            @Override
            public boolean holds() {
                // Any frame from a nested or anonymous class of SetingActivity (a name with "$")
                // means upload work is still running, so the next steps wait until none is left.
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    for (StackTraceElement frame : stack) {
                        if (frame.getClassName().startsWith(SetingActivity.class.getName() + "$")) {
                            return false;
                        }
                    }
                }
                return true;
            }
        });

        // nickname: an empty one is refused
        Ui.click(settings, R.id.changeNike);
        ChangeNikeActivity nike = Ui.next(settings, ChangeNikeActivity.class);
        Ui.click(nike, R.id.navRight);
        Ui.waitForToast("用户名不为空");
        // The refused empty name keeps the screen open rather than finishing it.
        assertFalse(nike.isFinishing());
        Ui.type(nike, R.id.newNike, "夏娃");
        Ui.click(nike, R.id.navRight);
        Ui.waitForToast("修改成功");
        assertEquals("夏娃", data(Ui.call(userInfo)).getString("name"));
        // The new name must also reach the Me tab on the main screen.
        Ui.waitForText(main, "夏娃");

        // blacklist: dan, removed
        Ui.click(settings, R.id.myHate);
        MyHateActivity hate = Ui.next(settings, MyHateActivity.class);
        Ui.waitForText(hate, "dan");
        // Removes the only entry, after which the server list, read with a page size of 10, must
        // be empty.
        Ui.clickShown(hate, R.id.holder);
        Ui.waitUntilGone(hate, "dan");
        assertEquals(0, data(Ui.call("http://api.example/black/list.do?pageNo=1&pageSize=10&tokenId=" + otherDevice))
                .getJSONArray("list").length());

        // clear the cache
        Ui.click(settings, R.id.cleanTmp);
        // The latest dialog is the confirmation that opened, and only its positive button carries
        // on with the clearing.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Ui.waitForToast("缓存已清理");
        assertFalse(cached.exists());
        assertEquals("共0M", cache.getText().toString());

        // feedback
        Ui.click(settings, R.id.feedback);
        FeedbackActivity feedback = Ui.next(settings, FeedbackActivity.class);
        Ui.type(feedback, R.id.suggestion, "希望能换个头像框");
        Ui.type(feedback, R.id.connection, "eve@mail.example");
        Ui.click(feedback, R.id.navRight);
        Ui.waitForToast("感谢你的宝贵意见!");

        // the miner app, downloaded and handed to the installer
        Ui.click(settings, R.id.wakuang_layout);
        // Opening the entry hides its badge.
        assertEquals(View.GONE, settings.findViewById(R.id.wakuang_badge).getVisibility());
        // The downloaded file must match the server's advertised apkSize byte for byte.
        long apkSize = new JSONObject(Ui.call("http://games.example/client/gameDetail.do?game=MMINER&channel=CAISHE"))
                .getLong("apkSize");
        assertEquals(apkSize, installed("the miner app").length());

        // logout
        final String token = LikeAPP.getInstance().mUser.getTokenId();
        Ui.click(settings, R.id.logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Ui.waitUntil("the token to end", new Ui.Condition() {
            @Override
            public boolean holds() {
                // Polls the server until the token no longer maps to a user.
                return ApiServer.userIdOfToken(token) == null;
            }
        });
        assertTrue(settings.isFinishing());
        assertEquals("", LikeAPP.getInstance().mUser.getTokenId());
        assertFalse(LikeAPP.getInstance().mMobileSdk.isStarted());
        // Exactly one unbound connection, the SDK service bound after sign-in.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        Ui.clickShown(main, R.id.login_btn);
    }

    /**
     * Unwraps the reply's data object, and throws if the reply is not JSON or has no data object.
     */
    private static JSONObject data(String reply) throws Exception {
        return new JSONObject(reply).getJSONObject("data");
    }

    /** The package file that the app hands to the installer next. */
    private static File installed(String what) {
        final Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous Condition hand the found intent back after
        // waitUntil returns.
        final Intent[] install = new Intent[1];
        Ui.waitUntil(what + " to reach the installer", new Ui.Condition() {
            @Override
            public boolean holds() {
                Intent next = shadowOf(app).getNextStartedActivity();
                // Started activities that are not view intents are taken off the queue and
                // skipped, so later calls will not see them again.
                while (next != null && !Intent.ACTION_VIEW.equals(next.getAction())) {
                    next = shadowOf(app).getNextStartedActivity();
                }
                install[0] = next;
                return next != null;
            }
        });
        // The package-archive MIME type marks the intent as an install, and the path of its data
        // URI is the downloaded file.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        return new File(install[0].getData().getPath());
    }
}
