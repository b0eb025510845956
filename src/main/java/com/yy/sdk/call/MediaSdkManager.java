/*
 * Runs the audio, and optionally the video, of one call on top of the YYMedia and YYVideo engines,
 * and exposes both to the app through the AudioController and VideoController interfaces. A call
 * goes through four steps in order. prepareMSSDK creates the engines. bindMSSDK binds the audio
 * service, then the video service for AUDIO_VIDEO calls, and reports the result to
 * OnMediaSDKStatusListener. startMSSDK configures the engines and connects them using the media
 * server info. unprepareMSSDK saves the traffic totals, releases the engines and resets per-call
 * state. Engine status codes are reposted to the UI Handler, which updates mMSState or mVSState
 * and forwards the state and an EVENT_ code to the listener. Many public controls do nothing while
 * the matching engine is null or its audio service is not ready, but some use mMedia or mVideo
 * directly and need prepareMSSDK first.
 */
package com.yy.sdk.call;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceView;

import com.yy.sdk.call.data.CallType;
import com.yy.sdk.outlet.AudioController;
import com.yy.sdk.outlet.VideoController;
import com.yy.sdk.proto.IpInfo;
import com.yy.sdk.proto.call.PYYMediaServerInfo;
import com.yy.sdk.util.CpuInfo;
import com.yy.sdk.util.Log;
import com.yy.sdk.util.Utils;
import com.lorlator.mobile.mediasdk.IPInfo;
import com.lorlator.mobile.mediasdk.YYMedia;
import com.lorlator.mobile.videosdk.YYVideo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/** 音视频通话媒体资源管理器
 *  支持多人、p2p及服务器转发的音视频通话
 *  在使用自定义音视频参数的情况下，可以继承此类，重写initMediaParams
 * */
public class MediaSdkManager implements AudioController, VideoController {

	static private final String TAG = "lorlator-call";
	/**
	 * Used to build both engines, to look up AudioManager and to query the local network type.
	 */
	private Context mContext;
	/**
	 * Every engine status callback and the deferred recorder start are posted to this handler, so
	 * the state fields they touch change on its thread, in posting order.
	 */
	private Handler mUIHandler;
    private YYMedia mMedia;
    private YYVideo mVideo;
    //对端的网络类型, 5为未知
    private int mPeerNetworkType = 5;
    /**
     * The peer screen size is kept in portrait order (width not above height). The defaults here
     * must match the ones restored in resetState.
     */
    private int mPeerScreenWidth = 240;
    private int mPeerScreenHeight = 320;

    /**
     * True on the answering side. It sets the caller flag passed to both engines, whether
     * startMedia switches to call mode, and whether the connect handler enables the peer-alive
     * check.
     */
    private boolean mIsIncoming = false;
    
    /**
     * Set when the media server first reports status 901 or 902 before the peer has joined.
     * enableRecorderDevice starts the recorder only once this is true.
     */
    private boolean mMSHasConnected = false;
    /**
     * Set by status 909. After that, 901 and 902 map to MS_PEER_CONNECTED and 903 maps to
     * MS_RECONNECTING instead of MS_CONNECTING.
     */
    private boolean mMSPeerHasConnected = false;
    /**
     * The recorder is started in one of two places. The connect handler starts it when
     * mCanStartRecorder is true. Otherwise enableRecorderDevice(true) starts it once the server
     * has connected. stopMedia restores both flags to these defaults.
     */
    private boolean mIsRecorderStarted = false;
    private boolean mCanStartRecorder = true;
    /**
     * Only muteAudio and unmuteAudio change this flag; the muteMe(true) call in startMedia leaves
     * it untouched.
     */
    private boolean mRecorderMuted = false;
    
    /**
     * The last front view given to the engine. setSurfaceView compares against it by reference to
     * skip repeated calls, and resetState clears it so the next call applies its views again.
     */
    private GLSurfaceView mFrontGLSurfaceView = null;
    
    /**
     * Read by startMedia and startVideo when they configure the engines. resetState does not clear
     * it, so it keeps its value until setGroup is called again.
     */
    private boolean mGroupChannel = false;
    
    /**
     * Set only by setMediaSDKBounded and cleared only by resetState. Binding in bindMSSDK does not
     * touch it.
     */
    private AtomicBoolean mHasMediaSDKBounded = new AtomicBoolean(false);

    /**
     * The same instance is passed to both requestAudioFocus and abandonAudioFocus, because
     * AudioManager matches the abandon call by listener. It only logs focus changes.
     */
    @SuppressLint("NewApi")
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.e(TAG, "###### audio focus changed after request:" + focusChange);
        }
    };

    /**
     * Audio connection states, reported with isMedia=true and held in mMSState.
     */
    public static final int MS_CONNECTING = 0;
    public static final int MS_DISCONNECTED = 1;
    public static final int MS_SERVER_CONNECTED = 2;
    public static final int MS_PEER_CONNECTED = 3;
    public static final int MS_RECONNECTING = 4;
    public static final int MS_PEER_NOT_ALIVE = 5;

    private int mMSState = MS_CONNECTING;

    /**
     * Video connection states, reported with isMedia=false and held in mVSState. Only
     * handleVideoStatus moves this value away from VS_CONNECTING, and resetState sets it back.
     */
    public static final int VS_CONNECTING = 10;
    public static final int VS_CONNECTED = 11;
    public static final int VS_RECONNECTING = 12;
    public static final int VS_DISCONNECTED = 13;
    public static final int VS_P2PCONNECTED = 14;
    public static final int VS_P2PDISCONNECTED = 15;
    
    private int mVSState = VS_CONNECTING;
    
    /**
     * onMSSDKBound reports the outcome of bindMSSDK. onMSSDKStatusChange runs on the UI handler
     * thread and receives which engine it concerns, that engine's current state, and an EVENT_
     * code (0 when only the state changed).
     */
    public interface OnMediaSDKStatusListener {
    	public void onMSSDKBound(boolean isSuccess, int ssrcId);
    	public void onMSSDKStatusChange(boolean isMedia, int state, int event);
    }
    private OnMediaSDKStatusListener mOnMediaSDKStatusListener;

    /**
     * Event codes passed as the third argument of onMSSDKStatusChange. EVENT_MEDIA_REGET_MS_LIST
     * is sent by both engines, and the isMedia flag tells the two apart.
     */
    public static final int EVENT_NONE = 0;
    public static final int EVENT_MEDIA_REGET_MS_LIST = 1;
    public static final int EVENT_MEDIA_RECORDER_DEVICE_ERROR = 2;
    public static final int EVENT_MEDIA_RECORD_LOGINMS_TS = 3;
    
    public static final int EVENT_VIDEO_OP_FIRST_IFRAME_ARRIVE = 10;
    public static final int EVENT_VIDEO_OP_INVALID_CAMERA_INDEX = 11;
    public static final int EVENT_VIDEO_OP_REMOTE_VIDEO_RESOLUTION_CHANGED = 12;
    public static final int EVENT_VIDEO_OP_LOW_VIDEO_QUALITY = 13;
    public static final int EVENT_VIDEO_OP_NORMAL_VIDEO_QUALITY = 14;
    public static final int EVENT_VIDEO_OP_CAMERA_RESOLUTION_SET = 15;
    public static final int EVENT_VIDEO_OP_CAMERRA_OPEN_ERROR = 16;

    /**
     * Thresholds passed to setPeerAliveThreshold. The smaller one is used only when both sides
     * report network type 1 or 3.
     */
    private static final int PEER_NOT_ALIVE_CHECK_INTERVAL_3G_WIFI = 20;
    private static final int PEER_NOT_ALIVE_CHECK_INTERVAL_2G = 30;
    
    
    //用于switchCamera
    private int mFrontCameraIndex = -1;
    /**
     * -1 means no camera with that facing was found. initCameraIndex fills these once, from the
     * constructor.
     */
    private int mBackCameraIndex = -1;
    /**
     * Starts at the front camera, or the back camera if there is no front one. switchCamera
     * updates it and resetState sets it back to that default.
     */
    private int mCurrentCameraIndex = -1;
    
    /**
     * False when querying the cameras threw; isCameraUsable depends on it.
     */
    private boolean mIsCameraUsable = false;
    
    
    /**
     * Cameras are discovered once, here. The engines are not created until prepareMSSDK.
     */
    public MediaSdkManager(Context context, Handler handler, OnMediaSDKStatusListener l) {
        mContext = context;
        mUIHandler = handler;
		mOnMediaSDKStatusListener = l;
		initCameraIndex();
    }

    /*
     * 设置对端网络类型和屏幕大小
     */
    public void setPeerInfo(int peerNetType, int peerWidth, int peerHeight) {
        // The network type is always stored, but the size only when both values are non-zero. For
        // example, 640x480 is swapped to width 480 and height 640, and the engine then receives
        // (640, 480) with height first. When video does not exist yet, initVideo applies the
        // stored size later.
        Log.v(TAG, "setPeerInfo "+ "peerNetType=" + peerNetType +
                ", peerWidth=" + peerWidth +
                ", peerHeight=" + peerHeight);
        mPeerNetworkType = peerNetType;
        if (peerWidth != 0 && peerHeight != 0) {
            //宽大于高时交换, 保证按竖屏方向保存
            if (peerWidth > peerHeight) {
                int tmp = peerWidth;
                peerWidth = peerHeight;
                peerHeight = tmp;
            }
            mPeerScreenWidth = peerWidth;
            mPeerScreenHeight = peerHeight;
            if (mVideo != null) {
            	mVideo.setPreferEncodeResolution(mPeerScreenHeight, mPeerScreenWidth);
            }
        }
    }
    
    /*
     * 设置是否多人音视频通道
     */
    public void setGroup(boolean group) {
    	// startMedia and startVideo read this flag, so it must be set before startMSSDK to affect
    	// the call.
    	mGroupChannel = group;
    }

    public int getPeerNetworkType() {
        return mPeerNetworkType;
    }

    /**
     * A new type only takes effect the next time configAudioParams, configVideoParams or
     * enablePeerAliveCheck runs.
     */
    public void setPeerNetworkType(int type) {
        Log.v(TAG, "setPeerNetworkType type=" + type);
        mPeerNetworkType = type;
    }

    /**
     * Restores the per-call fields after the engines are released. The camera goes back to
     * front-first, so each call starts on the same camera. The recorder flags are left to
     * stopMedia, and the group flag and listener are kept.
     */
    private void resetState() {
        mIsIncoming = false;
        mPeerNetworkType = 5;
        mPeerScreenWidth = 240;
        mPeerScreenHeight = 320;

        mMSState = MS_CONNECTING;
        mVSState = VS_CONNECTING;

        mMSHasConnected = false;
        mMSPeerHasConnected = false;
        mIsVideoFirstFrameArrived = false;
        mRecorderMuted = false;
        // Cleared so the bound flag describes only the next call; it must be marked again after
        // the next bind.
        mHasMediaSDKBounded.set(false);
        mFrontGLSurfaceView = null;
        if (mFrontCameraIndex != -1) {
        	mCurrentCameraIndex = mFrontCameraIndex;
        } else if (mBackCameraIndex != -1) {
        	mCurrentCameraIndex = mBackCameraIndex;
        }
    }

    public int getMSState() {
        return mMSState;
    }

    public int getVSState() {
        return mVSState;
    }

    /**
     * Returns null before prepareMSSDK, after unprepareMSSDK, and after a failed stopMedia that
     * reached its release.
     */
    public YYMedia getYYMedia() {
        return mMedia;
    }

    public YYVideo getYYVideo() {
        return mVideo;
    }

    /*
     * app发起通话或接听,初始化sdk
     */
    public void prepareMSSDK(boolean isIncoming, CallType calltype) {
        // Creates the engines but does not bind or connect them. For calls that are not
        // AUDIO_VIDEO, mVideo stays null and every guarded video control does nothing. This must
        // come before bindMSSDK, because bindMedia calls mMedia.bind without a null check.
        mIsIncoming = isIncoming;
        initMedia();
        if (calltype == CallType.AUDIO_VIDEO) {
            initVideo();
        }
    }

    /*
     * app结束通话, 注销sdk
     */
    public void unprepareMSSDK() {
        // Audio stops before video, and then state is reset. Both stop methods save traffic totals
        // before dropping their engine, so getNetworkAudioTraffic and getNetworkVideoTraffic still
        // report the finished call.
        stopMedia();
        stopVideo();
        resetState();
    }
    
    /*
     * 是否已经绑定service
     */
    public boolean hasMediaSDKBounded() {
    	return mHasMediaSDKBounded.get();
    }
    
    /*
     * 标记已绑定service
     */
    public void setMediaSDKBounded() {
    	mHasMediaSDKBounded.set(true);
    }

    /*
     * app调用, 绑定媒体服务
     * calltype == CallType.AUDIO_VIDEO绑定视频和音频服务, 否则只绑定音频服务
     */
    public void bindMSSDK(final int ssrcId, final CallType calltype) {
        // Binding is chained. Video is bound only after audio reports success and the call is
        // AUDIO_VIDEO. The status listener receives the result of the last bind in the chain
        // together with the given ssrcId, on whatever thread the engine's bind callback uses.
        Log.v(TAG, "bindMSSDK " + "calltype = " + calltype + " SSrcId = " + ssrcId);
        
        bindMedia(new OnMSSDKBoundListener() {
            @Override
            public void onMSSDKBound(boolean success) {
                Log.v(TAG, "onbindMedia success=" + success + ", ssrcId=" + ssrcId);
                if (success && calltype == CallType.AUDIO_VIDEO) {
                    bindVideo(new OnMSSDKBoundListener() {
                        @Override
                        public void onMSSDKBound(boolean success) {
                            Log.v(TAG, "bindVideo success=" + success + ", ssrcId=" + ssrcId);
                            mOnMediaSDKStatusListener.onMSSDKBound(success, ssrcId);
                        }
                    });
                } else {
                	mOnMediaSDKStatusListener.onMSSDKBound(success, ssrcId);
                }
            }
        });
    }
    
    /*
     * 数据传输
     * calltype: CallType.AUDIO_VIDEO同时开始视频传输, 否则只开始音频传输
     * msinfo: 媒体服务器信息
     */
    public boolean startMSSDK(int sid, PYYMediaServerInfo msinfo, CallType calltype) {
        boolean ret;
        Log.v(TAG, "startMSSDK");
        // The saved totals from the previous call are cleared, so traffic getters start again from
        // 0.
        mLastNetworkAudioTraffic = 0;
        mLastNetowrkVidoeTraffic = 0;
        ret = startMedia(sid, msinfo);
        // Video is never started after an audio failure. If the video start fails instead, audio
        // stays connected and false is returned.
        if (!ret) {
            return ret;
        }
        if (calltype == CallType.AUDIO_VIDEO) {
            ret = startVideo(sid, msinfo);
        }
        return ret;
    }


    private void initMedia() {
        Log.v(TAG, "initMedia");
        // A previous engine is not released here; stopMedia is what releases it.
        mMedia = new YYMedia(mContext);
    }
    
    private void bindMedia(final OnMSSDKBoundListener l) {
        Log.v(TAG, "bindMedia");
        // The wrapped listener is told true whenever the service-bound callback fires; this
        // callback has no failure case.
        mMedia.bind(new YYMedia.OnMediaServiceBoundListener() {
            @Override
            public void onMediaServiceBound() {
                Log.i(TAG, "bindMedia onMediaServiceBound");
                l.onMSSDKBound(true);
            }
        });
    }

    private void initVideo() {
        Log.v(TAG, "initVideo");
        mVideo = new YYVideo(mContext);
		// These defaults (range 1000 to 1000000, initial 100000, encode type 0) hold until
		// configVideoParams retunes them for the network types.
		mVideo.setCodeRateRange(1000, 1000000);
		mVideo.setInitCodeRate(100000);
		mVideo.setEncodeType(0);
        // Height is passed first, using the portrait-ordered peer size.
        mVideo.setPreferEncodeResolution(mPeerScreenHeight, mPeerScreenWidth);
        mVideo.setCameraIndex(0);
        mVideo.enableP2pVideo(true);
        mVideo.fixUVPlanePosition(true);
        mVideo.enableVideoInterleave(true);
        // Overrides the setCameraIndex(0) above; the engine keeps the last index it was given.
        mVideo.setCameraIndex(mCurrentCameraIndex);
        updateMaxResolutionOnCpuInfo();
        // Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO exists from API level 9, so older devices
        // fall back to auto focus.
        if (Build.VERSION.SDK_INT >= 9) {
            mVideo.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else {
            mVideo.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // Engine status codes are handed to handleVideoStatus, which reposts them to the UI
        // handler.
        mVideo.setVideoStatusListener(new YYVideo.OnVideoStatusListener() {
            @Override
            public void onVideoStatusChange(int arg0) {
            	Log.d(TAG, "onVideoStatusChange: " + arg0);
                handleVideoStatus(arg0);
            }
        });
        
        // These baselines are zeroed so the first getVideoStatusInfo of the call only primes them
        // and reports rates of 0.
        mLastCameraCapCount = 0;
        mLastEncodeCount=0;
		lastStatTime=0;
		mLastVideoEncodeBytes = 0;
		mIsVideoFirstFrameArrived = false;
    }
    
    private void bindVideo(final OnMSSDKBoundListener l) {
        Log.v(TAG, "bindVideo");
        // Creates the engine here when bindMSSDK asks for video but prepareMSSDK did not create
        // it.
        if (mVideo == null) {
            Log.w(TAG, "bind video but mVideo is not inited");
            initVideo();
        }
        mVideo.bind(new YYVideo.OnServiceBoundListener() {  
            @Override
            public void onServiceBound(boolean bSuccess) {
               Log.i(TAG, "bindVideo onVideoServiceBound");
               l.onMSSDKBound(true);
            }
        });
    }

    @SuppressLint("NewApi")
    private boolean startMedia(int sid, final PYYMediaServerInfo msinfo) {
        if (mMedia == null) {
            Log.w(TAG, "mMedia=" + mMedia);
            return false;
        }

        //request audio focus
        if (Build.VERSION.SDK_INT >= 8) {
            // Audio focus (API level 8 and later) is requested for STREAM_VOICE_CALL with
            // AUDIOFOCUS_GAIN. The result is only logged, so the call goes on even if focus is
            // refused.
            AudioManager audioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            int ret = audioMgr.requestAudioFocus(
                    audioFocusChangeListener,
                    AudioManager.STREAM_VOICE_CALL, 
                    AudioManager.AUDIOFOCUS_GAIN);
            Log.i(TAG, "#### request audio focus for voice call, ret=" + ret);
        }

        try {
            // Audio needs a proxy list, a cookie and a non-zero sid; without any of them the call
            // is not set up and false is returned.
            if (msinfo == null || msinfo.mMediaProxyInfo == null || msinfo.mCookie == null || sid == 0) {
                Log.i(TAG, "invalid msinfo" + msinfo);
                return false;
            }
            YYMedia.OnMediaConnectionStatusListener mediainterface = new YYMedia.OnMediaConnectionStatusListener() {

                @Override
                public void onMediaConnectionStatusChange(int connectionStatus) {
                	handleMediaConnectStatus(connectionStatus);
                }
            };
            // Set before connect, so every status produced after connect reaches
            // handleMediaConnectStatus.
            mMedia.setMediaReadyListener(mediainterface);
            mMedia.prepare(msinfo.mSrcId, sid, sid, msinfo.mCookie, msinfo.mTimestamp, 220090707);

            // The protocol's IpInfo vector is copied into the media SDK's own IPInfo type before
            // being handed to networkOP, the same way handleRegetMSRes does with code 301.
            ArrayList<IPInfo> serverlist = vector2MediaArray(msinfo.mMediaProxyInfo);
            Log.v(TAG, "MeidaService mSrcId:"+ msinfo.mSrcId + " mSid:"+sid);
            Log.v(TAG, "msinfo.mCookielen:"+msinfo.mCookie.length);
            for(int i=0;i<serverlist.size();i++){
                Log.v(TAG, "MeidaService i:" + i + " ipinfo:" + serverlist.get(i).getLog());
            }
            
            mMedia.networkOP(305, serverlist);

            //语音检测和自动增益
            mMedia.setVadConfig(1200,400);
            mMedia.enableAGC(true, 255);
            mMedia.enableCompactVoiceHeader(true);
            mMedia.setBufferSize(120, 8000);
            mMedia.setJBMaxDelay(5000);
            mMedia.setJBMinDelay(80);
            
            // Only device models in the engine's stereo list switch to the stereo player.
            if (YYMedia.MODELS_STEREO_ONLY.contains(Build.MODEL)) {
                Log.e(TAG, "[audiosdk]use stereo player.");
                mMedia.setStereoPlayer(true);
            }
            
            //开启混音
            mMedia.enableMixer(true);
            
            //默认禁音
            mMedia.muteMe(true);
            
            //暂停音频
            mMedia.pauseMedia();
            
            //仅对列表中的机型使用VOICE_COMMUNICATION(7)
            if (Build.VERSION.SDK_INT >= 11) {
                if (YYMedia.MODELS_VOICE_COMMUNICATION.contains(Build.MODEL)) 
                    mMedia.setMicType(7);
                else 
                    Log.e(TAG, "[mic type]do not use VoiceCommunication for " + Build.MODEL);
            }

            //主叫方切换声卡通路到通话模式
            if (!mIsIncoming) {
                // Only the caller switches to call mode here; stopMedia switches it back on both
                // sides.
                mMedia.switchToCallMode(true);
            }
            
            //仅在speaker情况下才启动AEC
            AudioManager audioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // Echo cancellation is enabled only if the speakerphone is already on; switchSpeaker
            // re-evaluates it whenever the speaker changes.
            boolean isSpeakerOn = audioMgr.isSpeakerphoneOn();
            mMedia.enableAEC(isSpeakerOn);
            Log.i(TAG, "[audiosdk]startMedia, enable AEC:" + isSpeakerOn);
            
            // The speaker type is updated before the AECM mode, the same order switchSpeaker uses.
            // updateAecmRoutingMode does nothing while IsServiceOK is false.
            mMedia.changeSpeakerType();
            
            //切换是否外放后切换AECM模式
            updateAecmRoutingMode();
            
            mMedia.setIsCaller(!mIsIncoming);
            mMedia.setIsGroupCall(mGroupChannel);
            // The subclass hook runs after all defaults and right before connect, so any value it
            // sets replaces the one set above.
            initMediaParams(mMedia);
            // Any exception in this block makes startMedia return false, and the engine is left as
            // it was at that point.
            mMedia.connect();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    /*
     * 子类可重写以设置额外的音频参数, 在connect之前调用
     */
    protected void initMediaParams(YYMedia media) {
	}

	@SuppressLint("NewApi")
    private boolean stopMedia() {
        // The recorder flags are reset even when there is no engine, so the next call starts with
        // the recorder allowed and not started.
        mIsRecorderStarted = false;
        mCanStartRecorder = true;
        if (mMedia == null) {
            return false;
        }
        
        try {
            // Traffic is saved before release, because getNetworkAudioTraffic reads this value
            // once mMedia is null.
            mLastNetworkAudioTraffic = mMedia.getBytesRead() + mMedia.getBytesWrite();

            //关闭speaker
            AudioManager audioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // The speakerphone is turned off and call mode is left before the engine is torn down.
            audioMgr.setSpeakerphoneOn(false);
            
            mMedia.switchToCallMode(false);
            
            mMedia.stopAudioStatusCheck();
            // The engine's listeners are cleared. Statuses already posted are dropped by the
            // mMedia null check inside handleMediaConnectStatus.
            mMedia.setMediaReadyListener(null);
            mMedia.setOnSpeakerChangeListener(null);
            mMedia.enableAGC(false,0);
            mMedia.setSoundTouchEffect(false, 0);
            mMedia.stopRecord();
            Log.e(TAG, "[call-control]stopRecord.");
            mMedia.disconnect();
            mMedia.release();
            // Once mMedia is null, the guarded audio controls do nothing and the traffic getter
            // falls back to the saved value.
            mMedia = null;

            //abandon audio focus
            if (Build.VERSION.SDK_INT >= 8) {
                AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                // The same listener instance used in startMedia's request is passed here.
                int ret = am.abandonAudioFocus(audioFocusChangeListener);
                Log.i(TAG, "#### abandon audio focus, ret=" + ret);
            }
        } catch (Exception e) {
            // An exception part-way leaves mMedia non-null, and false is returned.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean startVideo(int sid, Object data) {
        if (mVideo == null) {
            Log.w(TAG, "mVideo=" + mVideo);
            return false;
        }
        try {
        	// Any object that is not a PYYMediaServerInfo throws ClassCastException, which the
        	// catch below turns into false. Unlike startMedia, a zero sid is not rejected here.
        	PYYMediaServerInfo msinfo = (PYYMediaServerInfo)data;
        	if (msinfo == null || msinfo.mVideoProxyInfo == null || msinfo.mCookie == null) {
        		return false;
        	}
            // The caller role, congestion control and group flags are set before prepare and
            // networkOP, and capture starts last.
            mVideo.setIsCaller(!mIsIncoming);
            mVideo.enableP2pInServer(true);
            mVideo.enableCongestionControl(true);
            mVideo.enableModifiedCongestionControl(true);
            mVideo.setCongestionControlMod(1);
            mVideo.enableGroup(mGroupChannel);
            List<com.lorlator.mobile.videosdk.IPInfo> serverlist = vector2VideoArray(msinfo.mVideoProxyInfo);
            Log.v(TAG, "VideoService mSrcId:"+ msinfo.mSrcId + " mSid:"+sid + " msinfo.mCookielen:"+msinfo.mCookie.length);
            for(int i=0;i < serverlist.size();i++){
                Log.v(TAG, "VideoService i:" + i + " ipinfo:" + serverlist.get(i).toString());
            }
            // The source id is passed twice, along with the pip uid, timestamp and cookie.
            mVideo.prepare(msinfo.mSrcId, sid, msinfo.mSrcId, msinfo.mPipUid, msinfo.mTimestamp, msinfo.mCookie);
            mVideo.networkOP(1201, serverlist);
            mVideo.startVideo();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean stopVideo() {
        if (mVideo == null) {
            return false;
        }
        try {
        	// Saves the totals that getNetworkVideoTraffic returns after mVideo becomes null.
        	mLastNetowrkVidoeTraffic = mVideo.getBytesRecv()+mVideo.getBytesSend();
            // The status listener is removed and capture paused before unbinding, so no further
            // video statuses are posted for this engine.
            mVideo.setVideoStatusListener(null);
            mVideo.pauseCapture();
            mVideo.unbind();
            mVideo = null;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /*
     * 开启检测对端是否存活: 双方均为3G/WiFi时阈值为20, 否则为30
     */
    public void enablePeerAliveCheck() {
        // For example, a peer of type 3 with a local type of 1 gives threshold 20, while a peer of
        // type 3 with a local type of 2 gives 30. This needs mMedia to exist; the connect handler
        // calls it only on the answering side.
        int myNetworkType = Utils.getMyNetworkType(mContext);
        if ((mPeerNetworkType == 3 || 
            mPeerNetworkType == 1) &&
            (myNetworkType == 3 ||
             myNetworkType == 1)) {
            mMedia.setPeerAliveThreshold(PEER_NOT_ALIVE_CHECK_INTERVAL_3G_WIFI);
        } else {
            mMedia.setPeerAliveThreshold(PEER_NOT_ALIVE_CHECK_INTERVAL_2G);
        }
        mMedia.enablePeerAliveCheck(true);
    }
    
    /*
     * 开启音频重传
     */
    public void enableAudioRS(boolean enableRS) {
    	android.util.Log.e("mark", "## sdk.enableAudioRS:" + enableRS);
    	// Turning resend on also switches double-voice sending off. Turning it off leaves the
    	// double-voice setting as it was.
    	mMedia.enableYYCallAudioRS(enableRS);
    	if (enableRS) {
    		mMedia.enableSendDoubleVoice(false);
    	}
    }
    
    /*
     * 开启音频p2p
     */
    public void enableAudioP2p() {
    	// Enables audio P2P on the engine with the fixed flags shown; needs mMedia to exist.
    	mMedia.enableP2p(true, false);
    }
    
    /**
     * 开启/关闭视频P2P
     */
	public void enableVideoP2pModified(boolean enable) {
		// Needs mVideo to exist, so it only works on AUDIO_VIDEO calls after prepareMSSDK.
		mVideo.enableVideoP2pModify(enable);
	}


    /*
     * 返回呼叫方向
     * true:主动拨打, false:被动接听
     */
    public boolean getCallDirection() {
        return !mIsIncoming;
    }

    /* 增加扬声器切换监听器
     */
    public void addSpeakerChangeListener(YYMedia.OnSpeakerChangeListener listener) {
        // Replaces any earlier listener; stopMedia sets it back to null.
        mMedia.setOnSpeakerChangeListener(listener);
    }
    
    /*
     * 设置本地讲话开始/结束监听器
     */
    public void setLocalSpeakChangeListener(YYMedia.LocalSpeakChangeListener listener) {
        // Needs mMedia to exist; the listener is passed straight to the engine.
        mMedia.setLocalSpeakChangeListener(listener);
    }
    
    /*
     * 设置是否应该开始录音
     */
    @Override
    public void enableRecorderDevice(boolean enable) {
        Log.i(TAG, "[mediasdk]enable recorder device:" + enable);
        // The flag is written at once, because the 901/902 handler reads it. Passing false only
        // blocks a later start; it does not stop a recorder that is already running.
        mCanStartRecorder = enable;

        if (enable)
        {
            mUIHandler.post(new Runnable() {

                @Override
                public void run() {
                    Log.e(TAG, "[debug]enableRecorderDevice, MS_connected:" + mMSHasConnected +
                            ",isRecorderStarted:" + mIsRecorderStarted);
                    // If the server has not connected yet, nothing happens here and the connect
                    // handler starts the recorder, since mCanStartRecorder is now true.
                    if (mMSHasConnected && !mIsRecorderStarted)
                    {
                        if (mMedia == null) {
                            Log.w(TAG, "mMedia = null");
                        } else {
                            Log.i(TAG, "[mediasdk]start record after device enabled.");
                            mMedia.startRecord();
                            mIsRecorderStarted = true;
                        }
                    }
                }
            });
        }
    }

    private void handleMediaConnectStatus(final int status) {
        // The runnable drops the status if stopMedia has already cleared mMedia. Status codes not
        // listed below are ignored, and exceptions from the listener are caught and printed.
        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mMedia == null) {
                    Log.w(TAG, "mMedia = null");
                } else {
                    Log.i("YYMedia", "handleMediaConnectStatus state:" + status);

                    try {
                        // 901 and 902 are treated alike. Before the peer joins (909), they record
                        // the server login, start the recorder if allowed, and send
                        // EVENT_MEDIA_RECORD_LOGINMS_TS. After the peer has joined, they only set
                        // MS_PEER_CONNECTED.
                        if (901 == status || 902 == status) {

                        	int event = EVENT_NONE;
                        	
                            if (!mMSPeerHasConnected) {
                                if (mCanStartRecorder) {
                                    Log.i(TAG, "[mediasdk]start record after ms connected.");
                                    mMedia.startRecord();
                                    mIsRecorderStarted = true;
                                }
                                mMSHasConnected = true;
                                mMSState = MS_SERVER_CONNECTED;
                                event = EVENT_MEDIA_RECORD_LOGINMS_TS;
                            } else {
                                mMSState = MS_PEER_CONNECTED;
                            }
                            
                            // Only the answering side enables the peer-alive check.
                            if (mIsIncoming) {
                                enablePeerAliveCheck();
                            }
                            mMedia.startAudioStatusCheck();
                            // configAudioParams returns early while the peer network type is still
                            // 5, so setPeerInfo must come first for the peer types to reach the
                            // engine.
                            configAudioParams();
                            mOnMediaSDKStatusListener.onMSSDKStatusChange(true, mMSState, event);
                        } else if (903 == status) {
                            // 903 is reported as a reconnect once the peer has joined, and as the
                            // initial connecting state before that.
                            if (mMSPeerHasConnected) {
                                mMSState = MS_RECONNECTING;
                            } else {
                                mMSState = MS_CONNECTING;
                            }
                            mOnMediaSDKStatusListener.onMSSDKStatusChange(true, mMSState, 0);
                        } else if (904 == status) {
                            // mMSPeerHasConnected stays set, so a later 903 still maps to
                            // MS_RECONNECTING.
                            mMSState = MS_DISCONNECTED;
                            mOnMediaSDKStatusListener.onMSSDKStatusChange(true, mMSState, 0);
                        } else if (909 == status) {
                            mMSState = MS_PEER_CONNECTED;
                            mMSPeerHasConnected = true;
                            mOnMediaSDKStatusListener.onMSSDKStatusChange(true, mMSState, 0);
                        } else if(910 == status) {
                            // Repeated 910 reports notify the listener only once, until another
                            // status changes mMSState.
                            if (mMSState != MS_PEER_NOT_ALIVE) {
                                mMSState = MS_PEER_NOT_ALIVE;
                                mOnMediaSDKStatusListener.onMSSDKStatusChange(true, mMSState, 0);
                            }
                        } else if (911 == status) {
                            // 911 returns the state to MS_PEER_CONNECTED from whatever state it
                            // held.
                            mMSState = MS_PEER_CONNECTED;
                            mOnMediaSDKStatusListener.onMSSDKStatusChange(true, mMSState, 0);
                        } else if (920 == status) {
                            // 920 and 912 send their events with the state unchanged.
                            mOnMediaSDKStatusListener.onMSSDKStatusChange(true, mMSState, EVENT_MEDIA_REGET_MS_LIST);
                        } else if (912 == status) {
                            mOnMediaSDKStatusListener.onMSSDKStatusChange(true, mMSState, EVENT_MEDIA_RECORDER_DEVICE_ERROR);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Counter baselines for the rate figures in getVideoStatusInfo, zeroed by initVideo.
     */
    private int mLastCameraCapCount = 0;
	private int mLastEncodeCount = 0;
	private long lastStatTime = 0;
	private long mLastVideoEncodeBytes = 0;
	
    /**
     * 音频收发总流量
     */
    public long getMediaTrafficTotal() {
        // Uses the engine's total counters rather than the getBytesRead and getBytesWrite pair
        // used by getNetworkAudioTraffic. It has no null check, so it needs a live mMedia.
        long total = mMedia.getTotalBytesRead() + mMedia.getTotalBytesWrite();
        return total;
    }
    public long getVideoTrafficTotal() {
        // Same sum as the live branch of getNetworkVideoTraffic, but with no fallback to the saved
        // value, so it needs a live mVideo.
        long total = mVideo.getBytesRecv() + mVideo.getBytesSend();
        return total;
    }
    private void handleVideoStatus(final int status) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only 5003, 5010, 5004, 9000 and 9001 change mVSState. The other listed codes
                // forward an event with the current state, and codes not listed are ignored.
                switch (status) {
                    case 5002:
                        Log.i("YYVideo", "OnVideoStatusListener OP_FIRST_IFRAME_ARRIVE");
                        // resetState and initVideo clear this flag; clearFirstIFrameFlag does not.
                        mIsVideoFirstFrameArrived = true;
                        mOnMediaSDKStatusListener.onMSSDKStatusChange(false, mVSState, EVENT_VIDEO_OP_FIRST_IFRAME_ARRIVE);
                        break;
                    case 6002:
                        Log.i("YYVideo", "OnVideoStatusListener OP_INVALID_CAMERA_INDEX");
                        mOnMediaSDKStatusListener.onMSSDKStatusChange(false, mVSState, EVENT_VIDEO_OP_INVALID_CAMERA_INDEX);
                        break;
                    case 5003:
                        Log.i("YYVideo", "OnVideoStatusListener OP_NETWORK_CONNECTED");
                        mVSState = VS_CONNECTED;
                        mOnMediaSDKStatusListener.onMSSDKStatusChange(false, mVSState, 0);
                        break;
                    case 5010:
					    Log.i("YYVideo", "OnVideoStatusListener OP_NETWORK_RECONNECTING");
					    mVSState = VS_RECONNECTING;
					    mOnMediaSDKStatusListener.onMSSDKStatusChange(false, mVSState, 0);
					    break;
                    case 5005:
                        Log.i("YYVideo", "Video Resolution changed");
                        mOnMediaSDKStatusListener.onMSSDKStatusChange(false, mVSState, EVENT_VIDEO_OP_REMOTE_VIDEO_RESOLUTION_CHANGED);
                        break;
                    case 5004:
                        Log.i("YYVideo", "OnVideoStatusListener OP_NETWORK_DISCONNECTED");
                        mVSState = VS_DISCONNECTED;
                        mOnMediaSDKStatusListener.onMSSDKStatusChange(false, mVSState, 0);
                        break;
                    case 10000:
                        mOnMediaSDKStatusListener.onMSSDKStatusChange(false, mVSState, EVENT_VIDEO_OP_LOW_VIDEO_QUALITY) ;
                        break;
                    case 10001:
                    	mOnMediaSDKStatusListener.onMSSDKStatusChange(false, mVSState, EVENT_VIDEO_OP_NORMAL_VIDEO_QUALITY) ;
                        break;
                    case 9000:
                    	mVSState = VS_P2PCONNECTED;
                    	mOnMediaSDKStatusListener.onMSSDKStatusChange(false, mVSState, 0);
                    	break;
                    case 9001:
                    	mVSState = VS_P2PDISCONNECTED;
                    	mOnMediaSDKStatusListener.onMSSDKStatusChange(false, mVSState, 0);
                    	break;
                    case 5011:
                    	android.util.Log.d("mark", "reget video VS.");
                        mOnMediaSDKStatusListener.onMSSDKStatusChange(false, mVSState, EVENT_MEDIA_REGET_MS_LIST);
                        break;
                    case 5006:
                        Log.i("YYVideo", "Camera resolution set.");
                        mOnMediaSDKStatusListener.onMSSDKStatusChange(false, mVSState, EVENT_VIDEO_OP_CAMERA_RESOLUTION_SET);
                        break;
                    case 5007:
                        mOnMediaSDKStatusListener.onMSSDKStatusChange(false, mVSState, EVENT_VIDEO_OP_CAMERRA_OPEN_ERROR);
                        break;
                }
            }
        });
    }
    
    /**
     * Internal callback used to chain the audio bind and the video bind in bindMSSDK.
     */
    private interface OnMSSDKBoundListener {
        void onMSSDKBound(boolean success);
    }

    /**
     * Vector转换ArrayList
     * @param vec The given Vector.
     * @return ArrayList
     */
    private ArrayList<IPInfo> vector2MediaArray(Vector<IpInfo> vec) {
        ArrayList<IPInfo> serverlist = new ArrayList<IPInfo>();
        // An empty vector gives an empty list. Ports are read as boxed Short and widened to int,
        // so an element of any other type throws ClassCastException.
        for (IpInfo aVec : vec) {
            IPInfo one = new IPInfo();

            List<Integer> tcpports = new ArrayList<Integer>();
            List<Integer> udpports = new ArrayList<Integer>();

            int tcpsize = aVec.getTcpPorts().size();
            int udpsize = aVec.getUdpPorts().size();

            int num;
            for (num = 0; num < tcpsize; num++) {
                int portvalue = (Short) aVec.getTcpPorts().get(num);
                tcpports.add(portvalue);
            }
            for (num = 0; num < udpsize; num++) {
                int portvalue = (Short) aVec.getUdpPorts().get(num);
                udpports.add(portvalue);
            }
            one.setIP(aVec.getIP());
            one.setTcpPorts(tcpports);
            one.setUdpPorts(udpports);
            serverlist.add(one);
        }
        return serverlist;
    }
    
    /*
     * 根据当前音频输出设置AECM模式
     * 注意：要在setSpeakerphoneOn调用之后调用
     */
    public void updateAecmRoutingMode() {
        // Priority is speakerphone, then wired headset or A2DP, then earpiece. For example, with
        // the speakerphone on and a headset plugged in, the mode is 3. Nothing is changed while
        // the engine is null or its service is not ready.
        if (mMedia == null || !mMedia.IsServiceOK()) {
            Log.w(TAG, "mMedia = null");
            return;
        } 
        //切换是否外放后切换AECM模式
        AudioManager audioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioMgr.isSpeakerphoneOn()) {
            mMedia.setAecMRoutingMode(3);
            Log.i(TAG, "[call_control]set AECM mode=3 for speaker");
        } else if (audioMgr.isWiredHeadsetOn() || audioMgr.isBluetoothA2dpOn()) {
            mMedia.setAecMRoutingMode(0);
            Log.i(TAG, "[call_control]set AECM mode=0 for headset");
        } else {
            mMedia.setAecMRoutingMode(1);
            Log.i(TAG, "[call_control]set AECM mode=1 for earphone");
        }
    }
    /**
     * Vector转换ArrayList
     * @param vec The given Vector.
     * @return ArrayList
     */
    private ArrayList<com.lorlator.mobile.videosdk.IPInfo> vector2VideoArray(Vector<IpInfo> vec) {
        ArrayList<com.lorlator.mobile.videosdk.IPInfo> serverlist = new  ArrayList<com.lorlator.mobile.videosdk.IPInfo>();
        // Same conversion as vector2MediaArray but into the video SDK's IPInfo type; the two loops
        // must stay in step.
        for (IpInfo aVec : vec) {
            com.lorlator.mobile.videosdk.IPInfo one = new com.lorlator.mobile.videosdk.IPInfo();

            List<Integer> tcpports = new  ArrayList<Integer>();
            List<Integer> udpports = new  ArrayList<Integer>();

            int tcpsize = aVec.getTcpPorts().size();
            int udpsize = aVec.getUdpPorts().size();
            
            int num;
            for (num = 0; num < tcpsize; num++) {
                int portvalue = (Short) aVec.getTcpPorts().get(num);
                tcpports.add(portvalue);
            }
            for (num = 0; num < udpsize; num++) {
                int portvalue = (Short) aVec.getUdpPorts().get(num);
                udpports.add(portvalue);
            }
            one.setIP(aVec.getIP());
            one.setTcpPorts(tcpports);
            one.setUdpPorts(udpports);
            serverlist.add(one);
        }
        return serverlist;
    }

    /*
     * 根据双方网络类型配置音频参数
     */
    public void configAudioParams() {
        // Skipped when the engine is missing or unbound, when the peer type is still 5, or when
        // the local type string is empty. The local string is turned into an int by
        // Utils.translateNetType before both types go to the engine.
        if (mMedia == null || mPeerNetworkType == 5) {
            Log.e(TAG, "[configAudioParam]YYMedia/PeerNetworkType not available.");
            return;
        }
        if (!mMedia.IsServiceOK()) {
            Log.e(TAG, "[configAudioParam]YYMedia not bind.");
            return;
        }
        
        String myNetworkType = Utils.getNetworkType(mContext);
        if (myNetworkType.equals("")) {
            Log.e(TAG, "[configAudioParam]my network type not available.");
            return;
        } 

        int myType = Utils.translateNetType(myNetworkType);
        int histType = mPeerNetworkType;
        mMedia.updatePeersNetworkType(myType, histType);
        Log.e(TAG, "[configAudioParam]my net:" + myNetworkType + ", peer net:" + mPeerNetworkType);
    }
    
    /**
     * 停止音视频时保存的流量统计
     */
    private int mLastNetworkAudioTraffic = 0;
    private int mLastNetowrkVidoeTraffic = 0;
    
    /*
     * 根据双方网络类型调节视频码率和拥塞控制参数
     */
    public void configVideoParams() {
        // Not called inside this class; callers invoke it once the peer network type is known.
        if (mVideo == null || mPeerNetworkType == 5) {
            Log.e(TAG, "[configVideoParams]YYVideo/PeerNetworkType not available.");
            return;
        }
        
        String myNetworkType = Utils.getNetworkType(mContext);
        if (myNetworkType.equals("")) {
            Log.e(TAG, "[configVideoParams]my network type is not available.");
            return;
        } 

        // Either side matching picks the lower tier, and type 2 is checked first. For example, a
        // peer of 3 with a local string of ",2" gives initial rate 1000 and range 1000 to 200000.
        // The local string is compared literally against ",2" and ",3".
        if (mPeerNetworkType == 2 || myNetworkType.equals(",2")) {
            mVideo.setInitCodeRate(1000);
    		mVideo.setCodeRateRange(1000, 200000);
    		mVideo.setCongestionControlMod(1);
    		mVideo.setLowQualityMonitor(1000, 80, 8);
            Log.i(TAG, "[video-config]1k, 1k~200k, mode1 for 2G");
        } else if (mPeerNetworkType == 3 
        		|| myNetworkType.equals(",3")) {
        	mVideo.setInitCodeRate(100000);
    		mVideo.setCodeRateRange(1000, 500000);
    		mVideo.setCongestionControlMod(1);
    		mVideo.setLowQualityMonitor(10000, 80, 8);
            Log.i(TAG, "[video-config]100k, 1k~500k, mode1 for 3G");
        } else {
        	mVideo.setInitCodeRate(100000);
    		mVideo.setCodeRateRange(1000, 1000000);
    		mVideo.setCongestionControlMod(1);
    		mVideo.setLowQualityMonitor(10000, 80, 8);
            Log.i(TAG, "[video-config]100k, 1k~1000k, mode1 for WIFI");
        }
    }
    
    public void handleRegetMSRes(int sid, PYYMediaServerInfo msListInfo) {
    	Log.v(TAG, "CallController.handleRegetMSRes");
        // Audio takes the new list only when its service is ready and the list is non-empty. Video
        // takes its list whenever the engine exists and the list is non-empty, independently of
        // audio.
        if (mMedia != null && mMedia.IsServiceOK() && msListInfo.mMediaProxyInfo != null 
        		&& msListInfo.mMediaProxyInfo.size() > 0) {
            ArrayList<IPInfo> serverlist = vector2MediaArray(msListInfo.mMediaProxyInfo);
            mMedia.networkOP(301, serverlist);
        }
        if (mVideo != null && msListInfo.mVideoProxyInfo != null && msListInfo.mVideoProxyInfo.size() > 0) {
            List<com.lorlator.mobile.videosdk.IPInfo> serverlist = vector2VideoArray(msListInfo.mVideoProxyInfo);
            mVideo.handleReget(serverlist);
        }
    }
    
    /*
     * 设置采集的最大分辨率
     */
    private void updateMaxResolutionOnCpuInfo() {
        // For example, two cores at CPU_FREQ 1200000 give 480x360, and three or more cores always
        // give 640x480. If initCpuInfo leaves CPU_COUNT at 0 or below, the single-core branch is
        // used.
        if (mVideo != null) {
            //按cpu核数和频率区别对待
            if (CpuInfo.CPU_COUNT <= 0) {
                CpuInfo.initCpuInfo();
            }
            
            if (CpuInfo.CPU_COUNT <= 1) {
                if (CpuInfo.CPU_FREQ <= 1000000) {
                    mVideo.setCaptureMaxResolution(320, 240);
                } else {
                    mVideo.setCaptureMaxResolution(480, 360);
                }
            } else if (CpuInfo.CPU_COUNT == 2) {
                if (CpuInfo.CPU_FREQ <= 1500000) {
                    mVideo.setCaptureMaxResolution(480, 360);
                } else {
                    mVideo.setCaptureMaxResolution(640, 480);
                }
            } else {
                //默认双核以上cpu使用640*480
                mVideo.setCaptureMaxResolution(640, 480);
            }
            
            // The selection mode is passed as given after the maximum is set.
            mVideo.setPreviewEncodeResolutionSelectionMode(2);
        }
    }
    
    private void switchSpeaker(boolean b) {
        // Skipped while the engine is null or its service is not ready, so the speaker cannot be
        // switched before connect.
        if (mMedia == null || !mMedia.IsServiceOK()) {
            return;
        }
        AudioManager audioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioMgr.setSpeakerphoneOn(b);
        // Echo cancellation follows the state read back from AudioManager, not the requested
        // value. The AECM update then runs after setSpeakerphoneOn, as updateAecmRoutingMode
        // requires.
        final boolean externalSpeaker = audioMgr.isSpeakerphoneOn();
        mMedia.enableAEC(externalSpeaker);
        mMedia.changeSpeakerType();
        //切换AECM模式
        updateAecmRoutingMode();
    }

    
    /* ------------------------- Implement VideoController Interface ------------ */
	@Override
	public void setSurfaceView(SurfaceView dummyPreview, GLSurfaceView frontView, GLSurfaceView backView) {
        if (mVideo == null) {
            return;
        }
        
        // Compared by reference; passing the same front view again does not call the engine, even
        // if the other views differ.
        if (mFrontGLSurfaceView != frontView) {
			mVideo.setSurfaceView(dummyPreview, frontView, backView);
			mFrontGLSurfaceView = frontView;
		}
	}

	@Override
	public void pauseCapture() {
		if (mVideo != null) {
            mVideo.pauseCapture();
        }
	}

	@Override
	public void resumeCapture() {
		if (mVideo != null) {
            mVideo.resumeCapture();
        }
	}

	@Override
	public boolean isCapturePaused() {
		// Reports false when there is no video engine.
		return (mVideo != null) ? mVideo.isCapturePaused() : false;
	}

	@Override
	public void muteVideo() {
		if (mVideo != null) {
            mVideo.muteVideo(true);
        }
	}

	@Override
	public void unmuteVideo() {
		if (mVideo != null) {
            mVideo.muteVideo(false);
        }
		
	}
	
	@Override
	public void checkConnect() {
		if (mVideo != null) {
			mVideo.checkConnect();
		}
	}

	@Override
	public boolean switchCamera() {
		boolean ret = false;
		if (mVideo != null) {
			// For example, with front at 1, back at 0 and current at 1, the new index is 0 and the
			// engine switches. With only a back camera at 0, the new index is -1, so nothing
			// changes and false is returned.
			int newCamIndex = mCurrentCameraIndex;
			if (newCamIndex == mFrontCameraIndex) {
				newCamIndex = mBackCameraIndex;
			} else {
				newCamIndex = mFrontCameraIndex;
			}
			if (newCamIndex != mCurrentCameraIndex && newCamIndex != -1) {
				// The current index is updated before the engine call, so it keeps the new value
				// even if the engine returns false.
				mCurrentCameraIndex = newCamIndex;
				ret = mVideo.switchCamera(newCamIndex);
			}
		}
		return ret;
	}

	@Override
	public void switchViews() {
		if (mVideo != null) {
            mVideo.switchViews();
        }
	}

	@Override
	public boolean IsPreviewInFront() {
		return (mVideo != null) ? mVideo.IsPreviewInFront() : false;
	}



	/* ------------------------- Implement AudioController Interface ------------ */
	@Override
	public void disableAudioSpeaker() {
		// Both speaker controls go through switchSpeaker, which also updates echo cancellation and
		// the AECM mode.
		switchSpeaker(false);
	}

	@Override
	public void enableAudioSpeaker() {
		switchSpeaker(true);
	}

	@Override
	public void muteAudio() {
		// The flag changes only when the engine call is actually made.
		if (mMedia != null && mMedia.IsServiceOK()) {
            mMedia.muteMe(true);
            mRecorderMuted = true;
        }
	}

	@Override
	public void unmuteAudio() {
		if (mMedia != null && mMedia.IsServiceOK()) {
            mMedia.muteMe(false);
            mRecorderMuted = false;
        }
	}
	
	@Override  
	public boolean isRecorderMuted() {
		return mRecorderMuted;
	}

	@Override
	public void mutePlayer() {
		if (mMedia != null && mMedia.IsServiceOK()) {
            mMedia.mutePlayer(true);
        }
	}

	@Override
	public void unmutePlayer() {
		if (mMedia != null && mMedia.IsServiceOK()) {
            mMedia.mutePlayer(false);
        }
	}

	@Override
	public void pauseMediaFromServer() {
		// Calls the same engine method as pauseAudioFromServer.
		if (mMedia != null && mMedia.IsServiceOK()) {
            mMedia.pauseMediaFromServer();
        }		
	}

	@Override
	public void resumeMediaFromServer() {
		if (mMedia != null && mMedia.IsServiceOK()) {
            mMedia.resumeMediaFromServer();
        }
	}
	
	@Override
	public boolean isCameraUsable() {
		// Usable only if the camera query succeeded and at least one camera was found.
		return mIsCameraUsable && mCurrentCameraIndex != -1;
	}
	
	@Override
	public boolean isCameraSwitchable() {
		// Switching needs both a front camera and a back camera.
		return mFrontCameraIndex != -1 && mBackCameraIndex != -1; 
	}
	
	@SuppressLint("NewApi")
	private void initCameraIndex() {
		try {
			// Below API level 9, the code assumes a single back camera at index 0. With several
			// cameras of one facing, the last index wins.
			if (Build.VERSION.SDK_INT >= 9) {
				int cameraCnt = Camera.getNumberOfCameras();
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				for (int i=0; i<cameraCnt; i++) {
					Camera.getCameraInfo(i, cameraInfo);
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						mFrontCameraIndex = i;
					} else {
						mBackCameraIndex = i;
					}
				}
			} else {
				mBackCameraIndex = 0;
			}
			// An exception keeps whatever indices were set before it and marks the camera
			// unusable; the current index is still chosen below.
			mIsCameraUsable = true;
		} catch (Exception e) {
			Log.e(TAG, "[MediaSdkMgr]failed to get camera info", e);
			mIsCameraUsable = false;
		}
		if (mFrontCameraIndex != -1) {
        	mCurrentCameraIndex = mFrontCameraIndex;
        } else if (mBackCameraIndex != -1) {
        	mCurrentCameraIndex = mBackCameraIndex;
        }
    }

    @Override
    public void getVideoStatusInfo(StringBuilder builder) {

		//视频采集编码帧率
		if (mVideo != null) {
			long currentTime = System.currentTimeMillis();
			int captureRate = 0;
			int encodeRate = 0;
			int videoRate = 0;

			// The first call only primes the baselines and reports rates of 0. After that, 150
			// frames over 5000 ms gives 150 * 1000 / 5000 = 30 frames per second.
			if (lastStatTime > 0) {
				int diffTime = (int) (currentTime - lastStatTime);
				if (diffTime != 0) {
					int cameraCount = mVideo.getCameraCapCount();
					captureRate = (cameraCount - mLastCameraCapCount) * 1000 / diffTime;
					int encodeCount = mVideo.getEncodeCount();
					encodeRate = (encodeCount - mLastEncodeCount) * 1000 / diffTime;
					long encodeBytes = mVideo.getVideoEncodeBytes();
					// Bytes times 8000 over milliseconds gives bits per second. For example, 3000
					// bytes over 1000 ms gives 24000.
					videoRate = (int) (encodeBytes - mLastVideoEncodeBytes) * 8000 / diffTime;
				}
			}
			// The baselines are updated on every call, so each rate covers the time since the
			// previous call.
			lastStatTime = currentTime;
			mLastCameraCapCount = mVideo.getCameraCapCount();
			mLastEncodeCount = mVideo.getEncodeCount();
			mLastVideoEncodeBytes = mVideo.getVideoEncodeBytes();

			int videoWriteCodeRate = mVideo.getWriteCodeRate();
			int videoReadCodeRate = mVideo.getReadCodeRate();
			String str = "\n\nVideo statistics:\n";
			str += String.format("Camere width:%d, height:%d \n", mVideo.getCameraOpenWidth(),
                    mVideo.getCameraOpenHeight());
			str += String.format("Remote width:%d, hieght:%d \n", mVideo.getRemoteWidth(),
					mVideo.getRemoteHeight());
			str += String.format("CodeRate:%d, CodecType:%d FrameRate:%d \n",
					mVideo.getCodeRate(), mVideo.getCodecType(), mVideo.getFrameRate());
			str += String.format("CapFrameRate:%d, sendFrameRate:%d, videoEncodeRate:%d\n", captureRate, encodeRate, videoRate);
			str += String.format("video Bandwidth:%d\n", mVideo.getBandwidth());
			str += String.format("readBytes:%d, writeBytes:%d \n", mVideo.getBytesRecv(), mVideo.getBytesSend());
			str += String.format("LossRate:%d, LossRateCount:%d rtt:%d \n",
					mVideo.getLossRate(), mVideo.getLossPackageCount(), mVideo.getRtt());
			str += String.format("DataFlow: read %d bps, write %d bps", videoReadCodeRate, videoWriteCodeRate);
			builder.append(str);
		}
	}

	
	@Override
	public void getAudioStatusInfo(StringBuilder builder) {
		if (mMedia == null || !mMedia.IsServiceOK()) {
			return;
		}
		// The engine reports bytes per second, and these are multiplied by 8 to print bits per
		// second.
		int wbps = mMedia.getBytesWritePerSecond();
		int rbps = mMedia.getBytesReadPerSecond();
		
		int rttlocal = mMedia.getRTT();
        int rttms = mMedia.getRTTMS();
		String str = "Audio statistics:\n";
		str += String.format("DataFlow: read %d bps, write %d bps\n", rbps * 8, wbps * 8);
		str += String.format("rttP2p: %d, rttMS: %d\n", rttlocal, rttms);
		str += "P2P: " + mMedia.isInP2pMode();
        str += ", RS: " + mMedia.isAudioRSEnable();
		builder.append(str);
	}

	private boolean mIsVideoFirstFrameArrived = false;
	@Override
	public boolean IsFirstFrameArrived() {
		return mIsVideoFirstFrameArrived;
	}

	@Override
	public int getRemoteWidth() {
		// Returns the stored peer screen size from setPeerInfo, not the decoded video size printed
		// in the stats.
		return mPeerScreenWidth;
	}

	@Override
	public int getRemoteHeight() {
		return mPeerScreenHeight;
	}
	
	@Override
	public int getNetworkVideoTraffic() {
		// Falls back to the total saved by stopVideo once mVideo is null.
		return (mVideo != null) ? mVideo.getBytesRecv() + mVideo.getBytesSend()
				: mLastNetowrkVidoeTraffic;
	}

	@Override
	public int getNetworkAudioTraffic() {
		// The saved value is used while the engine is missing or not ready. It is 0 after
		// startMSSDK until stopMedia saves a total.
		return (mMedia != null && mMedia.IsServiceOK()) ? mMedia
				.getBytesRead() + mMedia.getBytesWrite() : mLastNetworkAudioTraffic;
	}

	@Override
	public int getAudioRTT() {
		// Both RTT getters return 0 when their engine is unavailable.
		return (mMedia != null && mMedia.IsServiceOK()) ? mMedia.getRTTMS() : 0;
	}
	
	@Override
	public int getVideoRTT() {
		return (mVideo != null) ? mVideo.getRtt() : 0;
	}

	@Override
	public void clearFirstIFrameFlag() {
		if ( mVideo != null) {
			// Only the engine's flag is cleared; IsFirstFrameArrived keeps its value.
			mVideo.clearPlayingFlag();
		}
	}

	@Override
	public void changeSystemVol(int nVol) {
		if (mMedia != null && mMedia.IsServiceOK()) {
			mMedia.changeSystemVol(nVol);
		}
	}

	@Override
	public int adjustSystemVol(boolean up, boolean voiceOrMusic) {
		// Returns 0 when the audio engine is unavailable.
		return (mMedia != null && mMedia.IsServiceOK()) ? mMedia.adjustSystemVol(up, voiceOrMusic) : 0; 
	}

	@Override
	public void setViewBorderWidth(GLSurfaceView surface, int borderWidth) {
		if (mVideo != null) {
	        mVideo.setViewBorderWidth(surface, borderWidth);
	    }
	}

	@Override
	public void pauseAudioFromServer() {
		if (mMedia != null && mMedia.IsServiceOK()) {
            // Calls the same engine method as pauseMediaFromServer.
            mMedia.pauseMediaFromServer();
        }
		
	}

	@Override
	public void resumeAudioFromServer() {
		if (mMedia != null && mMedia.IsServiceOK()) {
			mMedia.resumeMediaFromServer();
		}
	}
	public void resumeMedia() {
		// Undoes the pauseMedia in startMedia; audio stays paused until this is called.
		if (mMedia != null && mMedia.IsServiceOK()) {
			mMedia.resumeMedia();
		}
	}

	public void setVadConfig(int muteThres, int speakThres) {
        // Needs mMedia to exist. startMedia has already set 1200 and 400, and this replaces them.
        mMedia.setVadConfig(muteThres, speakThres);
	}

	@Override
	public boolean setVolLevel(int nVol) {
		boolean ret = false;
		// Only -10 to 10 inclusive is accepted. For example, 11 returns false without calling the
		// engine, as does any value when the engine is not ready.
		if (nVol <= 10 && nVol >= -10) {
			if (mMedia != null && mMedia.IsServiceOK()) {
				mMedia.setVolLevel(nVol);
				ret = true;
			}
		}
		return ret;
	}
	
}
