/*
 * Bridges a native media library and the Java side of the SDK. Native methods declared here drive
 * connection, capture, playback, karaoke and statistics, while public callback methods forward
 * native events to whichever listener was last registered through the matching setter.
 * onCallConfig applies key/value pairs to the shared SdkEnvironment.CONFIG and AudioParams
 * singletons, then notifies and saves the config once. The service and interface references are
 * optional: without them the call-mode switch is skipped and the usage getters return 0.
 */
package com.lorlator.mobile.mediasdk;

import com.lorlator.mobile.audio.cap.AudioParams;
import com.lorlator.mobile.audio.statistics.CPUMemoryStatistics;
import com.lorlator.mobile.util.Log;
import com.lorlator.mobile.util.SdkEnvironment;

/**
 * Each instance keeps its own listener, service and interface references, so callbacks reach only
 * the objects registered on the instance they arrive on.
 */
public class YYMediaJniProxy {
    /**
     * Single log tag shared by the config dump, the missing-listener warning and the
     * unrecognized-message warning.
     */
    private static final String TAG = "yy-media";

    /**
     * yy media module message code define
     *
     */
    public class MediaMsgCode {
        /**
         * Raw message codes that onMsgCallBack switches on; codes 8, 10, 13 and 14 have no case
         * there, so they reach only the default log line.
         */
        public static final int kMediaServerConnected = 0;
        public static final int kMediaServerConnectedTCP = 1;
        public static final int kMediaServerConnecting = 2;
        public static final int kMediaServerConnectFail = 3;
        public static final int kMediaPeerConnected = 4;
        public static final int kMediaPeerNotAlive = 5;
        public static final int kMediaPeerBecomeAlive = 6;
        public static final int kMediaRegetMSList = 7;
        public static final int kMediaAudioInterrupted = 8;
        public static final int kMediaAudioRecordDeviceError = 9;
        public static final int kMediaSdkAudioInitializeFailed = 10;
        public static final int kMediaAudioP2pConnected = 11;
        public static final int kMediaAudioP2pDisconnected = 12;
        public static final int kMediaAudioInterruptResumeSuccess = 13;
        public static final int kMediaAudioInterruptResumeFail = 14;
        public static final int kMediaFirstVoiceReceived = 15;
    }

    /**
     * codec define
     */
    public class MediaCodecType {
        /**
         * Values meant for the _type argument of yymedia_set_encoder_type, as its own comment
         * notes.
         */
        public static final int kCodecSPEEXMode2 = 0;
        public static final int kCodecSPEEXMode8 = 1;
        public static final int kCodecSILK16k = 2;
        public static final int kCodecSILK8k = 3;
        public static final int kCodecSILK8kSamp = 4;
        public static final int kCodecSILK24k = 5;
        public static final int kCodecAAC = 6;
    }

    private int native_mediaHandler = 0;
    private int native_mediaSdkHelper = 0;
    /**
     * Used only by onCallConfig key 6 to trigger switchToCallMode; while null, a changed call mode
     * is stored but no switch happens.
     */
    private YYMediaService mMediaService = null;
    /**
     * Source of CPUMemoryStatistics for getMemoryUsage and getCPUUsage; while null, both return 0.
     */
    private YYMediaInterface mMediaInterface = null;
    /**
     * All five listeners start null, and each forwarding method checks its own listener and
     * silently drops the event while it is null.
     */
    private YYMedia.OnMediaConnectionStatusListener mMediaConnStatusListener;
    private YYMedia.OnSpeakerChangeListener mSpeakerChangeListener;
    private YYMedia.LocalSpeakChangeListener mLocalSpeakChangeListener;
    private YYMediaService.IRingtoneCompletionListener mRingtoneCompletionListener;
    private YYMediaService.IKaraokePlayerkListener mKaraokePlayerListener;

    public YYMediaJniProxy() {
        super();
    }

    /**
     * Plain assignment with no null check, so passing null turns the key 6 call-mode switch off
     * again.
     */
    public void setYYMediaService(YYMediaService svr) {
        mMediaService = svr;
    }

    /**
     * Replacing or clearing this reference changes what the next usage query reports, because
     * statistics are fetched fresh on every call.
     */
    public void setYYMediaInterface(YYMediaInterface svr) {
        mMediaInterface = svr;
    }

    //////////////////////////////////////////////////////////////////////////////////
    public void onCallConfig(int[] line, int[] value) {
        // line and value are parallel arrays read at the same index, so value must be at least as
        // long as line. Pairs are applied in order, and a repeated key's last value wins. An empty
        // line array still runs the notify and save. Example: line={3,6}, value={1,2} turns stereo
        // on, then stores call mode 2.
        int i = 0;
        int key = 0;
        for (i = 0; i < line.length; i++) {
            key = line[i];
            // Every pair is logged before it is applied, including keys that match no case and are
            // absent from AudioParams.mMap.
            Log.e(TAG, "[net-adapter]key:" + line[i] + " -> value:" + value[i]);
            switch (line[i]) {
                // Keys 1 and 2 both go to setAecModeConfig, differing only in the slot index, 0 or
                // 1.
                case 1:
                    AudioParams.inst().setAecModeConfig(0, value[i]);
                    break;
                case 2:
                    AudioParams.inst().setAecModeConfig(1, value[i]);
                    break;
                case 3:
                    // Two separate flags are written, so a value that is neither 0 nor 1, e.g. 2,
                    // leaves both audioUseStereo and audioDoNotUseStereo false.
                    SdkEnvironment.CONFIG.audioUseStereo = (value[i] == 1);
                    SdkEnvironment.CONFIG.audioDoNotUseStereo = (value[i] == 0);
                    break;
                case 4:
                    SdkEnvironment.CONFIG.audioUseVoiceComm = (value[i] == 1);
                    break;
                case 8:
                    SdkEnvironment.CONFIG.audioUseVoiceCall = (value[i] == 1);
                    break;
                case 101:
                    // Same paired-flag rule as key 3: value 1 sets only the first flag, value 0
                    // only the second, and any other value clears both.
                    SdkEnvironment.CONFIG.audioTrackUseStreamMusic = (value[i] == 1);
                    SdkEnvironment.CONFIG.audioTrackDoNotUseStreamMusic = (value[i] == 0);
                    break;
                case 9:
                    AudioParams.inst().setUseOpensl((value[i] == 1));
                    break;
                case 6:
                    // The old mode is read before the overwrite so the switch fires only on a real
                    // change. The int is cast to byte, so 257 is stored as 1, and if 1 was already
                    // set, nothing is switched.
                    byte oldValue = SdkEnvironment.CONFIG.audioUseModeInCall;
                    SdkEnvironment.CONFIG.audioUseModeInCall = (byte)value[i];
                    if (SdkEnvironment.CONFIG.audioUseModeInCall != oldValue &&
                            mMediaService != null) {
                        mMediaService.switchToCallMode(true);
                    }
                    break;
                case 200:
                    SdkEnvironment.CONFIG.videoUseNV21 = (value[i] == 1);
                    break;
                case 203:
                    SdkEnvironment.CONFIG.videoUseYV12 = (value[i] == 1);
                    break;
                case 202:
                    SdkEnvironment.CONFIG.videoUseAutoFlesh = (value[i] == 1);
                    break;
                case 201:
                    SdkEnvironment.CONFIG.videoUse10sFocus = (value[i] == 1);
                    break;
                case 204:
                    SdkEnvironment.CONFIG.videoUseAutoFocusMode = (value[i] == 1);
                    break;
                case 205:
                    // The byte cast wraps values outside -128..127; for example, 270 is stored as
                    // 14.
                    SdkEnvironment.CONFIG.videoCameraOrientation = (byte)value[i];
                    break;
                default:
                    // Keys with no explicit case are translated through AudioParams.mMap into a
                    // parameter index for setParamsFromIndex. A key missing from the map is
                    // skipped, leaving only the log line from above.
                    if (null != AudioParams.mMap.get(key)) {
                        AudioParams.inst().setParamsFromIndex(AudioParams.mMap.get(key), value[i]);
                    }
                    break;
            }
        }
        // Notify and save run once, after the whole batch rather than per pair, and run even when
        // no key matched.
        SdkEnvironment.CONFIG.notifyConfigChanged();
        SdkEnvironment.CONFIG.save();
    }

    //////////////////////////////////////////////////////////////////////////////////
    public void setMediaReadyListener(YYMedia.OnMediaConnectionStatusListener listener) {
        mMediaConnStatusListener = listener;
    }

    public void setOnSpeakerChangeListener(YYMedia.OnSpeakerChangeListener listener) {
        mSpeakerChangeListener = listener;
    }

    public void setLocalSpeakChangeListener(YYMedia.LocalSpeakChangeListener listener) {
        mLocalSpeakChangeListener = listener;
    }

    public void setRingtoneCompletionListener(YYMediaService.IRingtoneCompletionListener listener) {
        mRingtoneCompletionListener = listener;
    }

    public void setKaraokePlayerListener(YYMediaService.IKaraokePlayerkListener listener) {
        mKaraokePlayerListener = listener;
    }

    /**
     * 供jni调用的方法，用于同步sdk和libmedia事件
     * @param iMessageType
     */
    public void onMsgCallBack(int iMessageType) {
        // With no connection listener, every message is dropped, even one that would only have
        // been logged as unrecognized.
        if (mMediaConnStatusListener == null) {
            Log.e(TAG, "mMediaConnStatusListener empty");
            return;
        }
        // Maps raw codes onto the status numbers the listener receives, and the mapping is not
        // sequential. For example, kMediaPeerConnected (4) becomes 909,
        // kMediaAudioRecordDeviceError (9) becomes 912, the P2P pair (11, 12) becomes 905 and 906,
        // and kMediaRegetMSList (7) becomes 920.
        switch(iMessageType) {
            case MediaMsgCode.kMediaServerConnected:
                mMediaConnStatusListener.onMediaConnectionStatusChange(901);
                break;
            case MediaMsgCode.kMediaServerConnectedTCP:
                mMediaConnStatusListener.onMediaConnectionStatusChange(902);
                break;
            case MediaMsgCode.kMediaServerConnecting:
                mMediaConnStatusListener.onMediaConnectionStatusChange(903);
                break;
            case MediaMsgCode.kMediaServerConnectFail:
                mMediaConnStatusListener.onMediaConnectionStatusChange(904);
                break;
            case MediaMsgCode.kMediaPeerConnected:
                mMediaConnStatusListener.onMediaConnectionStatusChange(909);
                break;
            case MediaMsgCode.kMediaPeerNotAlive:
                mMediaConnStatusListener.onMediaConnectionStatusChange(910);
                break;
            case MediaMsgCode.kMediaPeerBecomeAlive:
                mMediaConnStatusListener.onMediaConnectionStatusChange(911);
                break;
            case MediaMsgCode.kMediaRegetMSList:
                mMediaConnStatusListener.onMediaConnectionStatusChange(920);
                break;
            case MediaMsgCode.kMediaAudioRecordDeviceError:
                mMediaConnStatusListener.onMediaConnectionStatusChange(912);
                break;
            case MediaMsgCode.kMediaAudioP2pConnected:
                mMediaConnStatusListener.onMediaConnectionStatusChange(905);
                break;
            case MediaMsgCode.kMediaAudioP2pDisconnected:
                mMediaConnStatusListener.onMediaConnectionStatusChange(906);
                break;
            case MediaMsgCode.kMediaFirstVoiceReceived:
                mMediaConnStatusListener.onMediaConnectionStatusChange(913);
                break;
            default:
                // Reached by codes 8, 10, 13 and 14, and by any value outside 0..15; these are
                // logged but never passed to the listener.
                Log.e(TAG, "unrecognized error msg=" + iMessageType);
                break;
        }
    }

    /**
     * 供jni调用的方法，用于同步sdk和libmedia谁在说话
     * @param iSsrc 说话者
     * @param iLen  说话者数组长度
     */
    public void onSpeakerChange(int[] iSsrc, int iLen) {
        // The array and its length are handed over exactly as received, with no copy and no check
        // that iLen matches iSsrc.length.
        if (mSpeakerChangeListener != null) {
            mSpeakerChangeListener.onSpeakerChange(iSsrc, iLen);
        }
    }

    /**
     * 供jni调用的方法，用于同步sdk和libmedia本地是否在说话
     * @param iSsrc 本地说话状态
     */
    public void onLocalSpeakChange(int iSsrc) {
        // The local speaking state is passed through as an int, without interpretation at this
        // layer.
        if (mLocalSpeakChangeListener != null) {
            mLocalSpeakChangeListener.onLocalSpeakChange(iSsrc);
        }
    }

    /**
     * 供jni调用的方法，用于同步sdk和libmedia铃声播放结束
     */
    public void onRingtoneCompletion() {
        if (mRingtoneCompletionListener != null) {
            mRingtoneCompletionListener.onCompletion();
        }
    }

    /**
     * Karaoke start and stop go to the same listener: onStart receives the total length and onStop
     * receives the reason code, each unchanged.
     */
    public void onKaraokePlayerStart(int iTotalLen) {
        if (mKaraokePlayerListener != null) {
            mKaraokePlayerListener.onStart(iTotalLen);
        }
    }

    public void onKaraokePlayerStop(int iReason) {
        if (mKaraokePlayerListener != null) {
            mKaraokePlayerListener.onStop(iReason);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    public static native void yymedia_set_build_info(int iBuildVersion, String strBuildDateTime, String strBuildLocation, boolean isRelease, String pLanguage);

    /**
     * Static, like yymedia_set_build_info and yymedia_set_proxy_auth_name, so it can be called
     * without an instance. The server address goes in as int and short rather than as a string.
     */
    public static native void yymedia_set_proxy_info(boolean bIpv4, int serverIp, short serverPort);

    public static native void yymedia_set_proxy_auth_name(boolean bIpv4, String proxyName, String proxyPassword);

    public native void yymedia_setFixCompactHeader(boolean bSet);

    //////////////////////////////////////////////////////////////////////////////////
    public native void yymedia_createSdkIns();

    /**
     * Counterpart of yymedia_createSdkIns; the instance natives below act on whatever SDK instance
     * the native side holds.
     */
    public native void yymedia_releaseSdkIns();

    //////////////////////////////////////////////////////////////////////////////////
    public native void yymedia_set_local_vad_config(int iVadConfigIdx, int iValue);

    //////////////////////////////////////////////////////////////////////////////////
    public native void yymedia_prepare(int uid, int sid, int role, byte[] voiceToken, int sampleRate,
                                       int inFrameSamples, byte useAacCodec, int[] msIpAddrs,
                                       short[][] msPortA, short[][] msPortB);

    public native void yymedia_set_model_info(byte[] model);

    public native void yymedia_set_max_player_count(int count);

    public native void yymedia_set_conn_number(int conn_num);

    public native void yymedia_set_vad_config(int iVadConfigIdx, int iValue);

    public native void yymedia_connect();

    /**
     * Takes the same address and port shapes as the last three yymedia_prepare arguments: one int
     * per address and two 2-D short port tables.
     */
    public native void yymedia_update_ms(int[] ips, short[][] portA, short[][] portB);

    public native void yymedia_start_capture();

    public native void yymedia_stop_capture();

    public native void yymedia_add_dtmf_event(byte dtmf_index);

    public native void yymedia_set_mic_type(int _mic_type);

    public native void yymedia_enable_agc(boolean _bOn);

    public native void yymedia_set_volume_level(int level_percent);

    public native int yymedia_get_mic_max_volume();

    public native int yymedia_get_mic_min_volume();

    public native int yymedia_get_mic_volume();

    public native void yymedia_set_mic_volume(int volum_level);

    /**
     * Jitter bounds are given in milliseconds (minimum, maximum and target) plus a frame argument.
     */
    public native void yymedia_set_jitter_config(int min_ms, int max_ms, int target_ms, int frame);

    public native void yymedia_enable_voip_call(boolean _bOn);

    public native void yymedia_set_is_caller(boolean is_caller);

    public native void yymedia_enable_multiframe_switch(boolean _bOn);

    /**
     * need_punch is passed alongside the P2P switch, so both are set in one call.
     */
    public native void yymedia_enable_p2p(boolean _bOn, boolean need_punch);

    public native void yymedia_enable_app_rs(boolean _bOn);

    public native boolean yymedia_is_rs_enable();

    public native void yymedia_update_peers_network_type(int peer_id, int net_type);

    /*
     * _type : a MediaCodecType value
     */
    public native void yymedia_set_encoder_type(int _type, boolean _svrTimestamp,
                                                int _encode_bit);

    public native void yymedia_set_use_stereo_player(boolean use_stereo);

    public native void yymedia_set_is_group_call(boolean is_group_call);

    public native void yymedia_enable_compact_voice_header(boolean compact);

    public native void yymedia_enable_send_double_voice(boolean _bOn);

    public native void yymedia_update_localIp(int ip);

    public native void yymedia_mute_me(boolean _b_mute);

    public native void yymedia_disconnect();

    public native void yymedia_start_audio_status_check();

    public native void yymedia_stop_audio_status_check();

    public native void yymedia_play_ringtone(byte[] ring);

    public native boolean yymedia_is_in_p2p_mode();

    public native void yymedia_switch_to_speaker(boolean enable_speaker);

    public native void yymedia_mute_player(boolean b_mute);

    public native void yymedia_pause_karaoke();

    public native void yymedia_resume_karaoke();

    public native void yymedia_stop_karaoke();

    /**
     * The pause and resume variants that take arguments carry a reason, a sequence number and
     * parallel peer id and role arrays; the no-argument pair below takes none.
     */
    public native void yymedia_pause_media_from_server(int reason, int peerAppSeq, int[] peerIds,
                                                       int[] peerRoles);

    public native void yymedia_resume_media_from_server(int reason, int peerAppSeq, int[] peerIds,
                                                        int[] peerRoles);

    public native void yymedia_pause_media();

    public native void yymedia_resume_media();

    /**
     * Unlike most toggles here, it returns an int result from the native side.
     */
    public native int yymedia_enable_audio_loop(boolean start_or_stop);

    /**
     * The alive-check flag and its interval in milliseconds are set together in one call.
     */
    public native void yymedia_enable_peer_alive_check(boolean check_peer_alive,
                                                       int _alive_check_interval_ms);

    //////////////////////////////////////////////////////////////////////////////////
    public native void yymedia_start_karaoke(String strFilePath);

    public native void yymedia_set_karaoke_volume(int iVolume);

    public native int yymedia_get_karaoke_volume();

    public native int yymedia_get_karaoke_min_volume();

    public native int yymedia_get_karaoke_max_volume();

    public native int yymedia_get_karaoke_current_play_position();

    public native int yymedia_get_karaoke_file_duration();

    /**
     * Three separate RTT getters (ms, plain and Rs) are exposed; each returns an int straight from
     * native code.
     */
    public native int yymedia_get_rttMs();

    public native int yymedia_get_rtt();

    public native int yymedia_get_rttRs();

    public native int yymedia_get_play_loss_rate();

    public native int yymedia_get_bytes_read();

    public native int yymedia_get_bytes_write();

    public native int yymedia_get_bytes_read_per_second();

    public native int yymedia_get_bytes_write_per_second();

    public native int yymedia_get_total_bytes_read();

    public native int yymedia_get_total_bytes_write();

    public native int yymedia_get_voice_broken_count();

    public native int yymedia_get_voice_broken_time();

    public native void yymedia_stop_statistics();

    /**
     * Version data comes back as raw bytes, not as a String; callers must convert it themselves.
     */
    public native byte[] yymedia_get_version();

    public native byte[] yymedia_get_version_tag();

    public native int yymedia_get_version_code();

    /**
     * Returns 0 when mMediaInterface is null or getStatistics returns null, so a 0 result cannot
     * be told apart from missing statistics.
     */
    @SuppressWarnings("WeakerAccess")
    public int getMemoryUsage() {
        int nMemUse = 0;
        CPUMemoryStatistics statistics = null;

        if (mMediaInterface != null) {
            statistics = mMediaInterface.getStatistics();
            if (statistics != null) {
                nMemUse =  statistics.getMemoryUsage();
            }
        }
        return nMemUse;
    }
    /**
     * Same fallback as getMemoryUsage: 0 when either the interface or its statistics object is
     * null. Statistics are fetched anew on each call, not cached.
     */
    @SuppressWarnings("WeakerAccess")
    public int getCPUUsage() {
        int nCPUTotalUsage = 0;
        CPUMemoryStatistics statistics = null;

        if (mMediaInterface != null) {
            statistics = mMediaInterface.getStatistics();
            if (statistics != null) {
                nCPUTotalUsage =  statistics.getCPUUsage();
            }
        }
        return nCPUTotalUsage;
    }
}
