/*
 * Receives connectivity broadcasts and forwards the new availability to registered listeners on
 * the handler's thread. Listeners are held through weak references in a shared static list, so one
 * no longer strongly referenced elsewhere stops being called without being removed; adding ignores
 * duplicates, and after release the list is null and every static method returns at once, with no
 * way to register again.
 */
package com.yy.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NetworkReceiver extends BroadcastReceiver {
    private static final String TAG = "lorlator-svc";
    
    private static List<WeakReference<NetworkStateListener>> mListeners = new ArrayList<WeakReference<NetworkStateListener>>();
    
    /**
     * new Handler() binds to the looper of the thread that loads this class, so callbacks run
     * there; loading it on a thread without a looper throws.
     */
    private static Handler mUIHandler = new Handler();
    
    public static interface NetworkStateListener {
        public void onNetworkStateChanged(boolean available);
    }
    
    @Override
    public void onReceive(Context context, Intent data) {
        boolean noConnectivity = false;
        boolean hasConnectivity = false;
        try {
            // The extra is true only when no network is left; a missing extra reads as false, so
            // connectivity is reported by default.
            noConnectivity = data.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        } catch (Exception e) {
            Log.i(TAG, "Exception thrown when get ConnectivityManager.EXTRA_NO_CONNECTIVITY. " + e.getMessage());
        }
        hasConnectivity = !noConnectivity;
        Log.d(TAG, "network change, has connectivity ->" + hasConnectivity);
        notifyChanged(hasConnectivity);
    }

    public static void release() {
        if (mListeners != null) {
            for (WeakReference<NetworkStateListener> wrefListener : mListeners) {
                wrefListener.clear();
            }
            mListeners.clear();
            mListeners = null;
        }
    }
    
    public static void addNetworkStateListener(NetworkStateListener listener) {
        if (mListeners == null) {
            return;
        }
        synchronized (mListeners) {
            if (null == listener || null == mListeners) {
                return;
            }

            for (WeakReference<NetworkStateListener> wrefTemp : mListeners) {
                NetworkStateListener tempListener = wrefTemp.get();

                // A cleared reference yields null, which equals never matches, so dead entries are
                // passed over.
                if (listener.equals(tempListener)) {
                    return;
                }
            }
            WeakReference<NetworkStateListener> mListener = new WeakReference<NetworkStateListener>(listener);
            mListeners.add(mListener);
        }
    }
    
    public static void removeNetworkStateListener(NetworkStateListener listener) {
        if (mListeners == null) {
            return;
        }
        synchronized (mListeners) {
            if (null == listener || null == mListeners) {
                return;
            }

            for (WeakReference<NetworkStateListener> mWrefListener : mListeners) {
                NetworkStateListener tempListener = mWrefListener.get();

                if (listener.equals(tempListener)) {
                    mWrefListener.clear();
                    // Returning right after remove keeps the for-each iterator from advancing over
                    // the modified list.
                    mListeners.remove(mWrefListener);
                    return;
                }
            }
        }
    }
    
    private static void notifyChanged(final boolean available) {
        if (mListeners == null) {
            return;
        }
        synchronized(mListeners) {
            for (WeakReference<NetworkStateListener> wrefTempListener : mListeners) {
                final NetworkStateListener listener = wrefTempListener.get();
                // Dead references are skipped; each live listener gets its own posted Runnable, so
                // callbacks run later and outside this lock.
                if (listener != null) {
                    mUIHandler.post(new Runnable() {
                        public void run() {
                            listener.onNetworkStateChanged(available);
                        }
                    });
                }
            }
        }
    }
}
