/*
 * Fans events out to a static listener list: notifyRefreshEvent moves the call onto the main
 * looper when needed, and dispatch copies the list under its lock and then calls each listener
 * outside that lock.
 */
package com.yy.caishe.common;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide refresh events. Listeners are told on the main thread, in the order they registered.
 */
public class RefreshEventManager {

	public enum RefreshType {
		LOGIN, LOGOUT, SHOW_IM_RED_DOT, QUERY_USERSTATE, PUBLISH_TOPIC, CHANGE_PERSONAL
	}

	public interface RefreshEventListener {
		public void onRefreshed(RefreshType refreshType, Object object);
	}

	private static final List<RefreshEventListener> mListeners = new ArrayList<RefreshEventListener>();

	/**
	 * A null or already registered listener is ignored, so a listener registered twice is still
	 * called once per event.
	 */
	public static void addRefreshListener(RefreshEventListener listener) {
		synchronized (mListeners) {
			if (listener != null && !mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	public static void removeRefreshListener(RefreshEventListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	/**
	 * On the main thread the listeners run before this returns; from any other thread a new
	 * Handler posts the dispatch, so it runs later and this returns at once.
	 */
	public static void notifyRefreshEvent(final RefreshType refreshType, final Object object) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dispatch(refreshType, object);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					dispatch(refreshType, object);
				}
			});
		}
	}

	private static void dispatch(RefreshType refreshType, Object object) {
		List<RefreshEventListener> listeners;
		synchronized (mListeners) {
			// A copy, so a listener may unregister itself while being told.
			listeners = new ArrayList<RefreshEventListener>(mListeners);
		}
		for (RefreshEventListener listener : listeners) {
			listener.onRefreshed(refreshType, object);
		}
	}
}
