package com.yy.caishe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.yy.caishe.logic.IMManager;
import com.yy.caishe.logic.netroid.Netroid;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * LikeAPP on a device that has its ids and a Wi-Fi connection, as the analytics agent reads them.
 * Robolectric creates the application again for every test in the same JVM, where the statics the
 * last start set are still there (a device starts it once per process), so they are cleared
 * first.
 */
public class TestLikeAPP extends LikeAPP {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(Netroid.class, "mRequestQueue", null);
        IMManager.instance = null;
        shadowOf((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        super.onCreate();
    }
}
