/*
 * Checks RefreshEventManager's delivery rules. An event sent from a worker thread is queued for
 * the main looper rather than delivered at once. Every listener then receives it on the main
 * thread, in the order they were added. A listener may remove itself during delivery without
 * disturbing the others. An event sent from the main thread arrives without idling.
 */
package com.yy.caishe.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.yy.caishe.common.RefreshEventManager.RefreshEventListener;
import com.yy.caishe.common.RefreshEventManager.RefreshType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefreshEventManagerTest {

    @Test
    public void anEventFromAnotherThreadReachesEveryListenerOnTheMainThread() throws Exception {
        final List<String> told = new ArrayList<String>();
        RefreshEventManager.addRefreshListener(new RefreshEventListener() {
            @Override
            public void onRefreshed(RefreshType refreshType, Object object) {
                told.add("once " + refreshType + " " + (Looper.myLooper() == Looper.getMainLooper()));
                // Removes itself while being notified, so the later LOGIN reaches only the second
                // listener.
                RefreshEventManager.removeRefreshListener(this);
            }
        });
        RefreshEventManager.addRefreshListener(new RefreshEventListener() {
            @Override
            public void onRefreshed(RefreshType refreshType, Object object) {
                told.add("always " + refreshType + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        });

        Thread network = new Thread() {
            @Override
            public void run() {
                RefreshEventManager.notifyRefreshEvent(RefreshType.LOGOUT, null);
            }
        };
        network.start();
        network.join();
        // After join nothing has run yet: the worker's event is still waiting in the main looper's
        // queue.
        assertTrue(told.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // The test runs on the main thread, so this event is delivered straight away.
        RefreshEventManager.notifyRefreshEvent(RefreshType.LOGIN, null);
        assertEquals("[once LOGOUT true, always LOGOUT true, always LOGIN true]", told.toString());
    }
}
