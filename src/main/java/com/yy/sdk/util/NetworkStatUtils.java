/*
 * Answers whether the device has a usable network by querying ConnectivityManager. isWifiAvailable
 * needs wifi fully connected, while isNetworkAvailable also accepts the connecting state and
 * checks mobile, wifi and the active network, returning true if any of them qualifies;
 * checkNetworkStatOrToast only forwards to it.
 */
package com.yy.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatUtils {

    public static boolean isWifiAvailable(Context ctx) {
        boolean ret = false;

        ConnectivityManager mConnMgr = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnMgr != null) {
            NetworkInfo wifiInfo = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Only CONNECTED counts; CONNECTING, or a null info on a device without wifi, gives
            // false.
            ret = wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;
        }

        return ret;
    }

    /**
     * Network is available, or not.
     * 
     * @param ctx context
     * @return Network is available, or not.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        boolean ret = false;
        ConnectivityManager mConnMgr = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != mConnMgr) {
            NetworkInfo mobNetInfo = mConnMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = mConnMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo netInfo = null;
            try {
                // A failure here is logged and leaves netInfo null, so the result then rests on
                // the mobile and wifi checks alone.
                netInfo = mConnMgr.getActiveNetworkInfo();
            } catch (Exception e) {
                com.lorlator.mobile.util.Log.i("yy-network", "Exception thrown when getActiveNetworkInfo. " + e.getMessage());
            }
            // A phone whose wifi is still connecting, with no mobile data, returns true here but
            // false from isWifiAvailable.
            ret = ((null != mobNetInfo && mobNetInfo.isConnectedOrConnecting())
                    || (null != wifiNetInfo && wifiNetInfo
                            .isConnectedOrConnecting()) || (null != netInfo && netInfo
                    .isConnectedOrConnecting()));
        }
        return ret;
    }

    /**
     * Check network status.
     * 
     * @param ctx context
     * @return Network is available, or not.
     */
    public static boolean checkNetworkStatOrToast(Context ctx) {
        boolean isAvailable = isNetworkAvailable(ctx);
        return isAvailable;
    }

    /**
     * Do not use this constructor as static method use. Constructor disabled
     */
    private NetworkStatUtils() {
    }
}
