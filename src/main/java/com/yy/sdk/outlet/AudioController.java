/*
 * Defines the audio controls for a call, obtained from Call, GroupCall or GroupChat through
 * getAudioController. It covers system volume, microphone capture, the local speaker, remote
 * playback, pausing server audio and media, and traffic and round-trip figures. getAudioStatusInfo
 * returns nothing and reports through the StringBuilder the caller passes in.
 */
package com.yy.sdk.outlet;

public interface AudioController {
	 
	public void changeSystemVol (int level);
	
	public int adjustSystemVol (boolean isUpDir, boolean isShow);
	
	/*
	 * 麦克风采集声音开关
	 */
	public void enableRecorderDevice (boolean enable);
	
	public boolean isRecorderMuted ();
	
	public void muteAudio ();
	public void unmuteAudio();
    public void enableAudioSpeaker();
    public void disableAudioSpeaker();
	
	/*
	 * 远端声音输出设备开关
	 */
	public void mutePlayer();
	public void unmutePlayer();
	
	public void pauseAudioFromServer();
	public void resumeAudioFromServer();
	
	public void pauseMediaFromServer();
	public void resumeMediaFromServer();
	
	/*
	 * 获取音频状态信息
	 */
	public void getAudioStatusInfo(StringBuilder sb);
	
	public int getNetworkAudioTraffic();
	
	public int getAudioRTT();
	
    boolean setVolLevel(int vol);
}
