/*
 * Java side of the native video SDK. It declares the native entry points and receives the
 * callbacks that native code makes. onMsgCallBack translates native message codes into application
 * message ids and sends them through MsgSender. Decoded frames pass through a handoff:
 * prepareDecodedByteBuffer takes a buffer from RawVideoMemory, and onVideoDecodeCallBack gives it
 * back for display and then signals an image. The constructor registers a config listener that
 * re-applies auto-flesh mode when the config changes. It may also create MediaCodec encoder and
 * decoder objects.
 */
package com.lorlator.mobile.videosdk;

import android.os.Debug;
import android.os.Messenger;

import com.lorlator.mobile.util.SdkEnvironment;
import com.lorlator.mobile.video.MsgSender;
import com.lorlator.mobile.video.codec.MediaCodecDecoder2;
import com.lorlator.mobile.video.codec.MediaCodecEncoder2;
import com.lorlator.mobile.video.codec.MediaCodecSelector;
import com.lorlator.mobile.video.env.Env;

import java.nio.ByteBuffer;

public class YYVideoJniProxy {

    /**
     * Capacity requested from RawVideoMemory for each decoded-frame buffer.
     */
    public static final int DecoderBufSize = 461824;

    private int native_videoHandler = 0;
    private int native_videoSdkHelper = 0;

    /**
     * Buffer for the frame currently being decoded. It is set by prepareDecodedByteBuffer and
     * cleared by onVideoDecodeCallBack, so it is null between a handoff and the next prepare.
     */
    private ByteBuffer decodedBytes = null;
    
    private final VideoConfigChangeListener mConfigChangeListenr;
    
    private MediaCodecEncoder2 encoder2 = null;
	private MediaCodecDecoder2 decoder2 = null;

    /**
     * Each new proxy registers its own listener with the global SdkEnvironment.CONFIG.
     */
    public YYVideoJniProxy() {        
        mConfigChangeListenr = new VideoConfigChangeListener();
        SdkEnvironment.CONFIG.addConfigChangeListener(mConfigChangeListenr);
        
        // The encoder is built only when the selector's flag and its usability check both hold;
        // otherwise encoder2 stays null. setJniObject is called immediately after construction.
        if (MediaCodecSelector.useMediaCodecEncoder && MediaCodecSelector.isMediaCodecUsable()) {
        	encoder2 = new MediaCodecEncoder2();
        	encoder2.setJniObject();
        }
        // The decoder uses the same two-part check on its own flag.
        if (MediaCodecSelector.useMediaCodecDecoder && MediaCodecSelector.isMediaCodecUsable()) {
        	decoder2 = new MediaCodecDecoder2();
        	decoder2.setJniObject();
        }
    }
    
    class VideoConfigChangeListener implements SdkEnvironment.ConfigList.IConfigChangeListener {
        
        @Override
        public void onConfigChanged() {
            // Goes through Env.yyvideoJniProxy() rather than the enclosing instance, so the
            // setting lands on whichever proxy Env currently returns.
            Env.yyvideoJniProxy().yyvideo_enableAutoFleshMode(SdkEnvironment.CONFIG.videoUseAutoFlesh);
            // A negative orientation sends nothing. Zero or above sends command 12000 through this
            // instance's sender.
            if (SdkEnvironment.CONFIG.videoCameraOrientation >= 0) {
                mMsgSender.sendSimpleCmd(12000);
            }
        }
    }
    
    public void registerMessenger(Messenger mslistener)
    {
    	// MsgSender receives the messenger; unregisterMessenger passes null to the same setter.
    	mMsgSender.setMessenger(mslistener);
    }
    
    public void unregisterMessenger()
    {
    	mMsgSender.setMessenger(null);
    }
    
    /**
     * Native codes without a case here leave nMappedId at 0 and are dropped: first I-frame, user
     * join and drop, outside count, and player thread stop. For example, kVideoSdkP2pConnected (3)
     * becomes 9000 and kVideoSdkEncodeSizeChanged (14) becomes 5012.
     */
    public void onMsgCallBack(final int msgid)
    {
    	int nMappedId = 0;
    	switch(msgid)
    	{
    		case YYVideoMsg.VideoMsgCode.kVideoSdkServerConnected:
    		nMappedId = 5003;
    		break;
    		
    		case YYVideoMsg.VideoMsgCode.kVideoSdkServerDisconnected:
    		nMappedId = 5004;
    		break;
    		
    		case YYVideoMsg.VideoMsgCode.kVideoSdkP2pConnected:
    		nMappedId = 9000;
    		break;
    		
    		case YYVideoMsg.VideoMsgCode.kVideoSdkP2pDisconnected:
    		nMappedId = 9001;
    		break;
    		
    		case YYVideoMsg.VideoMsgCode.kVideoSdkLowVideoQuality:
    		nMappedId = 10000;
    		break;
    		
    		case YYVideoMsg.VideoMsgCode.kVideoSdkNormalVideoQuality:
    		nMappedId = 10001;
    		break;
    		
    		case YYVideoMsg.VideoMsgCode.kVideoSdkServerReconnecting:
    		nMappedId = 5010;
    		break;
    		
    		case YYVideoMsg.VideoMsgCode.kVideoSdkServerReget:
    		nMappedId = 5011;
    		break;
    		
    		case YYVideoMsg.VideoMsgCode.kVideoSdkDisplayAutoFleshFull:
    		nMappedId = 11000;
    		break;
    		
    		case YYVideoMsg.VideoMsgCode.kVideoSdkEncodeSizeChanged:
    		nMappedId = 5012;
    		break;
    	}
    	
    	// 0 works as the "no mapping" marker, so no mapped id may be 0.
    	if(nMappedId != 0)
    	{
    		mMsgSender.sendSimpleCmd(nMappedId);
    	}
    }
    
    /**
     * Must run before each decoded frame is reported, because onVideoDecodeCallBack hands over
     * whatever decodedBytes holds at that moment.
     */
    public void prepareDecodedByteBuffer(){
        decodedBytes = RawVideoMemory.inst()
                .getBufferForDecoding(DecoderBufSize);
    }
    
    public void onVideoDecodeCallBack(int uid, int width, int height)
    {
        // The buffer passes to RawVideoMemory with the frame size, and the reference is dropped so
        // this proxy cannot reuse a buffer that is now queued for display. sendImage then notifies
        // the listener.
        RawVideoMemory.inst().putBufferForDisplaying(decodedBytes, width, height);
        decodedBytes = null;
    	mMsgSender.sendImage();
    }

    /**
     * Total proportional set size of the process, which Debug.MemoryInfo reports in kilobytes.
     */
    public static int getUsedMemory() {
        Debug.MemoryInfo mem = new Debug.MemoryInfo();
        Debug.getMemoryInfo(mem);
        return mem.getTotalPss();
    }
    
    /**
     * Field initializers run before the constructor body wherever they appear, so the sender
     * exists before the config listener or any callback can use it.
     */
    private MsgSender mMsgSender = new MsgSender();
    
    /**
     * 视频消息传递标志
     */
    public class YYVideoMsg  
    {
    	/**
    	 * onMsgCallBack compares the incoming msgid against these values.
    	 */
    	public class VideoMsgCode {
    		static final int kVideoSdkServerConnected = 0;
    		static final int kVideoSdkServerDisconnected = 1;
    		static final int kVideoSdkFirstIFrameArrived = 2;   		

    		static final int kVideoSdkP2pConnected = 3;
    		static final int kVideoSdkP2pDisconnected = 4;
    		
    		// video stream problem report
    		static final int kVideoSdkLowVideoQuality = 5;
    		static final int kVideoSdkNormalVideoQuality = 6;
    		
    		// video service reconnect
    		static final int kVideoSdkServerReconnecting = 7;
    		static final int kVideoSdkServerReget = 8;
    		
            static final int kVideoSdkUserChangeJoin = 9;
            static final int kVideoSdkUserChangeDrop = 10;
            static final int kVideoSdkOutsideNum = 11;

            ///////////////////auto flesh////////////////////////
            static final int kVideoSdkDisplayAutoFleshFull = 12;

			static final int kVideoSdkNotifyPlayerThreadStop = 13;
            
            static final int kVideoSdkEncodeSizeChanged = 14;
    	}

        /**
         * Values passed as rc_method_type to yyvideo_connectVS; YYVideoInterface defaults to ABR.
         */
        public class RCMethodType {
            static final int kVideoSdkRCMethodTypeCRF = 1;
            static final int kVideoSdkRCMethodTypeABR = 2;
        }
        
        /**
         * Values for yyvideo_setCongestionControlMode; enableCongestionControl chooses between
         * Disabled and Mode1.
         */
        public class CongesionControlMode {
            static final int kVideoSdkModeDisabled = 0;
            static final int kVideoSdkMode1 = 1;
            static final int kVideoSdkMode2 = 2;
        }
    }
    
/////////////////////// JNI INTERFACES ////////////////////////////
        
    public native void yyvideo_createVideoSdkIns();
    public native void yyvideo_releaseVideoSdkIns();
    
    public native void yyvideo_encode(byte[] data, int timestamp);
    public native void yyvideo_clearIFrameFlag();
    /**
     * Arguments go in the order encode size, origin size, then rate-control method; startVideo
     * passes the resampled camera size as the origin.
     */
    public native void yyvideo_connectVS(int encode_width, int encode_height, 
            int orgin_width, int origin_height, int rc_method_type);
    public native void yyvideo_incCameraFrameCount();
    public native void yyvideo_setSize(int encode_width, int encode_height, 
            int orgin_width, int origin_height);
    public native void yyvideo_getEncodeSizes(int[] params);
    public native void yyvideo_getEncodePictSizes(int[] params);
    
    public native int  yyvideo_getWriteCodeRate();
    public native int  yyvideo_getReadCodeRate();
    public native int  yyvideo_getCodeRate();
    public native int  yyvideo_getBytesSend();
    public native int  yyvideo_getBytesRecv();
    public native int  yyvideo_getRtt();
    public native int  yyvideo_getLossRate();
    public native int  yyvideo_getLossPackageCount();
    public native int  yyvideo_getVideoEncodeBytes();
    public native int  yyvideo_getBandwidth();
    public native int  yyvideo_getEncodeFrameCount();
    public native int  yyvideo_getCameraFrameCount();
    public native int  yyvideo_getPlayedFrameCount();

    public native void yyvideo_setLocalLoopTestMode(boolean mode);
    public native void yyvideo_setNetworkLoopTestMode(boolean mode);
    public native void yyvideo_enableP2pInServer(boolean enable);
    public native void yyvideo_enableFec(boolean enable);
    public native void yyvideo_enableP2pPunch(boolean enable, int localIP);
    public native void yyvideo_enableVideoModifiedP2p(boolean enable);
    public native void yyvideo_setIsCaller(boolean is_caller);
    public native void yyvideo_setCongestionControlMode(int ctm_mode);

    public native void yyvideo_enableVideoInterleave(boolean enable);
    public native void yyvideo_enableModifiedCongestionControl(boolean enable);
    public native void yyvideo_enableDebug(boolean enable);
    public native void yyvideo_enableGroup(boolean enable);
    public native void yyvideo_enableAutoFleshMode(boolean enable);
    
    public native void yyvideo_checkConnect();
    public native void yyvideo_setLowQualityMonitor(int remote_code_rate/*kbps*/, 
            int remote_code_rate_percent, 
            int low_quality_audio_duration );
    public native void yyvideo_handleRegetRes(int[] ips, short[][] tcpPorts, short[][] udpPorts);
    public native void yyvideo_stopStat();
    public native void yyvideo_prepare(int uid, int sid, int local_mid, 
            int remote_mid, int login_stamp, byte[] cookie, 
    		int[] ips, short[][] tcpPorts, short[][] udpPorts);
    public native void yyvideo_setInitFrameRate(int frame_rate);
    public native void yyvideo_setCodeRateRange(int min_code_rate, int max_code_rate);
    public native void yyvideo_setInitCodeRate(int init_code_rate);
    
    public native void yyvideo_setCodecType(int encode_type);
    public native int  yyvideo_getCodecType();

    public native int  yyvideo_getFrameRate();
        
    /**
     * Static, so YYVideoInterface's static proxy setters can call them without an instance.
     */
    public static native void yyvideo_set_proxy_info(boolean bProxy, int ip, short port);
    public static native void yyvideo_set_proxy_auth_name(boolean bProxy, String user_name, String user_password);
    
}
