/*
 * Wraps a native media SDK behind YYMediaJniProxy, turning app calls into JNI calls and keeping
 * some settings on the Java side until connect pushes them down. The expected order is onCreate
 * (creates the native instance), prepare (stores login data), networkOP (hands server addresses
 * and, for action 305, the login data to native code), connect, disconnect, then onDestroy.
 * Connection states from native code pass through a wrapper listener. On state 901 it refreshes
 * the local IP and schedules a one-time system volume sync, and it sends state 920 through a
 * throttled re-request instead of forwarding it. Delayed work such as volume syncing and
 * CPU/memory sampling runs on a Handler bound to Daemon.looper().
 */
package com.lorlator.mobile.mediasdk;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import com.lorlator.mobile.audio.AudioDeviceManager;
import com.lorlator.mobile.audio.NetStateListener;
import com.lorlator.mobile.audio.cap.AudioParams;
import com.lorlator.mobile.audio.cap.AudioProcessConfig;
import com.lorlator.mobile.audio.net.IRequestMSListener;
import com.lorlator.mobile.audio.statistics.CPUMemoryStatistics;
import com.lorlator.mobile.conn.LoginInfo;
import com.lorlator.mobile.media.utils.SdkConfig;
import com.lorlator.mobile.util.Log;
import com.lorlator.mobile.util.NetworkUtil;
import com.lorlator.mobile.util.SdkEnvironment;
import com.lorlator.mobile.video.env.Daemon;

import java.util.List;

public class YYMediaInterface {
    /**
     * Delay in milliseconds before connect's freshly created CPU/memory statistics task first
     * runs.
     */
    private static final int CPUUSAGE_INTERVAL = 2500;
    /**
     * Debounce window in milliseconds for changeSystemVolTask; calls to changeSystemVol within
     * this window collapse into a single read of the voice-call volume.
     */
    private static final int DELAY_SYSTEM_VOLUMN_CHANGE = 500;
    private static final String TAG = "yy-media";

    /**
     * The service used for getSystemService lookups; it is also handed to the JNI proxy and to
     * NetStateListener.
     */
    private YYMediaService mContext = null;
    /**
     * Bound to Daemon.looper(), so the volume task and statistics task run on that looper's
     * thread, not the caller's.
     */
    private Handler mHandler = null;
    /**
     * Null until prepare is called; networkOP logs and returns while it is null.
     */
    private LoginInfo mLoginInfo = null;
    /**
     * Exists only between onCreate and onDestroy; almost every public method dereferences it, so
     * they must be called inside that window.
     */
    private YYMediaJniProxy mJniProxy = null;
    private NetStateListener mNetStateListener = null; // yy-media-interface
    /**
     * Replaced on every connect; getStatistics returns null before the first connect.
     */
    private CPUMemoryStatistics mCpuMemoryStatistcs = null;
    // 请求重新获取ms列表，两次请求间隔不小于MIN_REQUEST_INTERV
    private IRequestMSListener mRequestMSListener = new IRequestMSListener() {
        private static final int MIN_REQUEST_INTERV = 3000;
        private long mLastRequestTs = 0;

        @Override
        public synchronized void requestNewMS() {
            long nowMillis = SystemClock.uptimeMillis();
            // Example: last request at uptime 10000, call at 12000 gives 2000, not above 3000, so
            // it is only logged and mLastRequestTs stays 10000; a call at 13000 gives exactly 3000
            // and is also refused, and the next one to pass must come after 13000.
            if (nowMillis - mLastRequestTs > MIN_REQUEST_INTERV) {
                if (mMediaConnectionStatusListener != null) {
                    Log.i(TAG, "[yymedia-service]send MEDIA_REGET_MS_LIST message!");
                    mMediaConnectionStatusListener.onMediaConnectionStatusChange(920);
                }
                // The timestamp advances even when no app listener is set, so a refused window is
                // still started.
                mLastRequestTs = nowMillis;
            } else {
                Log.w(TAG, "[yymedia-service]ReGetMSAddr() already triggered before:" + (nowMillis - mLastRequestTs));
            }
        }
    };

    /**
     * The app's own listener; the wrapper installed in setMediaReadyListener forwards to it, and
     * requestNewMS uses it to deliver state 920.
     */
    private YYMedia.OnMediaConnectionStatusListener mMediaConnectionStatusListener = null;
    /**
     * Stored by setBufferSize; together with mCapacity it reaches native code only through the
     * jitter config sent in connect.
     */
    private int mInitDelay = 0; // yy-media-interface
    private int mCapacity = 0; // yy-media-interface

    /**
     * Reads the current STREAM_VOICE_CALL volume and passes it to AudioParams; it does nothing
     * when no AudioParams instance exists.
     */
    private Runnable changeSystemVolTask = new Runnable() {
        @Override
        public void run() {
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            int volSystem = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            AudioParams audioParams = AudioParams.inst();
            if (audioParams != null) {
                audioParams.changeSystemVol(volSystem);
            }
        }
    };
    /**
     * Gates changeSystemVol; it becomes true only on the first state 901 after connect, and both
     * connect and disconnect reset it.
     */
    private boolean mLoginedOnce = false; // yy-media-interface

    public YYMediaInterface(YYMediaService context) {
        mContext = context;
        mHandler = new Handler(Daemon.looper());
        mNetStateListener = new NetStateListener(mContext);
        // Routes NetStateListener's re-request calls through the same 3000 ms throttle that native
        // 920 reports use.
        mNetStateListener.setMediaAddrsRegetListener(mRequestMSListener);
    }

    public void onCreate() {
        // Order matters: the proxy gets its service and interface back-references before the
        // native instance is created, so early callbacks can reach them.
        mJniProxy = new YYMediaJniProxy();
        mJniProxy.setYYMediaService(mContext);
        mJniProxy.setYYMediaInterface(this);
        mJniProxy.yymedia_createSdkIns();
        // Build.MODEL is encoded with the platform default charset before being passed to native
        // code.
        mJniProxy.yymedia_set_model_info(android.os.Build.MODEL.getBytes());
    }

    public void onDestroy() {
        // The native instance is released before the back-references are cleared, and the proxy is
        // dropped last.
        mJniProxy.yymedia_releaseSdkIns();
        mJniProxy.setYYMediaService(null);
        mJniProxy.setYYMediaInterface(null);
        mJniProxy = null;
    }

    /**
     * Requires onCreate first. The app listener is stored, and native code receives a wrapper that
     * adds side effects for states 901 and 920.
     */
    public void setMediaReadyListener(YYMedia.OnMediaConnectionStatusListener listener) {
        mMediaConnectionStatusListener = listener;
        mJniProxy.setMediaReadyListener(new YYMedia.OnMediaConnectionStatusListener() {

            @Override
            public void onMediaConnectionStatusChange(int state) {
                // 连接成功的时候只回调一次调整系统音量
                if (state == 901) {
                    if (!mLoginedOnce) {
                        // The flag is set before calling changeSystemVol because that method posts
                        // nothing unless mLoginedOnce is already true.
                        mLoginedOnce = true;
                        changeSystemVol(-1);
                    }
                }
                // 连接成功时刷新本地IP地址
                if (state == 901) {
                    updateLocalIp(NetworkUtil.refreshAndGetLocalIp());
                }
                // State 920 is never forwarded directly; requestNewMS forwards it at most once per
                // 3000 ms. All other states, 901 included, go straight to the app listener when
                // one is set.
                if (state == 920) {
                    mRequestMSListener.requestNewMS();
                } else if (mMediaConnectionStatusListener != null) {
                    mMediaConnectionStatusListener.onMediaConnectionStatusChange(state);
                }
            }
        });
    }

    public void setOnSpeakerChangeListener(YYMedia.OnSpeakerChangeListener listener) {
        mJniProxy.setOnSpeakerChangeListener(listener);
    }

    public void setLocalSpeakChangeListener(YYMedia.LocalSpeakChangeListener listener) {
        mJniProxy.setLocalSpeakChangeListener(listener);
    }

    /**
     * 设置媒体通道数
     * 
     * @param num
     *            媒体通道数
     * @return 总是true
     */
    public boolean setConnectionNumber(int num) {
        mJniProxy.yymedia_set_conn_number(num);
        return true;
    }

    public void setVadConfig(int muting_output, int muting_input) { // yy-media-interface
        mJniProxy.yymedia_set_vad_config(muting_output, muting_input);
    }

    public void setLocalVadConfig(int muting_threashold, int muting_threashold_time) { // yy-media-interface
        mJniProxy.yymedia_set_local_vad_config(muting_threashold, muting_threashold_time);
    }

    public void enableRecordToFile(boolean enable) { // yy-media-interface
        AudioProcessConfig.enableRecFile(enable);
    }

    public void setPeerAliveThreshold(int second) { // yy-media-interface
        // The new threshold is saved in SdkConfig and pushed to native code with the currently
        // saved enabled flag; connect pushes both values again, so the saved pair stays the source
        // of truth.
        SdkConfig.instance().setPeerAliveThreshold(second);
        mJniProxy.yymedia_enable_peer_alive_check(SdkConfig.instance().isPeerAliveEnabled(), second);
    }

    public void enablePeerAliveCheck(boolean enable) { // yy-media-interface
        // The mirror of setPeerAliveThreshold: the saved threshold is reused, so the two setters
        // can be called in either order.
        SdkConfig.instance().setPeerAliveEnabled(enable);
        mJniProxy.yymedia_enable_peer_alive_check(enable, SdkConfig.instance().getPeerAliveThreshold());
    }

    /**
     * Reads the current speakerphone routing from AudioManager instead of taking it as an
     * argument, then lets AudioParams and the native layer follow it.
     */
    public void changeSpeakerType() {
        boolean useSpeaker = false;
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // 1: 扬声器, 0: 听筒
        int speakerType = am.isSpeakerphoneOn() ? 1 : 0;
        AudioParams params = AudioParams.inst();
        if (params != null) {
            // Only when AudioParams returns mode 1 is AEC switched on; other modes leave the AEC
            // setting as it was.
            int mode = params.changeSpeakerType(speakerType);
            if (mode == 1) {
                enableAEC(true);
            }
        }
        if (speakerType == 1) {
            useSpeaker = true;
        }
        mJniProxy.yymedia_switch_to_speaker(useSpeaker);
    }

    public void setAecMRoutingMode(int routing_mode) {// yy-media-interface
        AudioProcessConfig.setAecmRoutingMode(routing_mode);
    }

    public void setMicType(int micType) {// yy-media-interface
        mJniProxy.yymedia_set_mic_type(micType);
    }

    /**
     * Maps an external codec id to the native encoder type. For example, codecType 2 with
     * amrNbLevel 2 gives 5, and with amrNbLevel 7 it falls to the default 2. An unknown codecType
     * such as 8 is logged and also yields 2.
     */
    private int translateEncodeType(int codecType, int bitsPerSample, boolean isVbr, int additionalFecNum, boolean enableAmrNb, int amrNbLevel) {
        int type = 2;
        switch (codecType) {
        case 0:
            type = 1;
            break;
        case 2:
            switch (amrNbLevel) {
            case 0:
                type = 3;
                break;
            case 1:
                type = 2;
                break;
            case 2:
                type = 5;
                break;
            default:
                type = 2;
                break;
            }
            break;
        case 6:
            type = 6;
            break;
        case 23:
            type = 0;
            break;
        case 97:
            type = 4;
            break;
        default:
            Log.e(TAG, "unknown encoder type:" + codecType);
            break;
        }
        return type;
    }

    public void enableAEC(boolean enable) { // yy-media-interface
        AudioProcessConfig.enableAecm(enable);
    }

    public void setStereoPlayer(boolean use) { // yy-media-interface
        mJniProxy.yymedia_set_use_stereo_player(use);
    }

    public void enableNearendAudioProcessing(boolean enable) { // yy-media-interface
        AudioProcessConfig.enableNearendAudioProcessing(enable);
    }

    public void setBufferSize(int initDelay, int capacity) { // yy-media-interface
        // Only stored here; the values take effect at the next connect.
        mInitDelay = initDelay;
        mCapacity = capacity;
    }

    public void setJBMaxDelay(int jbMaxDelay) { // yy-media-interface
        // Stored in SdkConfig only; connect reads it together with the minimum delay when it
        // builds the jitter config.
        SdkConfig.instance().setJBMaxDelay(jbMaxDelay);
    }

    public void setJBMinDelay(int jbMinDelay) { // yy-media-interface
        SdkConfig.instance().setJBMinDelay(jbMinDelay);
    }

    public void setIsGroupCall(boolean isGroupCall) { // yy-media-interface
        // Kept both in SdkConfig and in native code, unlike the jitter delays, which wait for
        // connect.
        SdkConfig.instance().setIsGroupCall(isGroupCall);
        mJniProxy.yymedia_set_is_group_call(isGroupCall);
    }

    public void enableCompactVoiceHeader(boolean enable) { // yy-media-interface
        mJniProxy.yymedia_enable_compact_voice_header(enable);
    }

    public void setIsCaller(boolean isCaller) { // yy-media-interface
        mJniProxy.yymedia_set_is_caller(isCaller);
    }

    public boolean setEncoderType(int codecType, int bitsPerSample, boolean isVbr, int additionalFecNum, boolean enableAmrNb, int amrNbLevel) {
        int type = translateEncodeType(codecType, bitsPerSample, isVbr, additionalFecNum, enableAmrNb, amrNbLevel);
        mJniProxy.yymedia_set_encoder_type(type, isVbr, additionalFecNum);
        return false;
    }

    public void enableP2p(boolean enable, boolean sendP2pBothLink) { // yy-media-interface
        mJniProxy.yymedia_enable_p2p(enable, sendP2pBothLink);
    }

    public void muteMe(boolean mute) { // yy-media-interface
        mJniProxy.yymedia_mute_me(mute);
    }

    public void fixCompactHeader(boolean fix) {
        mJniProxy.yymedia_setFixCompactHeader(fix);
    }

    public void pauseMediaFromServer(int smode, int speerNum, int[] speerUids, int[] speerModes) {
        mJniProxy.yymedia_pause_media_from_server(smode, speerNum, speerUids, speerModes);
    }

    public void resumeMediaFromServer(int smode, int speerNum, int[] speerUids, int[] speerModes) {
        mJniProxy.yymedia_resume_media_from_server(smode, speerNum, speerUids, speerModes);
    }

    public void mutePlayer(boolean mute) {
        mJniProxy.yymedia_mute_player(mute);
    }

    public void pauseMedia() { // yy-media-interface
        mJniProxy.yymedia_pause_media();
    }

    public void resumeMedia() { // yy-media-interface
        mJniProxy.yymedia_resume_media();
    }

    public void enableAGC(boolean enable, int mode) { // yy-media-interface
        AudioProcessConfig.enableAGC(enable);
    }

    public void setVolLevel(int level) { // yy-media-interface
        mJniProxy.yymedia_set_volume_level(level);
    }

    public void changeSystemVol(int vol) { // yy-media-interface
        // Does nothing before the first state 901 after connect. Each call cancels any pending
        // task and reposts it, so a burst of calls yields one volume read 500 ms after the last
        // call.
        if (mHandler != null && mLoginedOnce) {
            mHandler.removeCallbacks(changeSystemVolTask);
            mHandler.postDelayed(changeSystemVolTask, DELAY_SYSTEM_VOLUMN_CHANGE);
        }
    }

    /**
     * Reads current and maximum volume for the stream chosen by AudioDeviceManager and lets
     * AudioParams decide the change; returns 0 when no AudioParams instance exists.
     */
    public int adjustSystemVol(boolean up, boolean exceedMax) {
        int addSysVol = 0;
        AudioDeviceManager adm = AudioDeviceManager.instance();
        AudioManager audioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int curSysVol = audioMgr.getStreamVolume(adm.getVolumeStream());
        int maxSysVol = audioMgr.getStreamMaxVolume(adm.getVolumeStream());
        AudioParams params = AudioParams.inst();
        if (params != null) {
            addSysVol = params.adjustVolume(curSysVol, maxSysVol, up, exceedMax);
        }
        return addSysVol;
    }

    public int getExtraVolPercentage() {
        AudioParams params = AudioParams.inst();
        // Integer percentage, truncated: extra volume 3 of a maximum of 8 gives 300 / 8 = 37.
        return params.getExtraVol() * 100 / params.getExtraVolMax();
    }

    public int getSysVolPercentage() {
        AudioDeviceManager adm = AudioDeviceManager.instance();
        AudioManager audioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int curSysVol = audioMgr.getStreamVolume(adm.getVolumeStream());
        int maxSysVol = audioMgr.getStreamMaxVolume(adm.getVolumeStream());
        // Integer percentage, truncated: volume 5 of a maximum of 7 gives 500 / 7 = 71.
        return curSysVol * 100 / maxSysVol;
    }

    public void enableSendDoubleVoice(boolean enable) {
        mJniProxy.yymedia_enable_send_double_voice(enable);
    }

    public void enableYYCallAudioRS(boolean enable) { // yy-media-interface
        mJniProxy.yymedia_enable_app_rs(enable);
    }

    public void enableVoipCall(boolean enable) { // yy-media-interface
        mJniProxy.yymedia_enable_voip_call(enable);
    }

    public void enableAudioLoop(boolean enable) { // yy-media-interface
        mJniProxy.yymedia_enable_audio_loop(enable);
    }

    public void enableMultiFrameSwitch(boolean enable) {
        mJniProxy.yymedia_enable_multiframe_switch(enable);
    }

    public void setPlayerMaxCount(int maxCount) {
        mJniProxy.yymedia_set_max_player_count(maxCount);
    }

    /*------------------------------------------------------------------*
     * 
     * 
     * 以下是各种主动命令
     * 
     * 
     *------------------------------------------------------------------*/
    public void playRingtone(byte[] pcmData, YYMediaService.IRingtoneCompletionListener complete) {
        // The completion listener is installed before playback starts, so it is already in place
        // when native code reports the end.
        mJniProxy.setRingtoneCompletionListener(complete);
        mJniProxy.yymedia_play_ringtone(pcmData);
    }

    public void addDtmfEvent(byte c) {
        mJniProxy.yymedia_add_dtmf_event(c);
    }

    public void prepare(int uid, int sid, int subSid, byte[] hisUidCookie, int timestamp, int myUidCookieKeyVer, byte netType) { // yy-media-interface
        // A new LoginInfo replaces any earlier one; the cookie array is stored by reference.
        mLoginInfo = new LoginInfo();
        mLoginInfo.uid = uid;
        mLoginInfo.sid = sid;
        mLoginInfo.subSid = subSid;
        mLoginInfo.cookie = hisUidCookie;
        mLoginInfo.timestamp = timestamp;
        mLoginInfo.cookieKeyVer = myUidCookieKeyVer;
        mLoginInfo.netType = netType;
    }

    /**
     *  把整形list出来的short值转换为short型
     * @param list
     * @return
     */
    private short[] listToShortHelper(List<Integer> list) {
        // shortValue keeps the low 16 bits, so ports above 32767 become negative (40000 becomes
        // -25536); native code receives the raw 16-bit pattern.
        short[] copy = new short[list.size()];
        int i = 0;
        for (Integer port : list) {
            copy[i++] = port.shortValue();
        }

        return copy;
    }


    /**
     * 登陆认证等需要网络操作
     */
    public void networkOP(int action, List<IPInfo> medias) {
        // 没有登录信息时
        if (mLoginInfo == null) {
            Log.e(TAG, "no available loginfo.");
            return;
        }

        // Index i links each server's address with its TCP and UDP port arrays across the three
        // parallel arrays.
        int[] ipList = new int[medias.size()];
        short[][] tcpPortsList = new short[medias.size()][];
        short[][] udpPortsList = new short[medias.size()][];
        
        int i = 0;
        for (IPInfo msi : medias) {
            ipList[i] = msi.getIP();
            tcpPortsList[i] = listToShortHelper(msi.getTcpPorts());
            udpPortsList[i] = listToShortHelper(msi.getUdpPorts());
            ++i;
        }
        
        switch (action) {
            // Action 301 updates only server addresses, while 305 sends the full login data from
            // prepare with them; any other action is logged and ignored after the arrays are
            // built.
            case 301: // 更新ms地址
                mJniProxy.yymedia_update_ms(ipList, tcpPortsList, udpPortsList);
                Log.e(TAG, "[yyservice]reget media server addr result:" + medias);
                break;
            case 305: // 重新设置ms
                mJniProxy.yymedia_prepare(mLoginInfo.uid, mLoginInfo.sid, mLoginInfo.subSid, mLoginInfo.cookie, mLoginInfo.timestamp,
                        mLoginInfo.cookieKeyVer, mLoginInfo.netType, ipList, tcpPortsList, udpPortsList);
                Log.e(TAG, "[yyservice]reset media server addr:" + medias.size());
                break;
            default:
                Log.w(TAG, "[YYMediaService]unknown network OP:" + action);
                break;
        }
        
    }

    public void connect() { // yy-media-interface
        // Saved audio parameters are loaded before anything else reads them; disconnect stores
        // them back.
        AudioParams.inst().loadParams();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (SdkEnvironment.CONFIG.audioUseVoiceComm) {
                Log.i("yy-video", "### use mic: voice communication !!!");
                setMicType(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            }
            // Checked after the voice-communication source, so when both options are enabled
            // VOICE_CALL wins.
            if (SdkEnvironment.CONFIG.audioUseVoiceCall) {
                Log.i("yy-audio-record", "### use mic: voice call !!!!");
                setMicType(MediaRecorder.AudioSource.VOICE_CALL);
            }
        }
        mNetStateListener.start();
        // A new statistics task is created on each connect and first runs after CPUUSAGE_INTERVAL;
        // disconnect stops it through its running flag instead of removing it from the handler.
        mCpuMemoryStatistcs = new CPUMemoryStatistics(mHandler);
        mHandler.postDelayed(mCpuMemoryStatistcs, CPUUSAGE_INTERVAL);
        // Reset so that the first state 901 of this connection triggers the volume sync again.
        mLoginedOnce = false;
        mJniProxy.yymedia_set_use_stereo_player(SdkEnvironment.CONFIG.audioUseStereo);
        // Argument order is minimum delay, initial delay, maximum delay, capacity; setBufferSize
        // and the SdkConfig setters must have been called before connect to count.
        mJniProxy.yymedia_set_jitter_config(SdkConfig.instance().getJBMinDelay(), mInitDelay, SdkConfig.instance().getJBMaxDelay(), mCapacity);
        mJniProxy.yymedia_enable_peer_alive_check(SdkConfig.instance().isPeerAliveEnabled(), SdkConfig.instance().getPeerAliveThreshold());

        mJniProxy.yymedia_connect();
    }

    public void disconnect() { // yy-media-interface
        // Audio parameters are saved before teardown so the next connect's loadParams sees them.
        AudioParams.inst().storeAudioParams();
        mNetStateListener.stop();
        if (mCpuMemoryStatistcs != null) {
            mCpuMemoryStatistcs.setRunningFlag(false);
        }
        // Cleared so that a changeSystemVol call after disconnect posts nothing.
        mLoginedOnce = false;

        mJniProxy.yymedia_disconnect();
    }

    public void startRecord() { // yy-media-interface
        mJniProxy.yymedia_start_capture();
    }

    public void stopRecord() { // yy-media-interface
        mJniProxy.yymedia_stop_capture();
    }

    public void startKaraoke(String filePath) {
        // The karaoke and microphone methods from here on are direct pass-throughs to the native
        // player, whose volume limits come from the getMin and getMax getters.
        mJniProxy.yymedia_start_karaoke(filePath);
    }

    public void stopKaraoke() {
        mJniProxy.yymedia_stop_karaoke();
    }

    public void pauseKaraoke() {
        mJniProxy.yymedia_pause_karaoke();
    }

    public void resumeKaraoke() {
        mJniProxy.yymedia_resume_karaoke();
    }

    public int getKaraokeFileDuration() {
        return mJniProxy.yymedia_get_karaoke_file_duration();
    }

    public int getKaraokeCurrentPlayPosition() {
        return mJniProxy.yymedia_get_karaoke_current_play_position();
    }

    public void setKaraokeVolume(int volume) {
        mJniProxy.yymedia_set_karaoke_volume(volume);
    }

    public int getKaraokeVolume() {
        return mJniProxy.yymedia_get_karaoke_volume();
    }

    public void setMicVolume(int volume) {
        mJniProxy.yymedia_set_mic_volume(volume);
    }

    public int getMicVolume() {
        return mJniProxy.yymedia_get_mic_volume();
    }

    public int getMicMinVolume() {
        return mJniProxy.yymedia_get_mic_min_volume();
    }

    public int getMicMaxVolume() {
        return mJniProxy.yymedia_get_mic_max_volume();
    }

    public int getKaraokeMinVolume() {
        return mJniProxy.yymedia_get_karaoke_min_volume();
    }

    public int getKaraokeMaxVolume() {
        return mJniProxy.yymedia_get_karaoke_max_volume();
    }

    public void setKaraokePlayerListener(YYMediaService.IKaraokePlayerkListener listener) {
        mJniProxy.setKaraokePlayerListener(listener);
    }

    public void stopStatistics() { // yy-media-interface
        mJniProxy.yymedia_stop_statistics();
    }

    public void startAudioStatusCheck() {
        mJniProxy.yymedia_start_audio_status_check();
    }

    public void stopAudioStatusCheck() {
        mJniProxy.yymedia_stop_audio_status_check();
    }

    public void updatePeersNetworkType(int myNetworkType, int hisNetworkType) { // yy-media-interface
        mJniProxy.yymedia_update_peers_network_type(myNetworkType, hisNetworkType);
    }

    public void updateLocalIp(int ip) { // yy-media-interface
        // Also called by the wrapper listener on state 901 with a freshly refreshed local address.
        mJniProxy.yymedia_update_localIp(ip);
    }

    public int getRTT() { // yy-media-interface
        // The RTT, loss, byte-count and voice-break getters read values kept by native code; they
        // need the proxy from onCreate.
        return mJniProxy.yymedia_get_rtt();
    }

    public int getRTTMS() { // yy-media-interface
        return mJniProxy.yymedia_get_rttMs();
    }

    public int getRTTRS() { // yy-media-interface
        return mJniProxy.yymedia_get_rttRs();
    }

    public int getMissingRate() { // yy-media-interface
        return mJniProxy.yymedia_get_play_loss_rate();
    }

    public int getBytesRead() { // yy-media-interface
        return mJniProxy.yymedia_get_bytes_read();
    }

    public int getBytesWrite() { // yy-media-interface
        return mJniProxy.yymedia_get_bytes_write();
    }

    public int getBytesReadPerSecond() { // yy-media-interface
        return mJniProxy.yymedia_get_bytes_read_per_second();
    }

    public int getBytesWritePerSecond() { // yy-media-interface
        return mJniProxy.yymedia_get_bytes_write_per_second();
    }

    public long getTotalBytesRead() { // yy-media-interface
        return mJniProxy.yymedia_get_total_bytes_read();
    }

    public long getTotalBytesWrite() { // yy-media-interface
        return mJniProxy.yymedia_get_total_bytes_write();
    }

    public int getVoiceBrokenTime() { // yy-media-interface
        return mJniProxy.yymedia_get_voice_broken_time();
    }

    public int getVoiceBrokenCount() { // yy-media-interface
        return mJniProxy.yymedia_get_voice_broken_count();
    }

    public boolean isInP2pMode() { // yy-media-interface
        return mJniProxy.yymedia_is_in_p2p_mode();
    }

    public boolean isAudioRSEnable() { // yy-media-interface
        return mJniProxy.yymedia_is_rs_enable();
    }

    public CPUMemoryStatistics getStatistics() {
        // Returns the task created by the most recent connect, or null if connect has never run.
        return mCpuMemoryStatistcs;
    }

}
