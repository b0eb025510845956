/*
 * Runs the app up to the message tab and checks the analytics traffic that reaches ApiServer. The
 * collector must hold two page events and a heartbeat from a session whose pro value is caishe,
 * and exactly one install ping must be recorded with the expected query. Both conditions are
 * polled with Ui.waitUntil before the final count.
 */
package com.yy.caishe.jobs;

import static org.junit.Assert.assertEquals;

import apiserver.ApiServer;
import com.yy.caishe.MainActivity;
import com.yy.caishe.R;
import com.yy.sdk.report.entity.ReportProtoc.DataPackage;
import com.yy.sdk.report.entity.ReportProtoc.Event;
import com.yy.sdk.report.entity.ReportProtoc.SessionMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/**
 * The analytics agent the main screen starts posts its events to the collector, and its
 * install statistics ping reaches the server. The push start (MainActivity.onCreate, before the
 * agent's first resume) has a stand-in that records nothing: the events of the resume after it
 * show that the start went on past it.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {

    @Test
    public void theAgentsEventsAndThePingReachTheServer() throws Exception {
        MainActivity main = Ui.startApp();
        Ui.click(main, R.id.tab_message);
        Ui.waitUntil("the start's events at the collector", new Ui.Condition() {
            @Override
            public boolean holds() {
                Set<String> eids = eventIds();
                return eids.contains("main/faxian") && eids.contains("main/xiaoxi") && eids.contains("heartbeat");
            }
        });
        Ui.waitUntil("the install ping", new Ui.Condition() {
            @Override
            public boolean holds() {
                return ApiServer.pings().toString().contains(
                        "sdk/install.do?token=YOUR_TOKEN&imei=860000000000001&androidid=a1b2c3d4e5f6&mac=");
            }
        });
        // Checked after both waits, so a second install ping sent in the meantime fails the test.
        assertEquals(1, ApiServer.pings().size());
    }

    /** The ids of the events the collector holds, of a session from the main screen's setup. */
    private static Set<String> eventIds() {
        // Reports are parsed again from their bytes with this test's DataPackage class, and the
        // event ids are collected into a set, so repeats count once.
        Set<String> eids = new HashSet<String>();
        try {
            for (Object report : ApiServer.reports()) {
                // kept by the collector's own class loader: read back through the wire bytes
                byte[] bytes = (byte[]) report.getClass().getMethod("toByteArray").invoke(report);
                for (SessionMessage message : DataPackage.parseFrom(bytes).getSessionMessageList()) {
                    // Sessions with any other pro value are skipped.
                    if (message.getSessionData().getPro().equals("caishe")) {
                        for (Event e : message.getEventList()) {
                            eids.add(e.getEid());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any reflection or parse failure becomes an AssertionError carrying the cause.
            throw new AssertionError(e);
        }
        return eids;
    }
}
