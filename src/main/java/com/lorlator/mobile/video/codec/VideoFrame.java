/*
 * Byte codes for frame type and codec, the codec codes matching VideoEncoder's encoder types 0 to
 * 2; MediaCodecEncoder2.getFrame reports FRAME_I or FRAME_P.
 */
package com.lorlator.mobile.video.codec;

public class VideoFrame {
    public static final byte FRAME_NONE = 0;
    public static final byte FRAME_I = 1;
    public static final byte FRAME_P = 2;
    public static final byte FRAME_B = 3;
    
    public static final byte CODEC_H264 = 0;
    public static final byte CODEC_VP8 = 1;
    public static final byte CODEC_H264HW = 2;
    
    public static final int EXTRA_HEADER_SIZE = 4;
}
