/*
 * Binds YYVideo to YYVideoService inside Robolectric, starts a session, and feeds native message
 * codes through Env.yyvideoJniProxy. The recorded list holds the bind result followed by the
 * status codes, in the order the main looper delivers them. Once the listener is cleared and the
 * service unbound, a further native message must add nothing.
 */
package com.lorlator.mobile.videosdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.lorlator.mobile.video.env.Env;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** MediaSdkManager's video path, with Robolectric's native stand-in for the video libraries. */
@RunWith(RobolectricTestRunner.class)
public class YYVideoTest {

    @Test
    public void videoBindsAndHandsTheNativeMessagesOnAsStatusCodes() {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: Android would start the service for bindService.
        YYVideoService service = Robolectric.buildService(YYVideoService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, YYVideoService.class), service.onBind(new Intent()));

        YYVideo video = new YYVideo(app);
        video.setCodeRateRange(1000, 1000000);
        video.enableP2pVideo(true);
        // Booleans from the bind listener and integers from the status listener share one list, so
        // its toString checks the order across both.
        final List<Object> seen = new ArrayList<Object>();
        video.setVideoStatusListener(new YYVideo.OnVideoStatusListener() {
            @Override
            public void onVideoStatusChange(int status) {
                seen.add(status);
            }
        });
        video.bind(new YYVideo.OnServiceBoundListener() {
            @Override
            public void onServiceBound(boolean ok) {
                seen.add(ok);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        video.prepare(1001, 2002, 1001, 1003, 12345, new byte[] { 1, 2, 3 });
        video.networkOP(1201, new ArrayList<IPInfo>());
        video.startVideo();
        // What the native side reports: server connected, then P2P connected.
        Env.yyvideoJniProxy().onMsgCallBack(0);
        // Native code 0 must arrive as status 5003 and code 3 as 9000, delivered only after the
        // looper is idled.
        Env.yyvideoJniProxy().onMsgCallBack(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[true, 5003, 9000]", seen.toString());

        video.setVideoStatusListener(null);
        video.pauseCapture();
        video.unbind();
        // With no status listener left, this message is dropped and the list stays at three
        // entries.
        Env.yyvideoJniProxy().onMsgCallBack(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, seen.size());
    }
}
