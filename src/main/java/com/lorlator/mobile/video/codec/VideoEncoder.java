/*
 * Integer codes for encoder type and rate-control method, plus buffer sizes 640*480*3/2 = 460800
 * and 640*480/2 = 153600, the same values as MediaCodecEncoder2's input and output limits.
 */
package com.lorlator.mobile.video.codec;

public class VideoEncoder {
    public static final int EncoderType_H264 = 0;
    public static final int EncoderType_VP8 = 1;
    public static final int EncoderType_H264HW = 2;
    
    public static final int RC_MethodType_CRF = 1;
    public static final int RC_MethodType_ABR = 2;
    
    public static final int EncoderMaxSize = 640 * 480 * 3 / 2;
    public static final int EncoderBufSize = 640 * 480 / 2;
}
