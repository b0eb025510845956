package com.lorlator.mobile.util;

import android.content.Context;

import java.io.File;

import dalvik.system.BaseDexClassLoader;

/**
 * Loads one of the SDK's native libraries, looking it up through the class loader that ships it
 * and then in the app's native library folder. A library found in neither place throws
 * UnsatisfiedLinkError, which is what the callers catch.
 */
public class LibraryLoader {

    public static void load(Context ctx, String libName, ClassLoader cl) {
        String path = null;
        if (cl instanceof BaseDexClassLoader) {
            // findLibrary gives null when this loader has no such library, and the lookup then
            // falls through to the folder.
            path = ((BaseDexClassLoader) cl).findLibrary(libName);
        }
        if (path == null && ctx != null && ctx.getApplicationInfo().nativeLibraryDir != null) {
            // mapLibraryName adds the platform prefix and suffix, so "videosdk" becomes
            // "libvideosdk.so" on Android.
            File file = new File(ctx.getApplicationInfo().nativeLibraryDir, System.mapLibraryName(libName));
            if (file.exists()) {
                path = file.getPath();
            }
        }
        if (path == null) {
            throw new UnsatisfiedLinkError("native library " + libName + " not found");
        }
        // System.load needs the full path found above, unlike loadLibrary.
        System.load(path);
        Log.i("yy-media", "loaded native library " + path);
    }
}
