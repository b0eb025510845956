/*
 * Scans the Features lines of /proc/cpuinfo at most once per process and keeps the result in one
 * static flag that isVFPSupp returns; init must run before the flag means anything, and until then
 * it reads false.
 */
package com.lorlator.mobile.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU features the audio engine chooses by, read once from /proc/cpuinfo: whether the ARM
 * floating point unit (VFP; "fp" on 64-bit ARM) is there.
 */
public class CPUFeatures {

    private static boolean sInited = false;
    private static boolean sVfp = false;

    public static synchronized void init(Context context) {
        if (sInited) {
            return;
        }
        // Marked done before reading, so a failed read is not tried again and the flag stays
        // false.
        sInited = true;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.startsWith("Features")) {
                    continue;
                }
                for (String f : line.substring(line.indexOf(':') + 1).trim().split("\\s+")) {
                    // startsWith covers vfp, vfpv3, vfpd32 and similar; "fp" must match as a whole
                    // word, e.g. "fphp" does not count.
                    if (f.startsWith("vfp") || f.equals("fp")) {
                        sVfp = true;
                    }
                }
            }
        } catch (IOException e) {
            Log.w("yy-media", "cannot read /proc/cpuinfo");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static boolean isVFPSupp() {
        return sVfp;
    }
}
