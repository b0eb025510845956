/*
 * Keeps one shared, process-wide set of call tuning values: jitter-buffer bounds, a
 * FrameNumInVoiceEx count, peer-alive checking, maximum volume level and a group-call flag. Init()
 * must run before instance(), which otherwise throws IllegalStateException; DeInit() restores the
 * defaults on the existing object instead of discarding it.
 */
package com.lorlator.mobile.media.utils;

public final class SdkConfig {
	private int mJBMaxDelay;
	private int mJBMinDelay;
	private int mFrameNumInVoiceEx;
	/**
	 * setDefaultValues leaves this flag alone, so DeInit keeps its value; only a fresh Init starts
	 * it at false again.
	 */
	private boolean mYYCallRSEnable = false;
	
	private boolean mPeerAliveEnabled = false;
	private int mPeerAliveThreshold;
	private int mMaxVolumeLevel;
	
	private boolean mIsGroupCall = false;
	
	private static SdkConfig sInstance = null;
	
	private SdkConfig() {
		this.setDefaultValues();
	}
	
	private void setDefaultValues() {
		this.setJBMaxDelay(1000);
		this.setJBMinDelay(80);
		this.setFrameNumInVoiceEx(2);
		
		this.setPeerAliveEnabled(false);
		this.setPeerAliveThreshold(10);
		
		this.setMaxVolumeLevel(1);
		this.setIsGroupCall(false);
	}
	
	public static SdkConfig instance() {
		if(sInstance == null) {
			throw new IllegalStateException("SdkConfig not initialized yet!");
		}
		return sInstance;
	}
	
	/**
	 * Each call builds a new object, so references taken from instance() before a second Init keep
	 * pointing at the old one.
	 */
	public static void Init() {
		sInstance = new SdkConfig();
		sInstance.setDefaultValues();
	}
	
	/**
	 * Calling this before Init throws NullPointerException, because sInstance is still null.
	 */
	public static void DeInit() {
		sInstance.setDefaultValues();
	}

	public int getJBMaxDelay() {
		return mJBMaxDelay;
	}

	/**
	 * No range check here, and nothing keeps the minimum delay at or below the maximum.
	 */
	public void setJBMaxDelay(int jbMaxDelay) {
		this.mJBMaxDelay = jbMaxDelay;
	}
	
	public int getJBMinDelay() {
		return mJBMinDelay;
	}

	public void setJBMinDelay(int jbMinDelay) {
		this.mJBMinDelay = jbMinDelay;
	}
	
	public int getFrameNumInVoiceEx() {
		return mFrameNumInVoiceEx;
	}

	/**
	 * Accepts only 1, 2 or 4; any other value, such as 0 or 3, throws IllegalArgumentException and
	 * keeps the previous count.
	 */
	public void setFrameNumInVoiceEx(int frameNum) {
		if (frameNum != 1 && frameNum != 2 && frameNum != 4) {
			throw new IllegalArgumentException("Multiframe disabled:FrameNumInVoiceEx ONLY could be 1 or 2!");
		}
		this.mFrameNumInVoiceEx = frameNum;
	}
	
	public boolean isPeerAliveEnabled() {
		return mPeerAliveEnabled;
	}
	
	public void setYYCallRSEnable(boolean enable) {
		this.mYYCallRSEnable = enable;
	}
	
	public boolean isYYCallRSEnable() {
		return this.mYYCallRSEnable;
	}
	
	public void setPeerAliveEnabled(boolean mPeerAliveEnabled) {
		this.mPeerAliveEnabled = mPeerAliveEnabled;
	}

	public int getPeerAliveThreshold() {
		return mPeerAliveThreshold;
	}

	public void setPeerAliveThreshold(int mPeerAliveThreshold) {
		this.mPeerAliveThreshold = mPeerAliveThreshold;
	}
	
	public int getMaxVolumeLevel() {
		return mMaxVolumeLevel;
	}
	
	public void setMaxVolumeLevel(int mMaxVolumeLevel) {
		this.mMaxVolumeLevel = mMaxVolumeLevel;
	}
	
	public boolean isGroupCall() {
		return mIsGroupCall;
	}
	
	public void setIsGroupCall(boolean mIsGroupCall) {
		this.mIsGroupCall = mIsGroupCall;
	}
}
