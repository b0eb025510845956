/*
 * Static accessors for login configuration held by the remote IConfig service: app id, uid, user
 * name, cookie and cookie validity. Each method looks up YYGlobals.config() anew and returns a
 * fixed default when it is null or the binder call throws.
 */
package com.yy.sdk.outlet;

import android.os.RemoteException;

import com.yy.sdk.config.IConfig;

public class ConfigLet {

    public static int appId() {
        // 0 is both the fallback and a value the service could return, so callers cannot tell a
        // failed lookup from a real id of 0; myUid has the same ambiguity.
        int result = 0;
        IConfig config = YYGlobals.config();
        if (config != null) {
            try {
                result = config.appId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static int myUid() {
        int result = 0;
        IConfig config = YYGlobals.config();
        if (config != null) {
            try {
                result = config.uid();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String loginedUserName() {
        String result = null;
        IConfig config = YYGlobals.config();
        if (config != null) {
            try {
                result = config.name();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static byte[] myCookie() {
        // Stays null when the service is absent or the call throws, so callers must null-check
        // before using the bytes.
        byte[] result = null;
        IConfig config = YYGlobals.config();
        if (config != null) {
            try {
                result = config.cookie();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean isCookieValid() {
        // An unreachable config service also yields false, so it looks the same to callers as an
        // invalid cookie.
        boolean result = false;
        IConfig config = YYGlobals.config();
        if (config != null) {
            try {
                result = config.isCookieValid();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
