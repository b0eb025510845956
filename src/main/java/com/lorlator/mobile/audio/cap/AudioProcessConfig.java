/*
 * Static switches for native audio processing, each with no Java body; callers pass on/off flags,
 * a routing mode, or an effect intensity.
 */
package com.lorlator.mobile.audio.cap;

public class AudioProcessConfig {

	public static native void enableAGC(boolean enable);
	
	public static native void enableNearendAudioProcessing(boolean enable);
	
	public static native void enableRecFile(boolean enable);
	
	public static native void enableAecm(boolean enable);
	
	public static native void setAecmRoutingMode(int mode);
	
	public static native void setSoundTouchEffect(boolean turnon, float intensity);

}
