/*
 * Static entry point of the SDK: it reports the SDK version, hands out one shared client, logs
 * manifest entries the host app lacks, registers two connectivity receivers, and defines enums
 * that turn raw integer codes into constants. Both version getters start from built-in constants
 * and, once per process, look for a build-info class by reflection whose public static final
 * fields may override them. All mutable statics are read and written only inside synchronized
 * static methods, so they share the class lock. initNetworkReceiver and deinitNetworkReceiver form
 * a pair around one flag, and each enum's lookup falls back to a fixed constant for unmatched
 * codes.
 */
package com.yy.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.yy.sdk.service.YYReceiver;
import com.yy.sdk.util.NetworkReceiver;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class YYMobileSDK {
    /**
     * Both version constants are the defaults returned when the build-info class or its matching
     * field is absent, or its value is unusable.
     */
    public static final int    VERSION_CODE              = 16912896;
    public static final String VERSION                   = "v1.2.18.0";
    /**
     * These keys are compile-time constant Strings, so code compiled against them embeds the
     * literal and keeps the old value until it is recompiled.
     */
    public static final String BROADCAST_KEY_MESSAGE_ID    = "message_id";
    public static final String BROADCAST_KEY_CALL_ID    = "call_id";
    public static final String BROADCAST_KEY_USER_ID   = "user_id";
    public static final String BROADCAST_KEY_MESSAGE_RES   = "message_res";
    public static final String BROADCAST_KEY_MESSAGE_VALUE = "message_value";
    
    /**
     * Null means the name has not been resolved yet; after the first call it is never null again.
     */
    private static String sVersionName = null;
    /**
     * Zero means the code has not been resolved yet; a resolved value of 0 leaves it at 0, so the
     * lookup runs again on the next call.
     */
    private static int sVersionCode = 0;
    
    public static synchronized String getVersionName() {
        if(sVersionName != null) return sVersionName;
        
        // The default is stored before the lookup so that a failed or empty lookup still caches
        // VERSION and later calls return at once.
        sVersionName = VERSION;
        final String cls = "com.lorlator.mobile.util.YYMobileSDKBuildInfo";                
        try {
            Class<?> klass = Class.forName(cls);
            for (Field f : klass.getDeclaredFields()) {
                // A field is used only if it is static, final and public, which lets f.get(null)
                // read it without an instance or setAccessible.
                if ((f.getModifiers() & Modifier.STATIC) != Modifier.STATIC) continue;
                if ((f.getModifiers() & Modifier.FINAL) != Modifier.FINAL) continue;
                if ((f.getModifiers() & Modifier.PUBLIC) != Modifier.PUBLIC) continue;
                if (!f.getName().equals("versionName")) continue;
                Object v = f.get(null);
                // An empty or null field value keeps the default; the loop still logs and stops at
                // this first matching field.
                if(v != null && !TextUtils.isEmpty(v.toString())) {
                    sVersionName = v.toString();
                }
                Log.v("YYMobileSDK", cls + "." + f.getName() + " = " + sVersionName);
                break;
            }
        } catch (Exception e) {
            // A missing class lands here as well, and the cached default is returned.
            e.printStackTrace();
            Log.e("YYMobileSDK", cls + " not exists.");
        }
        
        return sVersionName;
    }
    
    public static synchronized int getVersionCode() {
        if(sVersionCode != 0) return sVersionCode;
        
        // The same default-first caching applies, so only one successful lookup is ever done
        // unless the result is 0.
        sVersionCode = VERSION_CODE;
        final String cls = "com.lorlator.mobile.util.YYMobileSDKBuildInfo";                
        try {
            Class<?> klass = Class.forName(cls);
            for (Field f : klass.getDeclaredFields()) {
                if ((f.getModifiers() & Modifier.STATIC) != Modifier.STATIC) continue;
                if ((f.getModifiers() & Modifier.FINAL) != Modifier.FINAL) continue;
                if ((f.getModifiers() & Modifier.PUBLIC) != Modifier.PUBLIC) continue;
                if (!f.getName().equals("versionCode")) continue;
                Object v = f.get(null);
                if(v != null && !TextUtils.isEmpty(v.toString())) {
                    try {
                        // A value that does not parse, such as "1.2", is caught here and
                        // VERSION_CODE stays in place.
                        sVersionCode = Integer.parseInt(v.toString());
                        Log.v("YYMobileSDK", cls + "." + f.getName() + " = " + sVersionCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("YYMobileSDK", cls + " not exists.");
        }
        
        return sVersionCode;
    }
    
    /**
     * Created lazily by getSDKClient and guarded by the class lock.
     */
    private static YYMobileClient sInstance  = null;

    /**
     * Only the Context from the first call is used; later callers get the same instance whatever
     * Context they pass.
     */
    public static synchronized YYMobileClient getSDKClient(Context ctx) {
        if (sInstance == null) {
            sInstance = new YYMobileClientImpl(ctx);
        }

        return sInstance;
    }

    private static final String TAG = YYMobileSDK.class.getSimpleName();

    /**
     * Permissions are split into groups only so the log shows a heading per group; a missing one
     * is logged and nothing is thrown.
     */
    private static final String[] PERMISSIONS_AUDIO = {
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.RECORD_AUDIO",
            "android.permission.MODIFY_AUDIO_SETTINGS" };

    private static final String[] PERMISSIONS_VIDEO = {
            "android.permission.CAMERA" };

    private static final String[] PERMISSIONS_BACKGROUND = {
            "android.permission.WAKE_LOCK" };

    /**
     * Entries are compared by exact fully qualified class name against the manifest's declared
     * components.
     */
    private static final String[] SERVICES_REQUIRED = {
            "com.yy.sdk.service.LorlaTorService",
            "com.lorlator.mobile.mediasdk.YYMediaService",
            "com.lorlator.mobile.videosdk.YYVideoService"
    };

    private static final String[] RECEIVERS_REQUIRED = {
            "com.yy.sdk.util.NetworkReceiver",
            "com.yy.sdk.service.YYReceiver"
    };

    /**
     * Purely diagnostic: it writes log lines for each missing item and changes no state, so it can
     * be called at any time.
     */
    public static void checkManifest(Context ctx) {
        Log.i(TAG, "=== checking audio permissions ===");
        for (String p : PERMISSIONS_AUDIO) {
            // checkCallingOrSelfPermission also counts permissions held by a caller in an IPC
            // call, not only by this app.
            if (ctx.checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "missing permission:" + p);
            }
        }

        Log.i(TAG, "=== checking video permissions ===");
        for (String p : PERMISSIONS_VIDEO) {
            if (ctx.checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "missing permission:" + p);
            }
        }

        Log.i(TAG, "=== checking background permissions ===");
        for (String p : PERMISSIONS_BACKGROUND) {
            if (ctx.checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "missing permission:" + p);
            }
        }

        Log.i(TAG, "=== checking declared services ===");
        PackageManager pm = ctx.getPackageManager();
        try {
            // GET_SERVICES is needed for PackageInfo.services to be filled; the receiver check
            // below makes its own call with GET_RECEIVERS for the same reason.
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SERVICES);
            for (String svc : SERVICES_REQUIRED) {
                boolean found = false;
                // services is null when the manifest declares none
                if (pi.services != null) {
                    for (ServiceInfo si : pi.services) {
                        // The loop keeps scanning after a match; found only turns true, so the
                        // result is the same either way.
                        if (si.name.equals(svc)) {
                            found = true;
                        }
                    }
                }

                if (! found) {
                    Log.e(TAG, "missing service:" + svc);
                }
            }
        } catch (NameNotFoundException e1) {
            Log.e(TAG, "get package info for services failed", e1);
        }

        Log.i(TAG, "=== checking declared receivers ===");
        try {
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_RECEIVERS);
            for (String receiver : RECEIVERS_REQUIRED) {
                boolean found = false;
                // receivers is null when the manifest declares none
                if (pi.receivers != null) {
                    for (ActivityInfo ai : pi.receivers) {
                        if (ai.name.equals(receiver)) {
                            found = true;
                        }
                    }
                }

                if (! found) {
                    Log.e(TAG, "missing receiver:" + receiver);
                }
            }
        } catch (NameNotFoundException e1) {
            Log.e(TAG, "get package info for receivers failed", e1);
        }
    }

    /**
     * The flag stops a second registration; the two references are what deinitNetworkReceiver
     * passes to unregisterReceiver.
     */
    private static boolean                       sNetReceiverInited = false;
    private static BroadcastReceiver             sNetReceiverYY     = null;
    private static BroadcastReceiver             sNetReceiverCall   = null;

    /**
     * Registers a new YYReceiver and NetworkReceiver for CONNECTIVITY_ACTION on the given context;
     * deinitNetworkReceiver unregisters through the context it is handed, so callers pair the two
     * with the same context.
     */
    public static synchronized void initNetworkReceiver(Context appCtx) {
        if (! sNetReceiverInited) {
            IntentFilter fi = new IntentFilter();
            fi.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            // Fresh instances are built on each real registration, since the old ones were dropped
            // by deinitNetworkReceiver.
            sNetReceiverYY = new YYReceiver();
            sNetReceiverCall = new NetworkReceiver();

            // Both receivers share one filter, so each connectivity broadcast reaches both of
            // them.
            appCtx.registerReceiver(sNetReceiverYY, fi);
            appCtx.registerReceiver(sNetReceiverCall, fi);
            Log.i("yymobile", "network receivers registered.");
        }

        // Set after registering, outside the branch, so repeated calls leave it true without
        // registering again.
        sNetReceiverInited = true;
    }

    /**
     * Calling this without a prior initNetworkReceiver does nothing but set the flag to false.
     */
    public static synchronized void deinitNetworkReceiver(Context appCtx) {
        if (sNetReceiverInited) {
            if (sNetReceiverYY != null) {
                // References are nulled after unregistering so a second pass cannot unregister the
                // same receiver twice.
                appCtx.unregisterReceiver(sNetReceiverYY);
                sNetReceiverYY = null;
            }

            if (sNetReceiverCall != null) {
                appCtx.unregisterReceiver(sNetReceiverCall);
                sNetReceiverCall = null;
            }

            Log.i("yymobile", "network receivers un-registered.");
        }

        sNetReceiverInited = false;
    }


    /**
     * Each constant carries an explicit int code, and fromInt scans values() for it.
     */
    public static enum UserState {
        USER_UN_REGISTERED(0), USER_OFFLINE(1), USER_ACCESSIBLE(2);

        private int mVal;

        private UserState(int val) {
            mVal = val;
        }

        public int intValue() {
            return mVal;
        }

        /**
         * An unmatched code returns USER_UN_REGISTERED, so fromInt(7) reads as an unregistered
         * user.
         */
        public static UserState fromInt(int val) {
            for (UserState st : values()) {
                if (st.intValue() == val) {
                    return st;
                }
            }
            return USER_UN_REGISTERED;
        }
    }

    /**
     * Codes 0 to 4 map one to one onto the constants in declaration order.
     */
    public static enum TrasmitMessageRes {
        E_RES_SUC(0), E_RES_SERVER_USER_OFFLINE(1), E_RES_SERVER_USER_NO_REGISTER(2), E_RES_SERVER_QUERY_TIMEOUT(
                3), E_RES_CLIENT_SEND_TIMEOUT(4);

        private int mVal;

        private TrasmitMessageRes(int val) {
            mVal = val;
        }

        public int intValue() {
            return mVal;
        }

        public static TrasmitMessageRes fromInt(int val) {
            for (TrasmitMessageRes st : values()) {
                if (st.intValue() == val) {
                    return st;
                }
            }
            // An unmatched code returns E_RES_SUC, so fromInt(9) is reported as success.
            return E_RES_SUC;
        }
    }

    /**
     * Unlike the other enums these constants carry no code; the mapping lives in the static map
     * below.
     */
    public static enum ClientError {
        E_APP_VERIFY_FAIL, E_USER_VERIFY_FAIL, E_APP_BLACKLIST, E_USER_BLACKLIST, E_NETWORK_UNAVAILABLE, E_SERVER_CONNECT_FAIL, E_UNKNOWN;

        /**
         * A SparseArray keyed by int; append out of key order still works because SparseArray
         * falls back to an ordered insert.
         */
        private static SparseArray<ClientError> yyErrorToClientErroMap = new SparseArray<ClientError>();

        static {
            // Several codes can map to one constant, as 2, 10, 11 and 13 all do to
            // E_SERVER_CONNECT_FAIL.
            yyErrorToClientErroMap.append(21, E_APP_VERIFY_FAIL);
            yyErrorToClientErroMap.append(23, E_USER_VERIFY_FAIL);
            yyErrorToClientErroMap.append(24, E_APP_BLACKLIST);
            yyErrorToClientErroMap.append(25, E_USER_BLACKLIST);
            yyErrorToClientErroMap.append(1, E_NETWORK_UNAVAILABLE);
            yyErrorToClientErroMap.append(2, E_SERVER_CONNECT_FAIL);
            yyErrorToClientErroMap.append(10, E_SERVER_CONNECT_FAIL);
            yyErrorToClientErroMap.append(11, E_SERVER_CONNECT_FAIL);
            yyErrorToClientErroMap.append(13, E_SERVER_CONNECT_FAIL);
        }

        /**
         * A code not in the map, such as 22, yields E_UNKNOWN, so this never returns null.
         */
        public static ClientError fromYYError(int yyErrcode) {
            ClientError ret = yyErrorToClientErroMap.get(yyErrcode);
            if (ret == null) {
                ret = E_UNKNOWN;
            }

            return ret;
        }
    }

    public static enum MSG_DIRECTION {
        MSG_DIR_OUTBOUND(0), MSG_DIR_INBOUND(1), MSG_DIR_UNKNOWN(2);

        private int mVal;

        private MSG_DIRECTION(int val) {
            mVal = val;
        }

        public int intValue() {
            return mVal;
        }

        /**
         * An unmatched code returns MSG_DIR_UNKNOWN, the same constant as code 2.
         */
        public static MSG_DIRECTION fromInt(int val) {
            for (MSG_DIRECTION st : values()) {
                if (st.intValue() == val) {
                    return st;
                }
            }
            return MSG_DIR_UNKNOWN;
        }
    }

    public static enum MSG_FAILED_REASON {
        /**
         * Negative values are failures, zero and positive values are delivery outcomes.
         */
        MSG_OTHER(-255), MSG_INVALID_RECEIVER(-9), MSG_SEND_TO_MYSELF(-8), MSG_SEND_EMPTY_ONE(
                -7), MSG_SEND_NO_PEER_INFO(-6), MSG_REJECT_NOT_FRIEND(-5), MSG_REJECT_BLACKLIST(
                -4), MSG_TIMEOUT(-3), MSG_NETWORK_DOWN(-2), MSG_SERVER_DISCONNECT(-1), MSG_DONE(
                0), MSG_DONE_OFFLINE(1), MSG_SEND_OK(2), MSG_DONE_SERVER_RECEIVED(3), MSG_DONE_PEER_RECEIVED(4);

        /**
         * Stored as long, so callers convert with longValue and fromLong rather than int methods.
         */
        private long mVal;

        private MSG_FAILED_REASON(long value) {
            mVal = value;
        }

        public long longValue() {
            return mVal;
        }

        /**
         * Linear scan over the constants; an unmatched value such as -10 returns MSG_OTHER, the
         * same result as -255.
         */
        public static MSG_FAILED_REASON fromLong(long val) {
            for (MSG_FAILED_REASON st : values()) {
                if (st.longValue() == val) {
                    return st;
                }
            }
            return MSG_OTHER;
        }
    }
    
    /**
     * Codes are 0, 1, 2 and 4, and intValue is the only conversion; there is no reverse lookup.
     */
    public static enum AuthType {
        TYPE_YYUID      (0),
        TYPE_OAUTH      (1),
        TYPE_PASSWD     (2),
        TYPE_USERNAME   (4);

        private int mVal;

        private AuthType(int val) {
        	mVal = val;
        }

        public int intValue() {
            return mVal;
        }
    };
    
    /**
     * Carries no explicit code, so any numeric form would have to come from ordinal(), which
     * changes if constants are reordered.
     */
    public static enum EnvironmentType {
    	TYPE_TEST, 
    	TYPE_PUSHLISHED;
    }
}
