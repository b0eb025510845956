/*
 * Reads the SDK version name and version code by reflection from a build-info class, and derives a
 * build tag from them. Each result is cached in a static field on first use. All three getters are
 * static synchronized, so they share one class lock, and getVersionTag can call getVersionName
 * while holding it. A default is cached before each lookup, so a missing class or field fixes the
 * defaults for the rest of the process. Of these methods, only getVersionTag clears DEBUG, and it
 * does so only for a release tag.
 */
package com.lorlator.mobile.audio;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class LorlaTorVersion {

    public static final String TAG_DAILY = "daily-build";
    public static final String TAG_RELEASE = "release-build";
    public static final String TAG_DEV = "dev-build";

    /**
     * getVersionTag treats any version name that contains this suffix as a daily build.
     */
    public static final String DAILY_SUFFIX = "-SNAPSHOT";

    /**
     * This flag is public and mutable, and it stays true until getVersionTag resolves a release
     * tag.
     */
    public static boolean DEBUG = true;
    private static String sVersionName = null;
    /**
     * A value of -1 marks the code as not yet loaded; getVersionTag reads this field directly
     * instead of calling getVersionCode.
     */
    private static int sVersionCode = -1;
    private static String sVersionTag = null;

    private static final String DEFAULT_TAG = TAG_DEV;
    private static final String DEFAULT_VERSION = "0.0.0";
    private static final int DEFAULT_VERSION_CODE = 0;

    public static synchronized String getVersionName() {
        if (sVersionName != null) {
            return sVersionName;
        }
        // The default is cached before the lookup, so any failure below still returns "0.0.0", and
        // later calls keep returning it without trying again.
        sVersionName = DEFAULT_VERSION;

        try {
            Class<?> clazz = Class.forName("com.lorlator.mobile.util.YYMediaSDKBuildInfo");
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                // Requiring the field to be static and public lets field.get(null) read it without
                // an instance and without setAccessible.
                if ((field.getModifiers() & Modifier.STATIC) == Modifier.STATIC
                        && (field.getModifiers() & Modifier.FINAL) == Modifier.FINAL
                        && (field.getModifiers() & Modifier.PUBLIC) == Modifier.PUBLIC) {
                    if (field.getName().equals("versionName")) {
                        Object value = field.get(null);
                        // A null or empty value keeps the default, and the loop stops at the first
                        // field named versionName either way.
                        if (value != null && !TextUtils.isEmpty(value.toString())) {
                            sVersionName = value.toString();
                        }
                        Log.v("YYMediaSDK", "com.lorlator.mobile.util.YYMediaSDKBuildInfo." + field.getName() + " = " + sVersionName);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("YYMediaSDK", "com.lorlator.mobile.util.YYMediaSDKBuildInfo not exists.");
        }
        return sVersionName;
    }
    public static synchronized int getVersionCode() {
        if (sVersionCode != -1) {
            return sVersionCode;
        }
        // The default is cached first, so a missing build-info class leaves the code at 0, which
        // getVersionTag maps to the dev tag.
        sVersionCode = DEFAULT_VERSION_CODE;

        try {
            Class<?> clazz = Class.forName("com.lorlator.mobile.util.YYMediaSDKBuildInfo");
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                if ((field.getModifiers() & Modifier.STATIC) == Modifier.STATIC
                        && (field.getModifiers() & Modifier.FINAL) == Modifier.FINAL
                        && (field.getModifiers() & Modifier.PUBLIC) == Modifier.PUBLIC) {
                    if (field.getName().equals("versionCode")) {
                        Object value = field.get(null);
                        if (value != null && !TextUtils.isEmpty(value.toString())) {
                            try {
                                // A value that is not an integer, such as "1.2", throws here; the
                                // exception is printed and the code stays at 0.
                                sVersionCode = Integer.parseInt(value.toString());
                                Log.v("YYMediaSDK", "com.lorlator.mobile.util.YYMediaSDKBuildInfo." + field.getName() + " = " + sVersionCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("YYMediaSDK", "com.lorlator.mobile.util.YYMediaSDKBuildInfo not exists.");
        }
        return sVersionCode;
    }

    /**
     * Depends on sVersionCode already being loaded. If getVersionCode was never
     * called, sVersionCode is -1 and the else branch runs. If getVersionName was never called,
     * the else branch loads it. A code of 0 always yields the dev tag.
     */
    public static synchronized String getVersionTag() {
        if (sVersionTag != null) {
            return sVersionTag;
        }

        sVersionTag = DEFAULT_TAG;
        if (sVersionCode == 0) {
            sVersionTag = TAG_DEV;
        } else {
            // Calling getVersionName here, instead of reading the field, makes sure sVersionName
            // is loaded before the next branch reads it directly. Examples: "2.3.0-SNAPSHOT" gives
            // the daily tag, "0.0.0" gives dev, and "2.3.0" gives release.
            if (getVersionName().contains(DAILY_SUFFIX)) {
                sVersionTag = TAG_DAILY;
            } else if (sVersionName.equalsIgnoreCase(DEFAULT_VERSION)) {
                sVersionTag = TAG_DEV;
            } else {
                sVersionTag = TAG_RELEASE;
                DEBUG = false;
            }
        }
        return sVersionTag;
    }
}
