/*
 * Decides device-specific audio settings by testing Build.MODEL and Build.MANUFACTURER against
 * hard-coded model sets and the server flags in SdkEnvironment.CONFIG. Most of the use methods
 * check the server flags first and fall back to the local sets, so a server setting outranks a
 * model entry. The sets are public and mutable, so entries added at runtime take part in the same
 * checks. Several sets get no entries in the static block and match nothing until then.
 */
package com.lorlator.mobile.audio;

import android.os.Build;
import android.util.Log;

import com.lorlator.mobile.util.SdkEnvironment;

import java.util.HashSet;

/**
 * 一些本地硬编码的配置，和云端下发的配置合并
 *
 */
public class ModelAudioProfiles {
    public final static HashSet<String> MODELS_CALL_MODE_IN_CALL = new HashSet<String>();//通话时AudioManager使用MODE_IN_CALL
    public final static HashSet<String> MODELS_RING_MODE_IN_CALL = new HashSet<String>();//响铃时AudioManager使用MODE_IN_CALL
    public final static HashSet<String> MODELS_MODE_IN_COMMUNICATION = new HashSet<String>();//通话时AudioManager使用MODE_IN_COMMUNICATION
    public final static HashSet<String> MODELS_MODE_NORMAL = new HashSet<String>();//通话时不管什么情况下都使用MODE_NORMAL
    public final static HashSet<String> MODELS_SPEAKER_STREAM_MUSIC = new HashSet<String>();//扬声器使用STREAM_MUSIC
    public final static HashSet<String> MODELS_SPEAKER_NO_STREAM_MUSIC = new HashSet<String>();//扬声器不使用STREAM_MUSIC
    public final static HashSet<String> MODELS_HEADPHONE_STREAM_MUSIC = new HashSet<String>();//听筒使用STREAM_MUSIC
    public final static HashSet<String> MODELS_CHANNEL_STEREO = new HashSet<String>();//采集和播放使用立体声
    public final static HashSet<String> MODELS_CHANNEL_MONO = new HashSet<String>();//采集和播放使用单声道
    public final static HashSet<String> MODELS_MIC_VOICE_COMMUNICATION = new HashSet<String>();//录音使用VOICE_COMMUNICATION
    public final static HashSet<String> MODELS_MIC_VOICE_CALL = new HashSet<String>();//录音使用VOICE_CALL
    public final static HashSet<String> MODELS_RING_SPEAKERPHONE_ON = new HashSet<String>();//响铃时打开扬声器
    public final static HashSet<String> MODELS_AUDIORECORD_TRAFFICSHAPER = new HashSet<String>();//录音使用简单流量整形
    private static final String TAG = "ModelAudioProfiles";

    static {
        // Models match Build.MODEL exactly and case-sensitively, so a model string that differs by
        // case or suffix gets the defaults.
        MODELS_CALL_MODE_IN_CALL.add("Coolpad 9976A");
        MODELS_CALL_MODE_IN_CALL.add("HS-EG939");
        MODELS_CALL_MODE_IN_CALL.add("SCH-N719");

        MODELS_SPEAKER_NO_STREAM_MUSIC.add("GT-I9152");

        MODELS_SPEAKER_STREAM_MUSIC.add("vivo X1S");
        MODELS_SPEAKER_STREAM_MUSIC.add("HM NOTE 1W");
        MODELS_SPEAKER_STREAM_MUSIC.add("vivo X1St");

        // 声道
        MODELS_CHANNEL_STEREO.add("HUAWEI P6-U06");
        MODELS_CHANNEL_STEREO.add("Y300");
        MODELS_CHANNEL_STEREO.add("HS-EG939");
        MODELS_CHANNEL_MONO.add("HUAWEI MT1");

        MODELS_RING_MODE_IN_CALL.add("Coolpad 9976A");
        MODELS_RING_MODE_IN_CALL.add("SCH-N719");

        MODELS_RING_SPEAKERPHONE_ON.add("Coolpad 9976A");
    }
    /**
     * These four checks use a case-sensitive substring test, so "Huawei" would not match "HUAWEI".
     */
    public static boolean isHuaWeiPhone(){
    	if(Build.MANUFACTURER.contains("HUAWEI")){
    		return true;
    	}

    	return false;

    }

    public static boolean isSamSungPhone(){
    	if(Build.MANUFACTURER.contains("SAMSUNG")){
    		return true;
    	}

    	return false;

    }
    public static boolean isVivoPhone(){
    	if(Build.MODEL.contains("vivo")){
    		return true;
    	}

    	return false;

    }

    public static boolean isCoolpadPhone(){
    	if(Build.MODEL.contains("Coolpad")){
    		return true;
    	}

    	return false;

    }

    /**
     * A server value of 2 forces MODE_IN_CALL unless the model is in MODELS_MODE_NORMAL; otherwise
     * only the local list decides. For example, with the value 0, "SCH-N719" still returns true
     * from the local set.
     */
    public static boolean useModeInCall() {
        boolean use = false;
        if (SdkEnvironment.CONFIG.audioUseModeInCall == 2
                && !MODELS_MODE_NORMAL.contains(Build.MODEL)) {//强制使用该模式
            Log.v(TAG, "Server config audioUseModeInCall");
            use = true;
        } else if (MODELS_CALL_MODE_IN_CALL.contains(Build.MODEL)) {
            Log.wtf(TAG, "Local hard code use MODE_IN_CALL in calling");
            use = true;
        }
        return use;
    }

    public static boolean useModeInCallDuringRing() {
        boolean use = false;
        if (MODELS_RING_MODE_IN_CALL.contains(Build.MODEL)) {
            Log.v(TAG, "Local hard code use MODE_IN_CALL in ringing");
            use = true;
        }
        return use;
    }
    /**
     * The server value 1 selects this mode and 2 selects useModeInCall, so one server value never
     * sets both through the server branch. A model in MODELS_MODE_IN_COMMUNICATION can still
     * return true here while useModeInCall is also true.
     */
    public static boolean useModeInCommunication() {
        boolean use = false;
        if (SdkEnvironment.CONFIG.audioUseModeInCall == 1
                && !MODELS_MODE_NORMAL.contains(Build.MODEL))
            use = true;
        else if (MODELS_MODE_IN_COMMUNICATION.contains(Build.MODEL))
            use = true;
        return use;
    }

    /**
     * Branch order sets precedence: the server's do-not-use flag beats its use flag, and the mono
     * list beats the stereo list. With no server flags, "HS-EG939" gets stereo, "HUAWEI MT1" gets
     * mono, and a model in neither list also gets mono.
     */
    public static boolean useChannelStereo() {
        boolean use = false;
        if (SdkEnvironment.CONFIG.audioDoNotUseStereo)
            Log.v(TAG, "Server config audioDoNotUseStereo");
        else if (SdkEnvironment.CONFIG.audioUseStereo) {
            Log.v(TAG, "Server config audioUseStereo");
            use = true;
        } else if (MODELS_CHANNEL_MONO.contains(Build.MODEL))
            use = false;
        else if (MODELS_CHANNEL_STEREO.contains(Build.MODEL)) {
            use = true;
            Log.v(TAG, "Local hard code use Stereo");
        }
        return use;
    }

    /**
     * Public and written outside this class; it outranks the local model lists but not either
     * server flag.
     */
    public static boolean localSetUseStreamMusic = false;
    public static boolean speakerUseStreamMusic() {
        boolean use = false;
        // The empty branch is the server veto: use stays false whatever the later checks would
        // say.
        if (SdkEnvironment.CONFIG.audioTrackDoNotUseStreamMusic)
        {}
        else if (SdkEnvironment.CONFIG.audioTrackUseStreamMusic)
            use = true;
        else if (localSetUseStreamMusic)
            use = true;
        else if (MODELS_SPEAKER_NO_STREAM_MUSIC.contains(Build.MODEL))
            use = false;
        else if (MODELS_SPEAKER_STREAM_MUSIC.contains(Build.MODEL))
            use = true;

        return use;
    }

    /**
     * Neither mic set gets entries in the static block, so without the server flags both mic
     * methods return false unless models are added at runtime. The two methods are checked
     * independently and can both return true.
     */
    public static boolean micUseVoiceCall() {
        boolean use = false;
        if (SdkEnvironment.CONFIG.audioUseVoiceCall)
            use = true;
        else if (MODELS_MIC_VOICE_CALL.contains(Build.MODEL))
            use = true;

        return use;
    }

    public static boolean micUseVoiceCommunication() {
        boolean use = false;
        if (SdkEnvironment.CONFIG.audioUseVoiceComm)
            use = true;
        else if (MODELS_MIC_VOICE_COMMUNICATION.contains(Build.MODEL))
            use = true;

        return use;
    }

    /**
     * Decided only by the local set, with no server flag.
     */
    public static boolean useAudioRecordTrafficShaper() {
        return MODELS_AUDIORECORD_TRAFFICSHAPER.contains(Build.MODEL);
    }


    public static boolean useSpeakerPhoneWhenRinging(){
        return MODELS_RING_SPEAKERPHONE_ON.contains(Build.MODEL);
    }
}
