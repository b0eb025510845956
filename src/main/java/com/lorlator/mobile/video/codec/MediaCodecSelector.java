/*
 * Holds process-wide switches for hardware encoding and decoding, set through the two setters, and
 * a check that MediaCodec can be used, computed once from the Android API level.
 */
package com.lorlator.mobile.video.codec;

import android.os.Build;

public class MediaCodecSelector {
    public static boolean useMediaCodecEncoder = false;
    public static boolean useMediaCodecDecoder = false;

    public static void setUseHardwareEncoder(boolean useMediaCodec) {
        useMediaCodecEncoder = useMediaCodec;
    }

    public static void setUseHardwareDecoder(boolean useMediaCodec) {
        useMediaCodecDecoder = useMediaCodec;
    }
    
    /**
     * Null until the first isMediaCodecUsable call, then holds its cached answer.
     */
    private static Boolean mediaCodecUsable = null;
    
    public static boolean isMediaCodecUsable() {
        if (mediaCodecUsable != null) {
            return mediaCodecUsable;
        } else {
            // True on API 16 (Jelly Bean) and later.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mediaCodecUsable = true;
                return mediaCodecUsable;
            } else {
                mediaCodecUsable = false;
                return mediaCodecUsable;
            }
        }
    }
}
