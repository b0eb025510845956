package com.yy.caishe;

import com.yy.caishe.common.db.DBHelper;
import com.yy.caishe.logic.IMManager;
import com.yy.caishe.logic.netroid.Netroid;
import com.yy.caishe.start.Host;

import org.robolectric.util.ReflectionHelpers;

/**
 * LikeAPP on the host that Host prepares. Robolectric creates the application again for every
 * test of a class, in one JVM where the statics the last start set are still there (a device
 * starts it once per process), so they are cleared first.
 */
public class TestLikeAPP extends LikeAPP {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(Netroid.class, "mRequestQueue", null);
        IMManager.instance = null;
        ReflectionHelpers.setStaticField(DBHelper.class, "sSingleton", null);
        try {
            Host.prepare(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
