/*
 * Binds three native methods to a library that is loaded once, when the class is first
 * initialized.
 */
package com.bralazo.handler;

public class LMDHandler {

    static {
        System.loadLibrary("VISFaceProcHandler");
    }

    public native boolean LMDInitHandler(String mName);
    public native void LMDDestoryHandler();
    public native int[] LMDWorker(byte[] mYUV, int mWidth, int mHeight, float mAngle);

}
