/*
 * Integer codes for audio codecs and codec modes. CODEC_NONE is -1, and every other code is
 * non-negative and distinct from the rest, so a single int can hold any one of them.
 */
package com.lorlator.mobile.mediasdk;

public class AudioProfile {
    public final static int CODEC_NONE = -1;

    public final static int SILK_VOICE_8K = 97;

    public final static int SPEEX_MODE_8 = 0;
    public final static int SPEEX_MODE_4 = 21;
    public final static int SPEEX_MODE_2 = 23;

    public final static int AACPLUS      = 1;
    public final static int SILK_VOICE_HIGHER = 2;
    public final static int AMRWB        = 3;
    public final static int ILBC         = 5;
    public final static int AAC          = 6;
    public final static int ISAC         = 7;
    public final static int MEDIA_PROTO  = 98;

}
