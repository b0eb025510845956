package com.yy.caishe.framework.view;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yy.caishe.LikeAPP;
import com.yy.caishe.logic.IMManager;
import com.yy.caishe.logic.netroid.Netroid;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * LikeAPP as a device starts it, once per test: the statics of the previous test's start are
 * cleared, and the device has a named Wi-Fi connection, as the analytics agent reads it.
 */
public class TestApp extends LikeAPP {
	@Override
	public void onCreate() {
		ReflectionHelpers.setStaticField(Netroid.class, "mRequestQueue", null);
		IMManager.instance = null;
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		super.onCreate();
	}
}
