/*
 * Thin wrapper that passes a directory, an input path and an output path straight to a native
 * decode routine.
 */
package com.lorlator.mobile.audio.codec;

public class SilkFileDecoder {


    private native void nativeDecodeFile(String dir,String in, String out);


    public void decodeFile(String dir,String in, String out) {
        nativeDecodeFile(dir,in, out);
    }


}
