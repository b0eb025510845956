/*
 * Holds four shared timeout values that other code reads straight from these public static fields.
 * reset(Context) asks Utils.getMyNetworkType for the current network type and overwrites all four
 * fields at once with one of three presets, logging which preset it picked.
 */
package com.yy.sdk.outlet;

import android.content.Context;

import com.yy.sdk.util.Log;
import com.yy.sdk.util.Utils;

public class SDKTimeouts {
    /**
     * Mutable on purpose; these starting values match the set2G preset, so they apply until reset
     * is first called.
     */
    public static int TCP_CONN_TIMEOUT = 20000;
    public static int IP_READ_TIMEOUT = 15000;
    public static int ICON_REQ_TIMEOUT = 20000;
    public static int FILE_REQ_TIMEOUT = 20000;

    private static void set2G() {
        Log.v("lorlator-svc", "YYConstants.set2G");

        TCP_CONN_TIMEOUT = 20000;
        IP_READ_TIMEOUT = 15000;
        ICON_REQ_TIMEOUT = 20000;
        FILE_REQ_TIMEOUT = 20000;
    }

    private static void set3G() {
        Log.v("lorlator-svc", "YYConstants.set3G");

        TCP_CONN_TIMEOUT = 10000;
        IP_READ_TIMEOUT = 12000;
        ICON_REQ_TIMEOUT = 18000;
        FILE_REQ_TIMEOUT = 18000;
    }

    private static void setWiFi() {
        Log.v("lorlator-svc", "YYConstants.setWiFi");

        TCP_CONN_TIMEOUT = 8000;
        IP_READ_TIMEOUT = 10000;
        ICON_REQ_TIMEOUT = 15000;
        FILE_REQ_TIMEOUT = 15000;
    }

    /**
     * Network type 2 selects set2G and 3 selects set3G; every other value, unknown ones included,
     * falls through to setWiFi, the preset with the shortest values.
     */
    public static void reset(Context context) {
        int networkType = Utils.getMyNetworkType(context);
        if (networkType == 2)
            set2G();

        else if (networkType == 3)
            set3G();
        else
            setWiFi();
    }
}
