/*
 * Starts the in-process HTTP server and fakes the device's IMEI, Android id and an active Wi-Fi
 * network. It then configures the report agent as the app does and fires one report point. The
 * test polls the server's collector until the "otherPage" event arrives and the agent's local
 * store file is gone. Finally it checks the event and its session data against the settings made
 * here.
 */
package com.yy.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.yy.caishe.R;
import com.yy.caishe.common.Report;
import com.yy.sdk.YYAnalyseProxy;
import com.yy.sdk.report.entity.ReportProtoc.DataPackage;
import com.yy.sdk.report.entity.ReportProtoc.Event;
import com.yy.sdk.report.entity.ReportProtoc.KeyValue;
import com.yy.sdk.report.entity.ReportProtoc.SessionMessage;
import com.yy.sdk.report.entity.StrategyEnum;
import com.yy.sdk.report.interf.IAnalyseAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import apiserver.ApiServer;

/** The report agent as MainActivity sets it up, posting to the collector of the API stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ReportAgentTest {

    @Test
    public void anEventIsStoredThenPostedAsTheGzippedDataPackage() throws Exception {
        // Starts once per JVM; a later call in the same run returns at once.
        ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The device's ids, which the agent adds to every session.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        // newInstance takes no type name, so the field behind getTypeName is set by reflection.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);

        // MainActivity.initAnalyseSdk, for a user who is not logged in and has no location.
        IAnalyseAgent pas = YYAnalyseProxy.getPasInstance(0, app);
        pas.setChannel(app.getResources().getString(R.string.channelname));
        pas.setChannelDesc(app.getResources().getString(R.string.channelname));
        pas.setProduct("caishe");
        pas.setExternalSource("FROM_DESKLINK");
        pas.setExternalSourceDesc("FROM_DESKLINK");
        pas.setAppsReportEnable(true);
        pas.setDefaultStrategy(StrategyEnum.STRATEGY_OF_IMMEDITALY);
        // A report point of the app, sent through the same agent.
        Report.otherPage(app);

        SessionMessage posted = null;
        Event event = null;
        File store = new File(app.getFilesDir(), "report_pas.db");
        // At most 200 rounds of 100 ms, about 20 s; after the event is found the loop still runs
        // until report_pas.db is deleted, which the last assertion needs.
        for (int i = 0; i < 200 && (event == null || store.exists()); i++) {
            Thread.sleep(100);
            // Each call returns a copy of everything collected so far, so earlier reports are
            // parsed again every round.
            for (Object report : ApiServer.reports()) {
                // Kept by the collector's own class loader: read back through the wire bytes.
                byte[] bytes = (byte[]) report.getClass().getMethod("toByteArray").invoke(report);
                for (SessionMessage message : DataPackage.parseFrom(bytes).getSessionMessageList()) {
                    for (Event e : message.getEventList()) {
                        // A later match overwrites an earlier one, so the last otherPage event
                        // seen is kept.
                        if (e.getEid().equals("otherPage")) {
                            posted = message;
                            event = e;
                        }
                    }
                }
            }
        }
        assertNotNull("the event reached the collector", event);
        assertEquals("他人页面", event.getEidDesc());
        assertEquals("/event", event.getAct());
        assertEquals(posted.getSessionData().getSessionId(), event.getSessionId());
        // The channel was set from the channelname string resource, whose value the test expects
        // to be yycaishe.
        assertEquals("yycaishe", posted.getSessionData().getCha());
        assertEquals("caishe", posted.getSessionData().getPro());
        assertEquals("FROM_DESKLINK", posted.getSessionData().getRso());
        assertEquals("pas", posted.getSessionData().getDty());
        // OR-ed over every extra key-value pair, so the IMEI counts wherever it sits in the list.
        boolean imei = false;
        for (KeyValue kv : posted.getSessionData().getExtList()) {
            imei |= kv.getKey().equals("imei") && kv.getValue().equals("860000000000001");
        }
        assertTrue(imei);
        // Posted with status 200: the local store is cleared.
        assertFalse(store.exists());
    }
}
