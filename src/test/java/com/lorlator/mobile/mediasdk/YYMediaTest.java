/*
 * Walks YYMedia through a full audio session against YYMediaService inside Robolectric, with no
 * native media library present. The test creates the service and registers its binder by hand.
 * bind reports through its listener once the main looper has been idled. Then prepare, the server
 * list, the voice settings, connect, disconnect and release are called in order. After release the
 * service must no longer report OK.
 */
package com.lorlator.mobile.mediasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The audio call path of MediaSdkManager, with Robolectric's native stand-in for the media libraries. */
@RunWith(RobolectricTestRunner.class)
public class YYMediaTest {

    @Test
    public void mediaIsCreatedBoundPreparedAndConnectedWithoutTheNativeLibraries() {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: Android would start the service for bindService.
        YYMediaService service = Robolectric.buildService(YYMediaService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, YYMediaService.class), service.onBind(new Intent()));

        YYMedia media = new YYMedia(app);
        final int[] bound = new int[1];
        media.bind(new YYMedia.OnMediaServiceBoundListener() {
            @Override
            public void onMediaServiceBound() {
                bound[0]++;
            }
        });
        // The bound listener has run only after this idle, and exactly once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, bound[0]);
        assertTrue(media.IsServiceOK());

        IPInfo ms = new IPInfo();
        ms.setIP(0x0100007F);
        // The server list has a single entry with one TCP port and one UDP port, handed over below
        // through networkOP.
        ms.setTcpPorts(new ArrayList<Integer>(Arrays.asList(8000)));
        ms.setUdpPorts(new ArrayList<Integer>(Arrays.asList(8001)));
        List<IPInfo> list = new ArrayList<IPInfo>();
        list.add(ms);
        media.setMediaReadyListener(new YYMedia.OnMediaConnectionStatusListener() {
            @Override
            public void onMediaConnectionStatusChange(int status) {
            }
        });
        media.prepare(1001, 2002, 2002, new byte[] { 1, 2, 3 }, 12345, 220090707);
        media.networkOP(YYMedia.OP_RESET_SERVER_LIST, list);
        media.setVadConfig(1200, 400);
        media.enableAGC(true, 255);
        media.connect();
        media.disconnect();
        media.release();
        // Release must leave the media without a usable service.
        assertTrue(!media.IsServiceOK());
    }
}
