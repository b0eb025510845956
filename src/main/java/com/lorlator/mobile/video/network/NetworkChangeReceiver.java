/*
 * Receives connectivity broadcasts and fans out a boolean network-available flag to registered
 * INetworkStateListener objects. Listeners are held through weak references, so a listener dropped
 * elsewhere can be collected without being removed first. Add, remove and notify each lock the
 * listener list, and release empties it.
 */
package com.lorlator.mobile.video.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lorlator.mobile.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * <b>网络状态变化监听者</b>
 * </p>
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
	private static final String TAG = "yy-audio";
	private List<WeakReference<INetworkStateListener>> mListeners = new ArrayList<WeakReference<INetworkStateListener>>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without EXTRA_NO_CONNECTIVITY counts as available, because the default false
		// is negated.
		boolean networkAvailable = !intent.getBooleanExtra(
				ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		notifyChanged(networkAvailable);
	}

	public void release() {
		if (mListeners != null) {
			for (WeakReference<INetworkStateListener> b : mListeners) {
				b.clear();
			}
			mListeners.clear();
		}
	}

	/**
	 * 添加对网络状态的监听。
	 * 
	 * @param l
	 *            网络监听器
	 */
	public void addNetworkStateListener(INetworkStateListener l) {
		synchronized (mListeners) {
			if (l == null)
				return;
			if (mListeners == null)
				return;
			// Duplicates are skipped by equals() against live referents; entries whose referent
			// was collected return null and never match.
			for (WeakReference<INetworkStateListener> b : mListeners) {
				INetworkStateListener v = b.get();
				if (l.equals(v)) {
					return;
				}
			}
			WeakReference<INetworkStateListener> b = new WeakReference<INetworkStateListener>(
					l);
			mListeners.add(b);
		}
	}

	/**
	 * 删除对网络状态监听。
	 * 
	 * @param l
	 *            网络监听器
	 */
	public void removeNetworkStateListener(INetworkStateListener l) {
		synchronized (mListeners) {
			if (l == null)
				return;
			if (mListeners == null)
				return;
			Iterator<WeakReference<INetworkStateListener>> iterator = mListeners
					.iterator();
			while (iterator.hasNext()) {
				WeakReference<INetworkStateListener> b = iterator.next();
				INetworkStateListener v = b.get();
				// Only the first matching entry is removed; entries whose referents were collected
				// stay in the list.
				if (l.equals(v)) {
					b.clear();
					iterator.remove();
					return;
				}
			}
		}
	}

	/**
	 * 用对象-监听的方式，循环通知网络
	 * 
	 * @param available
	 *            :表示网络是否可用。
	 */
	private void notifyChanged(boolean available) {
		Log.w(TAG, "[network-change-receiver]set notifyChanged available="
				+ available);
		synchronized (mListeners) {
			for (WeakReference<INetworkStateListener> b : mListeners) {
				INetworkStateListener l = b.get();
				// Collected listeners leave null referents, which are skipped rather than pruned;
				// callbacks run on the thread that called onReceive, with the list lock held.
				if (l != null) {
					l.onNetworkStateChanged(available);
				}
			}
		}
	}
}
