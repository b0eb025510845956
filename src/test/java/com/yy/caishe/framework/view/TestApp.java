package com.yy.caishe.framework.view;

import com.yy.caishe.LikeAPP;
import com.yy.caishe.logic.netroid.Netroid;

import java.lang.reflect.Field;

/**
 * LikeAPP for tests that run several in one Robolectric sandbox: Netroid keeps its queue in a
 * static, and init refuses a second one, so the previous test's queue is dropped first.
 */
public class TestApp extends LikeAPP {
	@Override
	public void onCreate() {
		try {
			Field queue = Netroid.class.getDeclaredField("mRequestQueue");
			queue.setAccessible(true);
			queue.set(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
