package com.lorlator.mobile.util;

import android.content.Context;

import java.io.File;

/**
 * Prepares the folder where crash dumps of the native media libraries are kept (files/crash).
 * Writing the dumps is the native libraries' own part.
 */
public class NativeCrashLogger {

    private static String sDumpDir;

    public static void Initialize(Context context) {
        File dir = new File(context.getFilesDir(), "crash");
        // An existing folder is reused. If creating it fails, sDumpDir keeps its earlier value,
        // which is null on the first call.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w("yy-media", "cannot create " + dir);
            return;
        }
        sDumpDir = dir.getPath();
        Log.i("yy-media", "native crash dumps go to " + sDumpDir);
    }
}
