/*
 * Exposes an audio and call-media API that forwards nearly every request to a YYMediaService
 * running in the same process. The constructor loads three native libraries and stores the context
 * and the app files directory. It then logs version data, starts native crash logging and passes
 * build info to YYMediaJniProxy. bind() asks Android to bind the service. When mConnection's
 * onServiceConnected fires, it stores the service object, sets mIsBound and notifies the bound
 * listener, and the forwarding methods should be called only after that. Forwarding methods either
 * run checkService first or test mIsBound and mServiceImpl themselves, and release() drops the
 * listener and unbinds.
 */
package com.lorlator.mobile.mediasdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.SystemClock;

import com.lorlator.mobile.audio.LorlaTorVersion;
import com.lorlator.mobile.util.CPUFeatures;
import com.lorlator.mobile.util.LibraryLoader;
import com.lorlator.mobile.util.Log;
import com.lorlator.mobile.util.NativeCrashLogger;
import com.lorlator.mobile.util.SdkEnvironment;

import java.util.HashSet;
import java.util.List;

/**
 * One instance owns one service binding through mConnection. The static members (debug flag, proxy
 * setters, device model sets, version getters) are shared by every instance.
 */
public class YYMedia {

    private static final String TAG = "yy-media";

    /**
     * Static, so enableDebug on any instance changes how checkService reacts for all of them: true
     * makes an unbound call throw, false only logs it.
     */
    private static boolean sIsDebug = false;

    /**
     * Public status codes in the 901 to 920 range. No method in this class reads them; they are
     * exposed for callers to compare against.
     */
    public static final int MEDIA_SERVER_CONNECTED = 901;
    public static final int MEDIA_SERVER_CONNECTED_TCP = 902;
    public static final int MEDIA_SERVER_CONNECTING = 903;
    public static final int MEDIA_SERVER_CONNECT_FAIL = 904;

    public static final int MEDIA_P2P_CONNECTED = 905;
    public static final int MEDIA_P2P_DISCONNECTED = 906;

    public static final int MEDIA_PEER_CONNECTED = 909;

    public static final int MEDIA_PEER_NOT_ALIVE=910;
    public static final int MEDIA_PEER_BECOME_ALIVE=911;
    public static final int MEDIA_RECORDER_DEVICE_ERROR=912;
    public static final int MEDIA_FIRST_VOICE_RECEIVED=913;

    public static final int MEDIA_REGET_MS_LIST=920;

    /**
     * Public network type codes. Callers compare them with netType or pass them on; nothing in
     * this class branches on them.
     */
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;

    public static final int NETWORK_3G = 3;

    public static final int NETWORK_UNKNOWN = 5;

    /**
     * Mutable static shared by all instances. Its default 0 matches none of the NETWORK_* codes,
     * so 0 reads as "not yet set".
     */
    public static int netType = 0;

    /**
     * Audio route codes: 0 is the earpiece and 1 is the loudspeaker.
     */
    public static final int EARPIECE = 0;
    public static final int LOUDSPEAKER = 1;

    // to check the stop reason of karaoke playing
    public static final int KARAOKE_STOP_REASON_STOP_WAS_CALLED = 1;
    public static final int KARAOKE_STOP_REASON_END_OF_FILE = 0;
    public static final int KARAOKE_STOP_REASON_INVALID_FILE_FORMAT = -1;

    /**
     * Device model names are filled once in the static block below and matched by exact string.
     * The references are final but the sets stay mutable. "MI 2" appears in both the AECM and
     * stereo sets, and "MI-ONE Plus" in both the voice-communication and stereo sets.
     */
    public static final HashSet<String> MODELS_VOICE_COMMUNICATION = new HashSet<String>();
    public static final HashSet<String> MODELS_AECM_ON_EARPHONE = new HashSet<String>();
    public static final HashSet<String> MODELS_STEREO_ONLY = new HashSet<String>();
    static {
        MODELS_VOICE_COMMUNICATION.add("MI-ONE Plus");
        MODELS_VOICE_COMMUNICATION.add("Galaxy Nexus");

        MODELS_AECM_ON_EARPHONE.add("MI 2");

        MODELS_STEREO_ONLY.add("MI 2");
        MODELS_STEREO_ONLY.add("MI-ONE Plus");
        MODELS_STEREO_ONLY.add("MI 1S");
        MODELS_STEREO_ONLY.add("GIO-GiONEE C620");
        MODELS_STEREO_ONLY.add("Coolpad 5891");
    }

    /**
     * Passed unchanged to the service by setKaraokePlayerStatusListener. onStop's status is meant
     * to carry one of the KARAOKE_STOP_REASON_* values: 1, 0 or -1.
     */
    public interface onKaraokePlayerStatusListener {
        void onStart(int uduration);

        // status: the stop reason
        void onStop(int status);
    }

    /**
     * Handed to the service through setMediaReadyListener, so the service, not this class, decides
     * when callbacks fire.
     */
    public interface OnMediaConnectionStatusListener {

        void onMediaConnectionStatusChange(int status);
    }

    public interface OnPeriodNotifyVoiceResentListener{
        void onPeriodNotifyVoiceResent(int seq);
    }

    public interface OnSpeakerChangeListener {
        void onSpeakerChange(int[] speakerList, int size);
    }
    
    /**
     * Fired once per onServiceConnected through serviceBound. It is the signal that forwarding
     * methods can now reach the service.
     */
    public interface OnMediaServiceBoundListener{
        void onMediaServiceBound();
    }
    
    public interface LocalSpeakChangeListener{
        void onLocalSpeakChange(int isSpeak);
    }

    public interface onRingtoneCompletionListener {
        void onCompletion();
    }

    /**
     * Set only in onServiceConnected and cleared only in onServiceDisconnected. It stays null from
     * construction until the first connection.
     */
    private YYMediaService mServiceImpl;
    /**
     * Set by bind and cleared by release, so a connection that completes after release notifies
     * nobody.
     */
    private OnMediaServiceBoundListener mListener;
    
    /**
     * Assigned after the library load attempt. doBindService and doUnBindService both use it, so
     * it must stay the same context for a matching bind and unbind.
     */
    private Context mContext = null;

    /**
     * Returned directly by getIPList without any service check.
     */
    private String iplist = "";
    /**
     * Kept on this object only. Unlike the other listener setters,
     * setOnPeriodNotifyVoiceResentListener does not pass it to the service.
     */
    private OnPeriodNotifyVoiceResentListener mOnPeriodNotifyVoiceResentListener;
    /**
     * Loads native code before anything else so the JNI call at the end can work. An
     * UnsatisfiedLinkError from CPUFeatures.init or initModule is logged and construction
     * continues with the steps below.
     */
    public YYMedia(Context context) {
        try{
            CPUFeatures.init(context);

            initModule(context);

        }catch(UnsatisfiedLinkError e){
            Log.e(TAG, "### load library failed in YYVideo()!!!", e);
        }
        mContext = context;

        // Static field, so the files directory of the most recently constructed instance's context
        // is the one kept.
        SdkEnvironment.appFilesDir = context.getFilesDir().getPath();
        Log.i(TAG, "[YYMediaAPI]create instance @" + SystemClock.uptimeMillis());
        Log.i(TAG, "[YYMediaAPI]SDK Version:" + LorlaTorVersion.getVersionName());
        Log.i(TAG, "[YYMediaAPI]SDK Version Code:" + LorlaTorVersion.getVersionCode());
        Log.i(TAG, "[YYMediaAPI]SDK Version Tag:" + LorlaTorVersion.getVersionTag());
        
        // Runs after the library load attempt and before build info is pushed to native code.
        NativeCrashLogger.Initialize(context);
        // The platform name sent to native code is the fixed string "Android".
        YYMediaJniProxy.yymedia_set_build_info(LorlaTorVersion.getVersionCode(),LorlaTorVersion.getVersionName(), LorlaTorVersion.getVersionTag(), LorlaTorVersion.DEBUG, "Android");
    }

    /**
     * Public and static, so it can be called before any instance exists. Libraries load in the
     * fixed order yycommonlib, audiosdk, newaudio, each with this class's loader. A load error
     * thrown by LibraryLoader.load propagates to a direct caller; only the constructor catches
     * UnsatisfiedLinkError.
     */
    public static void initModule(Context context) {
        LibraryLoader.load(context, "yycommonlib", YYMedia.class.getClassLoader());
        LibraryLoader.load(context, "audiosdk"   , YYMedia.class.getClassLoader());
        LibraryLoader.load(context, "newaudio"   , YYMedia.class.getClassLoader());
    }
    
    public Context context() {
        return mContext;
    }

    public static String getVersion() {
        return LorlaTorVersion.getVersionName();
    }

    public static int getVersionCode() {
        return LorlaTorVersion.getVersionCode();
    }

    public static String getVersionTag() {
        return LorlaTorVersion.getVersionTag();
    }
    
    /**
     * The parameter shadows the static field, so the assignment must qualify the field with the
     * class name.
     */
    public static void enableDebug(boolean sIsDebug) {
        YYMedia.sIsDebug = sIsDebug;
    }

    /**
     * Needs no bound service because it goes straight to JNI. The port is a signed Java short, so
     * ports above 32767 arrive negative: 40000 is passed as 40000 − 65536 = −25536.
     */
    public static void setProxy(boolean proxyFlag, int ip, short port) {
        YYMediaJniProxy.yymedia_set_proxy_info(proxyFlag, ip, port);
    }
    /**
     * Also static and service-free. The flag and credentials go to JNI together in one call.
     */
    public static void setProxyAuth(boolean proxyAuthFlag,String proxyAuthName,String proxyAuthPass) {
        YYMediaJniProxy.yymedia_set_proxy_auth_name(proxyAuthFlag,proxyAuthName,proxyAuthPass);
    }
    /**
     * 设置是否为主叫
     * @param isCaller
     */
    public void setIsCaller(boolean isCaller){
        Log.d(TAG, "[YYMediaAPI]:setIsCaller = " + isCaller);
        checkService();
        mServiceImpl.setIsCaller(isCaller);
    }

    /**
     * 设置是不是群通话模式
     * @param isGroupCall
     */
    public void setIsGroupCall(boolean isGroupCall) {
        Log.d(TAG, "[YYMediaAPI]:setIsGroupCall = " + isGroupCall);
        checkService();
        mServiceImpl.setIsGroupCall(isGroupCall);
    }

    /**********************************************
     *
     * mediasdk service manager.
     *
     ***********************************************/

    private boolean mIsBound = false;

    /**
     * The listener is stored before binding so that onServiceConnected can find it. bindService
     * returns at once, and the connection arrives later through mConnection. Calling bind again
     * replaces the listener.
     */
    public void bind(OnMediaServiceBoundListener listener)  {
        mListener = listener;
        doBindService();
    }

    /**
     * Called from onServiceConnected after mServiceImpl and mIsBound are set, so the listener may
     * call forwarding methods straight away.
     */
    private void serviceBound(){
        if(mListener != null){
            mListener.onMediaServiceBound();
            Log.d(TAG, "MediaSDK service connected");
        } else {
            Log.d(TAG, "MediaSDK service connected but no listener to handle it");
        }
    }

    /**
     * Uses the same two conditions that checkService tests, so callers can check readiness without
     * triggering its log or exception.
     */
    public boolean IsServiceOK(){
        return mIsBound && mServiceImpl != null;
    }

    /**
     * Needs both the flag and the reference. After doUnBindService the reference can remain while
     * mIsBound is false, and that state still counts as unbound.
     */
    private void checkService() {
        if (!mIsBound || mServiceImpl == null) {
            Log.e(TAG,"[yymedia-svc]service haven't been bound!");
            if (sIsDebug) {
                throw new IllegalStateException("YYMediaService haven't been bound!");
            }
        }
    }

    /**
     * Unlike most forwarders, prepare and connect skip checkService. When unbound they do nothing
     * silently: no error log and no exception even in debug mode.
     */
    public void prepare(int uid, int sid, int subSid, byte[] cookie, int timestamp, int cookiekeyver) {
        Log.d(TAG, "[YYMediaAPI]prepare:" + uid + "," + sid);
        if(mIsBound && mServiceImpl != null) {
            mServiceImpl.prepare( uid,  sid,  subSid,  cookie,  timestamp,  cookiekeyver);
        }
    }

    public void connect() {
        Log.d(TAG, "[YYMediaAPI]connect");
        if(mIsBound && mServiceImpl != null) {
            mServiceImpl.connect();
        }
    }

    /**
     * Op codes 301 to 305 for networkOP; the value is passed through unchecked.
     */
    public static final int OP_ADD_SERVER_LIST = 301;
    public static final int OP_ADD_SERVER = 302;
    public static final int OP_REMOVE_SERVER = 303;
    public static final int OP_REMOVE_SERVER_LIST = 304;
    public static final int OP_RESET_SERVER_LIST = 305;

    /**
     * The log line calls msList.size() before checkService, so a null list throws
     * NullPointerException even when the service is bound.
     */
    public void networkOP(int op, List<IPInfo> msList) {
        Log.d(TAG, "[YYMediaAPI]networkOP:" + op + ",msList:" + msList.size());
        checkService();
        mServiceImpl.networkOP( op, msList);
    }

    public void disconnect() {
        Log.d(TAG, "[YYMediaAPI]disconnect");
        checkService();
        mServiceImpl.disconnect();
    }

    /**
     * 获取当前累积的播放卡住的时间
     * @return （毫秒）
     */
    public int getVoiceBrokenTime() {
        checkService();
        return mServiceImpl.getVoiceBrokenTime();
    }

    /**
     * 获取当前累积的播放卡住的次数
     * @return
     */
    public int getVoiceBrokenCount() {
        checkService();
        return mServiceImpl.getVoiceBrokenCount();
    }

    public void startRecord() {
        Log.d(TAG, "[YYMediaAPI]startRecord");
        checkService();
        mServiceImpl.startRecord();
    }

    public void stopRecord() {
        Log.d(TAG, "[YYMediaAPI]stopRecord");
        checkService();
        mServiceImpl.stopRecord();
    }

    /**
     * 开始播放卡拉OK伴奏文件
     * @param file：伴奏文件路径及文件名
     */
	public void startKaraoke(String file) {
		Log.d(TAG, "[YYMediaAPI]startKaraoke");
		checkService();
		mServiceImpl.startKaraoke(file);
	}

	/**
     * 停止播放卡拉OK伴奏文件
     */
	public void stopKaraoke() {
		Log.d(TAG, "[YYMediaAPI]stopKaraoke");
		checkService();
		mServiceImpl.stopKaraoke();
	}

	/**
     * 暂停播放卡拉OK伴奏文件
     */
	public void pauseKaraoke() {
		Log.d(TAG, "[YYMediaAPI]pauseKaraoke");
		checkService();
		mServiceImpl.pauseKaraoke();
	}

	/**
     * 恢复播放卡拉OK伴奏文件
     */
	public void resumeKaraoke() {
		Log.d(TAG, "[YYMediaAPI]resumeKaraoke");
		checkService();
		mServiceImpl.resumeKaraoke();
	}

	/**
     * 获取卡拉OK伴奏文件总长
     * @return：文件总长（毫秒）
     */
	public int getKaraokeFileDuration() {
		Log.d(TAG, "[YYMediaAPI]getKaraokeFileDuration");
		checkService();
		return mServiceImpl.getKaraokeFileDuration();
	}

	/**
     * 获取卡拉OK伴奏播放当前位置
     * @return：当前位置（毫秒）
     */
    public int getKaraokeCurrentPlayPosition() {
        Log.d(TAG, "[YYMediaAPI]getKaraokeCurrentPlayPosition");
        checkService();
        return mServiceImpl.getKaraokeCurrentPlayPosition();
    }

    /**
     * 获取卡拉OK伴奏播放的最小音量
     * @return：最小音量
     */
    public int getKaraokeMinVolume() {
        Log.d(TAG, "[YYMediaAPI]getKaraokeMinVolume");
        checkService();
        return mServiceImpl.getKaraokeMinVolume();
    }
    
    /**
     * 获取卡拉OK伴奏播放的最大音量
     * @return：最大音量
     */
    public int getKaraokeMaxVolume() {
        Log.d(TAG, "[YYMediaAPI]getKaraokeMaxVolume");
        checkService();
        return mServiceImpl.getKaraokeMaxVolume();
    }

    /**
     * 设置卡拉OK伴奏播放音量
     * @param gain ：音量增益
     */
    public void setKaraokeVolume(int gain) {
        Log.d(TAG, "[YYMediaAPI]setKaraokeVolume");
        checkService();
        mServiceImpl.setKaraokeVolume(gain);
    }

    /**
     * 获取卡拉OK伴奏播放音量
     * @return 当前音量
     */
    public int getKaraokeVolume() {
        Log.d(TAG, "[YYMediaAPI]getKaraokeVolume");
        checkService();
        return mServiceImpl.getKaraokeVolume();
    }

    /**
     * 设置麦克风录音音量
     * @param gain ：音量增益
     */
    public void setMicVolume(int gain) {
        Log.d(TAG, "[YYMediaAPI]setMicVolume");
        checkService();
        mServiceImpl.setMicVolume(gain);
    }

    /**
     * 获取麦克风录音音量
     * @return 当前音量
     */
    public int getMicVolume() {
        Log.d(TAG, "[YYMediaAPI]getMicVolume");
        checkService();
        return mServiceImpl.getMicVolume();
    }

    /**
     * 获取麦克风录音的最小音量
     * @return：最小音量
     */
    public int getMicMinVolume() {
        Log.d(TAG, "[YYMediaAPI]getMicMinVolume");
        checkService();
        return mServiceImpl.getMicMinVolume();
    }
    
    /**
     * 获取麦克风录音的最大音量
     * @return：最大音量
     */
    public int getMicMaxVolume() {
        Log.d(TAG, "[YYMediaAPI]getMicMaxVolume");
        checkService();
        return mServiceImpl.getMicMaxVolume();
    }

    /**
     * 设置卡拉OK伴奏播放情况监听器
     * @param listener：监听器对象
     */
    public void setKaraokePlayerStatusListener(onKaraokePlayerStatusListener listener) {
        Log.d(TAG, "[YYMediaAPI]setKaraokePlayerStatusListener");
        checkService();
        mServiceImpl.setKaraokePlayerStatusListener(listener);
    }
	
    public void stopStatistics() {
        Log.d(TAG, "[YYMediaAPI]stopStatistics");
        checkService();
        mServiceImpl.stopStatistics();
    }

    public void muteMe(boolean bMute) {
        Log.d(TAG, "[YYMediaAPI]mute me:" + bMute);
        checkService();
        mServiceImpl.muteMe(bMute);
    }

    /**
     * Sends uid 0 with allmode 1 and empty uid and mode arrays, so no per-user entries are
     * included. resumeMediaFromServer mirrors this with allmode 0.
     */
    public void pauseMediaFromServer() {
        Log.d(TAG, "[YYMediaAPI]pause media from  server.");
        int uid=0;
        int allmode = 1;
        int[] uIds = new int[0];
        int[] umodes = new int[0];
        checkService();
        mServiceImpl.pauseMediaFromServer(uid,allmode,uIds,umodes);
    }

    public void resumeMediaFromServer() {
        Log.d(TAG, "[YYMediaAPI]resume media from server.");
        int uid=0;
        int allmode = 0;
        int[] uIds = new int[0];
        int[] umodes = new int[0];
        checkService();
        mServiceImpl.resumeMediaFromServer(uid,allmode, uIds,umodes);
    }

    /**
     * 设置是否静音
     * @param bMute
     */
    public void mutePlayer(boolean bMute) {
        Log.d(TAG, "[YYMediaAPI]mute player:" + bMute);
        checkService();
        mServiceImpl.mutePlayer(bMute);
    }

    public void pauseMedia() {
        Log.d(TAG, "[YYMediaAPI]pauseMedia, stop sending voice to me.");
        checkService();
        mServiceImpl.pauseMedia();
    }

    public void resumeMedia() {
        Log.d(TAG, "[YYMediaAPI]resumeMedia, start sending voice to me.");
        checkService();
        mServiceImpl.resumeMedia();
    }

    /**
     * 设置软件AGC开关和参数
     */
    public void enableAGC(boolean enable, int targetVal) {
        Log.d(TAG, "[YYMediaAPI]enableAGC:" + enable + ",val=" + targetVal);
        checkService();
        mServiceImpl.enableAGC(enable, targetVal);
    }

	/**
     * Set voice level.
     * @param nVol
     */
	public void setVolLevel(int nVol) {
	    Log.d(TAG, "[YYMediaAPI]setVolLevel:" + nVol);
        checkService();
		mServiceImpl.setVolLevel(nVol);
	}

	/**
     * Adjust system volume
     * @param nVol
     */
	public void changeSystemVol(int nVol) {
		// This forwarder and the volume and audio-check methods after it skip the log line but
		// keep the checkService precondition.
		checkService();
		mServiceImpl.changeSystemVol(nVol);
	}

	/**
     * 调整系统音量
     */
	public int adjustSystemVol(boolean bAdd, boolean bBoost) {
		checkService();
		return mServiceImpl.adjustSystemVol(bAdd, bBoost);
	}

	/**
     * Get Extra Volume Percentage
     */
	public int getExtraVolPercentage() {
		checkService();
		return mServiceImpl.getExtraVolPercentage();
	}

	/**
     * Get System Volume Percentage
     */
	public int getSysVolPercentage() {
		checkService();
		return mServiceImpl.getSysVolPercentage();
	}

	/**
     * 启动音频状态校验
     */
	public void startAudioStatusCheck() {
		checkService();
		mServiceImpl.startAudioStatusCheck();
	}

	/**
     * 停止音频状态校验
     */
	public void stopAudioStatusCheck() {
		checkService();
		mServiceImpl.stopAudioStatusCheck();
	}

    public void changeSpeakerType() {
        checkService();
        mServiceImpl.changeSpeakerType();
    }
	
	/**
     *	运行时动态设置录音模式
     * @param micType
     */
	public void setMicType(int micType) {
	    Log.d(TAG, "[YYMediaAPI]setMicType:" + micType);
        checkService();
		mServiceImpl.setMicType(micType);
	}

	/**
     * 设置缓存
     * @param beginFrames ：开始播放缓存
     * @param maxFrames：缓存容量
     */
	public void setBufferSize(int beginFrames, int maxFrames) {
	    Log.d(TAG, "[YYMediaAPI]setBufferSize:" + beginFrames + "/" + maxFrames);
        checkService();
		mServiceImpl.setBufferSize(beginFrames, maxFrames);
	}
	
	/**
     * 设置Player的立体声属性
     * @param bStereo ：是否为立体声,true为立体声.
     */
    public void setStereoPlayer(boolean bStereo) {
        Log.d(TAG, "[YYMediaAPI]setStereoPlayer for device not support mono mix:"
                + bStereo);
        checkService();
        mServiceImpl.setStereoPlayer(bStereo);
    }

    public void setJBMaxDelay (int jbMaxDelay) {
        Log.d(TAG, "[YYMediaAPI]setJBMaxDelay=" + jbMaxDelay);
        checkService();
        mServiceImpl.setJBMaxDelay(jbMaxDelay);
    }

    public void setJBMinDelay (int jbMinDelay) {
        Log.d(TAG, "[YYMediaAPI]setJBMinDelay=" + jbMinDelay);
        checkService();
        mServiceImpl.setJBMinDelay(jbMinDelay);
    }

    public void setJBDiscardFrameThreshold(int threshold) {
        Log.d(TAG, "[YYMediaAPI]setJBDiscardFrameThreshold=" + threshold);
        checkService();
        mServiceImpl.setJBDiscardFrameThreshold(threshold);
    }

    public void setPlayerMaxCount(int maxCount) {
        Log.d(TAG, "[YYMediaAPI]setPlayerMaxCount=" + maxCount);
        checkService();
        mServiceImpl.setPlayerMaxCount( maxCount);
    }

	/**
     * destroy the yymedia and release all resource, called in onDestroy in activity.
     */
	public void release() {
	    Log.i(TAG, "[YYMediaAPI]release yymedia service.");
	    mListener = null;
        doUnBindService();

	}

    public int getRTT(){
        checkService();
        return mServiceImpl.getRTT();
    }

    public int getRTTMS(){
        checkService();
        return mServiceImpl.getRTTMS();
    }

    public int getRTTRS(){
        checkService();
        return mServiceImpl.getRTTRS();
    }

    /**
     * Needs no bound service, so it is safe to call before bind completes.
     */
    public String getIPList(){
        return iplist;
    }

    /**
     * 获取丢包率
     */
    public int getMissingRate() {
        Log.d(TAG, "[YYMediaAPI]getMissingRate");
        checkService();
        return mServiceImpl.getMissingRate();
    }

    public int getBytesRead(){
        checkService();
        return mServiceImpl.getBytesRead();
    }

    public int getBytesWrite(){
        checkService();
        return mServiceImpl.getBytesWrite();
    }

    public int getBytesReadPerSecond(){
        checkService();
        return mServiceImpl.getBytesReadPerSecond();
    }

    public int getBytesWritePerSecond(){
        checkService();
        return mServiceImpl.getBytesWritePerSecond();
    }

    public long getTotalBytesRead() {
        checkService();
        return mServiceImpl.getTotalBytesRead();
    }

    public long getTotalBytesWrite() {
        checkService();
        return mServiceImpl.getTotalBytesWrite();
    }

    /**
     * 设置编码器类型, 每包帧数由splitVoice决定(分包为2, 否则为4).
     * @return true:成功设置编码器类型. false:不支持的编码器类型
     */
    public boolean setEncoderType(int codecType, int sampleRate, boolean splitVoice, boolean isHighQuality) {
        // splitVoice picks the frames per packet. For example, (codec, 16000, true, false) becomes
        // framePerPack 2, highQ false, qualityValue 1; with splitVoice false, framePerPack is 4.
        return setEncoderType(codecType, sampleRate, splitVoice, splitVoice ? 2 : 4, isHighQuality, 1);
    }

    /**
     * 设置编码器类型, 使用高音质.
     * @return true:成功设置编码器类型. false:不支持的编码器类型
     */
    public boolean setEncoderType(int codecType, int sampleRate, boolean splitVoice) {
        // Same frame choice as the overload above, but highQ is forced to true with qualityValue
        // 1.
        return setEncoderType(codecType, sampleRate, splitVoice, splitVoice ? 2 : 4, true, 1);
    }

    public boolean setEncoderType(int codecType, int sampleRate, boolean splitVoice, int framePerPack, boolean isHighQuality) {
        // qualityValue is derived from the flag: true becomes 1 and false becomes 0.
        return setEncoderType(codecType, sampleRate, splitVoice, framePerPack, isHighQuality, isHighQuality ? 1 : 0);
    }

    /**
     * The overload that every other setEncoderType reaches. checkService runs only inside the
     * accepted branch, so an unlisted codec returns false without touching the service, even when
     * unbound in debug mode.
     */
    public boolean setEncoderType(int codecType, int sampleRate, boolean splitVoice, int framePerPack, boolean isHighQuality, int qualityValue) {
        Log.i(TAG, "[YYMediaAPI]setEncoderType:codec=" + codecType + ",srate=" + sampleRate + ",split=" + splitVoice + ",frames=" + framePerPack + ",highQ=" + isHighQuality + ",qualityValue=" + qualityValue);
        // only these codec ids are accepted
        if (codecType == 0 || codecType == 23 || codecType == 21 || codecType == 2
         || codecType == 97 || codecType == 5 || codecType == 7 || codecType == 6) {
            checkService();
            mServiceImpl.setEncoderType(codecType, sampleRate, splitVoice, framePerPack, isHighQuality, qualityValue);
            return true;
        }

        return false;
    }

    /**
     * Defaults to high quality with qualityValue 1.
     */
    public boolean setEncoderType(int codecType, int sampleRate, boolean splitVoice, int framePerPack) {
        return setEncoderType(codecType, sampleRate, splitVoice, framePerPack, true, 1);
    }

    public boolean setEncoderType(int codecType, int sampleRate, boolean splitVoice, int framePerPack, int qualityValue) {
        //set high quality true
        return setEncoderType(codecType, sampleRate, splitVoice, framePerPack, true, qualityValue);
    }

    /**
     * 设置soundTouch变声效果.
     */
    public void setSoundTouchEffect(boolean bFemale, float level) {
        Log.d(TAG, "[YYMediaAPI]setSoundTouchEffect:" + bFemale + ",val=" + level);
        checkService();
        mServiceImpl.setSoundTouchEffect(bFemale, level);
    }

    /**
     * SDK收发连接个数：2个为双向，1个为单向，0个为纯测试模式
     */
    public boolean setConnectionNumber(int number) {
        // Accepts only 0, 1 or 2. For example, 3 or −1 returns false before checkService, and the
        // service is not called.
        Log.d(TAG, "[YYMediaAPI]setConnectionNumber:" + number);
        if (number > 2 || number < 0) {
            return false;
        }
        checkService();
        mServiceImpl.setConnectionNumber(number);
        return true;
    }

    /** 开启关闭发送两个一样的语音包 */
    public void enableSendDoubleVoice(boolean enable){
        Log.d(TAG, "[YYMediaAPI]enableSendDoubleVoice:" + enable);
        checkService();
        mServiceImpl.enableSendDoubleVoice(enable);
    }

    /**
     * 开启关闭录音写文件功能
     * @param enable
     */
    public void enableRecordToFile(boolean enable){
        Log.d(TAG, "[YYMediaAPI]enableRecordToFile:" + enable);
        checkService();
        mServiceImpl.enableRecordToFile(enable);
    }
    /**
     * 		设置VAD参数
     * @param muteDetectInMs ：静音持续时间超过此值认为是静音
     * @param voiceDetectInMs：发出声音的持续时间超过次值，认为是发声
     */
    public void setVadConfig(int muteDetectInMs, int voiceDetectInMs){
        Log.d(TAG, "[YYMediaAPI]setVadConfig:" + muteDetectInMs+","+voiceDetectInMs);
        checkService();
        mServiceImpl.setVadConfig(muteDetectInMs, voiceDetectInMs);
    }

    /**
     * 		 开启关闭对对端活着的检查功能
     * @param enable true检查，反之false
     */
    public void enablePeerAliveCheck(boolean enable){
        Log.d(TAG, "[YYMediaAPI]enable PeerAliveCheck:"+enable);
        checkService();
        mServiceImpl.enablePeerAliveCheck(enable);
    }

    /** 使用紧凑型语音包头传输 */
    public void enableCompactVoiceHeader(boolean enable){
        Log.d(TAG, "[YYMediaAPI]enable CompactVoiceHeader:" + enable);
        checkService();
        mServiceImpl.enableCompactVoiceHeader(enable);
    }

    /**
     * 开启关闭紧凑型语音包的FEC功能
     * @param enable
     */
    public void enableCompactVoiceFEC(boolean enable){
        Log.d(TAG, "[YYMediaAPI]enable CompactVoiceFEC:" + enable);
        checkService();
        mServiceImpl.enableCompactVoiceFEC(enable);
    }

    /**
     * 开启关闭音频loop功能
     * @param enable
     */
    public void enableAudioLoop(boolean enable) {
        Log.d(TAG, "[YYMediaAPI]enable AudioLoop:" + enable);
        checkService();
        mServiceImpl.enableAudioLoop(enable);
    }

    /**
     * 判断是否使能RS
     * @return
     */
    public boolean isAudioRSEnable() {
        // With debug off and no service, checkService only logs, and the null test here then
        // returns false. With debug on, checkService throws first.
        checkService();
        if(mServiceImpl != null) {
            return mServiceImpl.isAudioRSEnable();
        }

        return false;
    }

    /**
     * Same guarded pattern as isAudioRSEnable: it returns false when there is no service object.
     */
    public boolean isYYCallRSEnabled() {
        checkService();
        if(mServiceImpl != null) {
            return mServiceImpl.isYYCallRSEnabled();
        }

        return false;
    }

    /**
     * 开启关闭YYCall的RS功能.
     * @param enable
     */
    public void enableYYCallAudioRS(boolean enable) {
        // The public name says AudioRS but the call forwards to the service's enableYYCallRS. It
        // pairs with isYYCallRSEnabled.
        Log.d(TAG, "[YYMediaAPI]enable AudioYYCallAudioRS:" + enable);
        checkService();
        mServiceImpl.enableYYCallRS(enable);
    }

    /**
     * 开启关闭网呼模式
     * @param enable
     */
    public void enableVoipCall(boolean enable) {
        Log.d(TAG, "[YYMediaAPI]enable AudioVoipCall:" + enable);
        checkService();
        mServiceImpl.enableVoipCall(enable);
    }

    /** 是否开启多帧切换 */
    public void enableMultiFrameSwitch(boolean enable){
        Log.d(TAG, "[YYMediaAPI]enable MultiFrame:" + enable);
        checkService();
        mServiceImpl.enableMultiFrameSwitch(enable);
    }

    /**
     * 开启关闭AEC
     * @param enable
     */
    public void enableAEC(boolean enable) {
        Log.d(TAG, "[YYMediaAPI]enableAEC:" + enable);
        checkService();
        mServiceImpl.enableAEC(enable);
    }

    /**
     * 开启关闭近端音频处理
     * @param enable
     */
    public void enableNearendAudioProcessing(boolean enable) {
        Log.d(TAG, "[YYMediaAPI]enableNearendAudioProcessing:" + enable);
        checkService();
        mServiceImpl.enableNearendAudioProcessing(enable);
    }

    /**
     * Accepts the flag and does nothing; no service call is made.
     */
    public void enableMixer(boolean mixerEnabled) {
        // don't need to do anything
    }

    public void setAecMParam(double initDelay) {
    }

    /**
     * 修改sdk里aecm模式
     * @param aecmRountingMode
     */
    public void setAecMRoutingMode(int aecmRountingMode) {
        Log.d(TAG, "[YYMediaAPI]setAecMRoutingMode:" + aecmRountingMode);
        checkService();
        mServiceImpl.setAecMRoutingMode(aecmRountingMode);
    }

    public void setRecoverCountThreshold(int recoverCountThreshold){
        Log.d(TAG, "[YYMediaAPI]setRecoverCountThreshold:" + recoverCountThreshold);
        checkService();
        mServiceImpl.setRecoverCountThreshold(recoverCountThreshold);
    }

    public void setPeerAliveThreshold(int PeerAliveThreshold) {
        checkService();
        mServiceImpl.setPeerAliveThreshold(PeerAliveThreshold);
    }

    public void setMediaReadyListener(OnMediaConnectionStatusListener listener) {
        Log.i(TAG, "[YYMediaAPI]setMediaReadyListener:" + listener);
        checkService();
        mServiceImpl.setMediaReadyListener(listener);
    }

    /**
     * 开启关闭p2p模式
     * @param p2pMode
     * @param controlProxy
     */
    public void enableP2p(boolean p2pMode,boolean controlProxy) {
        checkService();
        mServiceImpl.enableP2p(p2pMode,controlProxy);
    }

    /**
     * Null-guarded like isAudioRSEnable, so it reports false rather than reaching a missing
     * service.
     */
    public boolean isInP2pMode() {
        checkService();
        if(mServiceImpl != null) {
            return mServiceImpl.isInP2pMode();
        }

        return false;
    }

    /**
     * When there is no service object, the update is dropped with a warning instead of being
     * forwarded.
     */
    public void updatePeersNetworkType(int p2pNetType,int relayNetType){
        checkService();
        if(mServiceImpl != null) {
            mServiceImpl.updatePeersNetworkType(p2pNetType,relayNetType);
        }else{
            Log.w(TAG, "[YYMedia]updatePeersNetworkType while service is not bound.");
        }
    }

    public void switchToCallMode(boolean in_call_mode) {
        checkService();
        mServiceImpl.switchToCallMode(in_call_mode);
    }

    public void setUseStreamMusicWhenLoudspeakerIsOn() {
        checkService();
        mServiceImpl.setUseStreamMusicWhenLoudspeakerIsOn();
    }
    public void setUseStreamVoiceCallWhenLoudspeakerIsOn() {
        checkService();
        mServiceImpl.setUseStreamVoiceCallWhenLoudspeakerIsOn();
    }
    /**
     * Not null-guarded, unlike isInP2pMode, so it relies on the service being bound.
     */
    public boolean isUsingStreamMusicWhenLoudspeakerIsOn() {
        checkService();
        return mServiceImpl.isUsingStreamMusicWhenLoudspeakerIsOn();
    }

    public void fixCompactHeader(boolean fix) {
        // Logs through android.util.Log at error level instead of the project's Log wrapper.
        android.util.Log.e(TAG, "[YYMedia]fixCompactHeader=" + fix);
        checkService();
        mServiceImpl.fixCompactHeader(fix);
    }
    
    public void setOnSpeakerChangeListener(OnSpeakerChangeListener listener){
        Log.i(TAG, "[YYMediaAPI]setOnSpeakerChangeListener:" + listener);
        checkService();
        mServiceImpl.setOnSpeakerChangeListener(listener);
    }
    
    public void setLocalSpeakChangeListener(LocalSpeakChangeListener listener){
        Log.i(TAG, "[YYMediaAPI]setLocalSpeakChangeListener:" + listener);
        checkService();
        mServiceImpl.setLocalSpeakChangeListener(listener);
    }
     /**
     * 设置本地VAD参数
      * @param muteDetectInMs
     */
    public void setLocalVadConfig(int muteDetectInMs, int voiceDetectInMs){
        Log.d(TAG, "[YYMediaAPI]setLocalVadConfig:" + muteDetectInMs+","+voiceDetectInMs);
        checkService();
        mServiceImpl.setLocalVadConfig(muteDetectInMs, voiceDetectInMs);
    }

    /**
     * No checkService here, because the listener is only stored locally.
     */
    public void setOnPeriodNotifyVoiceResentListener(OnPeriodNotifyVoiceResentListener listener) {
        Log.i(TAG, "[YYMediaAPI]setOnPeriodNotifyVoiceResentListener:" + listener);
        mOnPeriodNotifyVoiceResentListener = listener;
    }

    /**
     * Reading pcmData.length in the log makes a null buffer throw NullPointerException before the
     * service is checked.
     */
    public void playRingtone(byte[] pcmData, onRingtoneCompletionListener completionListener) {
        Log.i(TAG, "[YYMediaAPI]playRingtone. pcm buffer length:" + pcmData.length);

        checkService();
        mServiceImpl.playRingtone(pcmData, completionListener);
    }

    /**
     * Skips checkService and calls the service directly, so it must only be used after
     * onMediaServiceBound.
     */
    public void addDtmfEvent(byte dtmfCode) {
        mServiceImpl.addDtmfEvent(dtmfCode);
    }

    /**
     * Shared by bind and release; unbindService must receive the same object that bindService got.
     * The cast works only because the service runs in this process and returns its LocalBinder.
     * The reference is set before the flag, and both are set before the listener fires, so the
     * listener sees a ready object.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        // 这个方法在系统同绑定的service建立链接的时候被调用
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            Log.i(TAG, "[YYMedia]connected with yymedia service.");
            YYMediaService.LocalBinder binder = (YYMediaService.LocalBinder) service;
            mServiceImpl = binder.getService();
            mIsBound = true;
            serviceBound();
        }
        // 这个方法在系统同绑定的service断开链接的时候被调用
        public void onServiceDisconnected(ComponentName className){
            // Android calls this when the connection to the service is lost, not after
            // unbindService. The bound listener is not told, and later guarded calls report the
            // service as unbound.
            Log.i(TAG, "[YYMedia]disconnected with yymedia service.");
            mIsBound = false;
            mServiceImpl = null;
        }
    };
    
    private void doBindService() {
        Log.d(TAG, "[YYMedia]start bind yymedia service.");
        // The explicit Intent targets YYMediaService by class. BIND_AUTO_CREATE creates the
        // service if it is not already running.
        Intent intent = new Intent(mContext, YYMediaService.class);
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void doUnBindService() {
        Log.d(TAG, "[YYMedia]start unbind yymedia service.");
        // Unbinds only if a connection has completed. Clearing mIsBound here matters because
        // Android does not call onServiceDisconnected for an explicit unbind, so mServiceImpl
        // keeps its last value.
        if (mIsBound) {
            mContext.unbindService(mConnection);
            mIsBound = false;
        }
    }
}
