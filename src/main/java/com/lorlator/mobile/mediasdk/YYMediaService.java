/*
 * Runs an Android bound service that hosts the media engine for local clients, which obtain it
 * through LocalBinder. onCreate loads the native modules, sets up SdkConfig, LorlaTorData,
 * AudioParams and the environment config, then builds a YYMediaInterface and an
 * AudioDeviceManager. Nearly every public method forwards to that interface; volume, caller and
 * speaker changes also go to the device manager, and a few settings are kept in SdkConfig or
 * SdkEnvironment. Inner listener classes pass karaoke and ringtone callbacks back to client
 * listeners. AudioManager call mode and, on old platforms, foreground status are switched here
 * too.
 */
package com.lorlator.mobile.mediasdk;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.lorlator.mobile.audio.AudioDeviceManager;
import com.lorlator.mobile.audio.ModelAudioProfiles;
import com.lorlator.mobile.audio.LorlaTorData;
import com.lorlator.mobile.audio.cap.AudioParams;
import com.lorlator.mobile.media.utils.SdkConfig;
import com.lorlator.mobile.media.utils.Utils;
import com.lorlator.mobile.util.CPUFeatures;
import com.lorlator.mobile.util.Log;
import com.lorlator.mobile.util.NetworkUtil;
import com.lorlator.mobile.util.SdkEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class YYMediaService extends Service {
    private static final String TAG = "yy-media";
    private final IBinder mBinder = new LocalBinder();

    private YYMediaInterface mMediaInterface;
    private YYMedia.onRingtoneCompletionListener mRingtoneCompleteListener;
    private PlayRingtoneListener mPlayRingtoneListener;
    /**
     * Set by setEncoderType from its high-band flag and read back through isVoiceSplited; it stays
     * false until setEncoderType is first called.
     */
    private boolean isVoiceSplit = false;
    public boolean isVoiceSplited(){
        return isVoiceSplit;
    }
    /**
     * Created at the end of onCreate and nulled in onDestroy; only the three loudspeaker-stream
     * methods at the end check it for null.
     */
    private AudioDeviceManager mADM=null;
    /**
     * Binder handing this service to local clients.
     */
    public class LocalBinder extends Binder {
        /**
         * Returns the outer instance itself, so a bound client calls this service's methods
         * directly in the same process.
         */
        YYMediaService getService() {
            return YYMediaService.this;
        }
    }

    /*
     * Karaoke Player Operates
     */

    private KaraokePlayerListener mKaraokePlayerListener = new KaraokePlayerListener();
    private YYMedia.onKaraokePlayerStatusListener mKaraokePlayerStatusListener;

    /**
     * Given to the media interface on each startKaraoke. It reads mKaraokePlayerStatusListener
     * when a callback fires, not when it is registered, so a listener set or cleared later still
     * takes effect and a null listener just drops the event.
     */
    private class KaraokePlayerListener implements IKaraokePlayerkListener {

        @Override
        public void onStart(int millisStart) {
            if (mKaraokePlayerStatusListener != null) mKaraokePlayerStatusListener.onStart(millisStart);
        }

        @Override
        public void onStop(int errcode) {
            if (mKaraokePlayerStatusListener != null) mKaraokePlayerStatusListener.onStop(errcode);
        }
        
    }
    
    /**
     * Reads mRingtoneCompleteListener at completion time, so after playRingtone is called with
     * null, an older wrapper still held by the interface forwards nothing.
     */
    private class PlayRingtoneListener implements IRingtoneCompletionListener {
        
        @Override
        public void onCompletion() {
            if (mRingtoneCompleteListener != null) mRingtoneCompleteListener.onCompletion();
        }
    }
    public void setKaraokePlayerStatusListener(YYMedia.onKaraokePlayerStatusListener listener) {
        mKaraokePlayerStatusListener = listener;
    }

    public void startKaraoke(String filePath) {
        // The karaoke listener is registered right after the start call on each start, so every
        // playback gets the wrapper that forwards to the current status listener.
        mMediaInterface.startKaraoke(filePath);
        mMediaInterface.setKaraokePlayerListener(mKaraokePlayerListener);
    }

    public void stopKaraoke() {
        mMediaInterface.stopKaraoke();
    }

    public void pauseKaraoke() {
        mMediaInterface.pauseKaraoke();
    }

    public void resumeKaraoke() {
        mMediaInterface.resumeKaraoke();
    }

    public int getKaraokeFileDuration() {
        return mMediaInterface.getKaraokeFileDuration();
    }

    public int getKaraokeCurrentPlayPosition() {
        return mMediaInterface.getKaraokeCurrentPlayPosition();
    }

    public void setKaraokeVolume(int volume) {
        mMediaInterface.setKaraokeVolume(volume);
    }

    public int getKaraokeVolume() {
        return mMediaInterface.getKaraokeVolume();
    }

    public void setMicVolume(int volume) {
        mMediaInterface.setMicVolume(volume);
    }

    public int getMicVolume() {
        return mMediaInterface.getMicVolume();
    }

    public int getMicMinVolume() {
        return mMediaInterface.getMicMinVolume();
    }

    public int getMicMaxVolume() {
        return mMediaInterface.getMicMaxVolume();
    }

    public int getKaraokeMinVolume() {
        return mMediaInterface.getKaraokeMinVolume();
    }

    public int getKaraokeMaxVolume() {
        return mMediaInterface.getKaraokeMaxVolume();
    }
    
    public void stopStatistics() {
        mMediaInterface.stopStatistics();
    }

    /*
     * Android Service Implementation
     */

    @Override
    public void onCreate() {
        super.onCreate();

        // Below API 18 the foreground methods are looked up by reflection and the service is moved
        // to the foreground at once; from API 18 on neither step runs.
        if (Build.VERSION.SDK_INT < 18) {
            initForeground();
            startForegroundCompat();
        }
        
        try {
            /* test if we can load the shared lib */
            CPUFeatures.init(this);
            // A missing native library raises UnsatisfiedLinkError, which is only logged, so
            // onCreate continues and builds the remaining objects anyway.
            YYMedia.initModule(this);
        } catch (java.lang.UnsatisfiedLinkError e) {
           Log.e(TAG, "### load library failed in YYMediaService!!!", e);
        }

        SdkConfig.Init();
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The stored maximum is the music stream's maximum plus 5; for example a stream maximum of
        // 15 gives 20.
        SdkConfig.instance().setMaxVolumeLevel(maxVolume + 4 + 1);

        LorlaTorData.init(this);

        AudioParams.init();

        SdkEnvironment.CONFIG.init();
        // The media interface and the audio device manager are made last, after SdkConfig,
        // LorlaTorData, AudioParams and the environment config are set up; every delegating method
        // below assumes onCreate has run, since mMediaInterface is null before it.
        mMediaInterface = new YYMediaInterface(this);
        mMediaInterface.onCreate();
        
        mADM = new AudioDeviceManager(this);
        Log.i(TAG, "[YYMediaService]created.");

    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "[YYMediaService]destroying..");

        // The base class is destroyed first, then SdkConfig is de-initialised before the media
        // interface and device manager are torn down and nulled, and LorlaTorData is released
        // last. After this, any forwarding method that does not check for null would hit a null
        // field.
        super.onDestroy();

        SdkConfig.DeInit();
        mMediaInterface.onDestroy();
        mMediaInterface = null;
        mADM.onDestroy();
        mADM=null;

        LorlaTorData.release();

        Log.i(TAG, "[YYMediaService]destroyed.");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "[YYMediaService]on bind by yymedia client.");
        return mBinder;
    }

    /*
     * SDK interface
     */
    public void prepare(int uid, int sid, int ssid,
            byte[] cookie, int timestamp, int cookiekeyver) {
        // The device's current network type is added to the login data and narrowed to a byte
        // before it is handed to the interface.
        mMediaInterface.prepare(uid, sid, ssid, cookie, timestamp, cookiekeyver, (byte) Utils.getMyNetworkType(this));
        Log.e("yy-audio", "[yyservice]set login info");
    }

    public void connect() {
        Log.d("yy-audio", "[yyservice]audio client connecting.");

        // The local network type is read fresh from the device here, while the remote type is
        // whatever updatePeersNetworkType last stored. Both types and a refreshed local IP reach
        // the interface before connect, so the connection starts with current network data.
        SdkEnvironment.localNetType = Utils.getMyNetworkType(this);
        mMediaInterface.updatePeersNetworkType(SdkEnvironment.localNetType, SdkEnvironment.remoteNetType);
        mMediaInterface.updateLocalIp(NetworkUtil.refreshAndGetLocalIp());

        mMediaInterface.connect();
    }

    public void networkOP(int op, List<IPInfo> ips) {
        mMediaInterface.networkOP(op, ips);
    }

    public void disconnect() {
        Log.e("yy-audio", "[yyservice]audio client disconnecting.");
        mMediaInterface.disconnect();

        // The cached IP is cleared and SdkEnvironment reset only after the interface disconnects,
        // so the next connect reads the local network state again.
        NetworkUtil.clearCachedLocalIp();

        SdkEnvironment.reset();
    }

    public void startRecord() {
        mMediaInterface.startRecord();
    }

    public void stopRecord() {
        mMediaInterface.stopRecord();
    }

    public void muteMe(boolean flag) {
        mMediaInterface.muteMe(flag);
    }

    public void mutePlayer(boolean flag) {
        mMediaInterface.mutePlayer(flag);
    }

    public void pauseMediaFromServer(int resultCode, int modeChange_fromout,
            int[] userSscards_fromout, int[] most_voiced_averagevalue) {
        mMediaInterface.pauseMediaFromServer(resultCode, modeChange_fromout,
                userSscards_fromout, most_voiced_averagevalue);
    }

    public void resumeMediaFromServer(int resultCode, int modeChange_fromout,
            int[] userSscards_fromout, int[] most_voiced_averagevalue) {
        mMediaInterface.resumeMediaFromServer(resultCode, modeChange_fromout,
                userSscards_fromout, most_voiced_averagevalue);
    }

    public void pauseMedia() {
        mMediaInterface.pauseMedia();
    }

    public void resumeMedia() {
        mMediaInterface.resumeMedia();
    }

    public void enableAGC(boolean bEnable, int nLevel) {
        mMediaInterface.enableAGC(bEnable, nLevel);
    }

    public void setVolLevel(int nVol) {
        mMediaInterface.setVolLevel(nVol);
    }

    public void changeSystemVol(int nVol) {
        mMediaInterface.changeSystemVol(nVol);
        // The same level goes both to the media interface and to the device manager's playback
        // stream.
        mADM.setPlayStreamVolume(nVol);
    }

    public int adjustSystemVol(boolean bOnOff, boolean bMore) {
        // The device manager's stream is adjusted first, and only the media interface's return
        // value is passed back to the caller.
        mADM.adjustPlayStreamVolume(bOnOff, bMore);
        return mMediaInterface.adjustSystemVol(bOnOff, bMore);
    }

    public int getExtraVolPercentage() {
        return mMediaInterface.getExtraVolPercentage();
    }

    public int getSysVolPercentage() {
        return mMediaInterface.getSysVolPercentage();
    }

    public void startAudioStatusCheck() {
        mMediaInterface.startAudioStatusCheck();
    }

    public void stopAudioStatusCheck() {
        mMediaInterface.stopAudioStatusCheck();
    }

    public void setMicType(int nSpeakerType) {
        mMediaInterface.setMicType(nSpeakerType);
    }

    public void setBufferSize(int initBufferSize, int maxBufferSize) {
        mMediaInterface.setBufferSize(initBufferSize, maxBufferSize);
    }

    public void setJBMaxDelay(int maxBufSize) {
        mMediaInterface.setJBMaxDelay(maxBufSize);
    }

    public void setJBMinDelay(int iMinDelayness) {
        mMediaInterface.setJBMinDelay(iMinDelayness);
    }

    public void setJBDiscardFrameThreshold(int threshold) {
    }

    public void setStereoPlayer(boolean useStereoPlayer) {
        mMediaInterface.setStereoPlayer(useStereoPlayer);
    }

    public void setPlayerMaxCount(int count) {
        mMediaInterface.setPlayerMaxCount(count);
    }

    public boolean setEncoderType(int audioEncodeMode, int dwSimpleRate,
            boolean bEncodeHighBand, int dwFrameMsec,
            boolean bSpeechOptimizedMode, int dwFixedQuality) {

        // The flag is recorded before the interface call, so isVoiceSplited reflects this request
        // however the interface handles it.
        isVoiceSplit = bEncodeHighBand;
        mMediaInterface.setEncoderType(audioEncodeMode, dwSimpleRate,
                bEncodeHighBand, dwFrameMsec, bSpeechOptimizedMode,
                dwFixedQuality);

        // The frame length is copied into SdkConfig only for high-band encoding; otherwise the
        // earlier value stays. The method returns true whatever happens.
        if (bEncodeHighBand) {
            SdkConfig.instance().setFrameNumInVoiceEx(dwFrameMsec);
        }

        return true;
    }

    public void setSoundTouchEffect(boolean add_echo, float base_rate) {
    }

    public boolean setConnectionNumber(int num){
        mMediaInterface.setConnectionNumber(num);
        return true;
    }

    public void enableSendDoubleVoice(boolean send_double_voice) {
        mMediaInterface.enableSendDoubleVoice(send_double_voice);   
    }

    public void enableRecordToFile(boolean bEnable) {
        mMediaInterface.enableRecordToFile(bEnable);
    }

    public void setVadConfig(int mute, int unmute) {
        mMediaInterface.setVadConfig(mute, unmute);
    }

    public void setLocalVadConfig(int mute, int unmute){
        mMediaInterface.setLocalVadConfig(mute, unmute);
    }

    public void enablePeerAliveCheck(boolean bEnable) {
        mMediaInterface.enablePeerAliveCheck(bEnable);
    }

    public void setPeerAliveThreshold(int seconds) {
        mMediaInterface.setPeerAliveThreshold(seconds);
    }

    public void enableCompactVoiceHeader(boolean yes) {
        mMediaInterface.enableCompactVoiceHeader(yes);
    }
    
    public void enableCompactVoiceFEC(boolean enable) {
    }

    public void enableAudioLoop(boolean enable) {
        mMediaInterface.enableAudioLoop(enable);
    }

    public void enableYYCallRS(boolean enable) {
        // The flag is stored in SdkConfig, which isYYCallRSEnabled reads back, and is also passed
        // to the interface; isAudioRSEnable asks the interface instead.
        SdkConfig.instance().setYYCallRSEnable(enable);
        mMediaInterface.enableYYCallAudioRS(enable);
    }

    public void enableVoipCall(boolean enable) {
        mMediaInterface.enableVoipCall(enable);
    }

    public boolean isYYCallRSEnabled() {
        return SdkConfig.instance().isYYCallRSEnable();
    }

    public boolean isAudioRSEnable() {
        return mMediaInterface.isAudioRSEnable();
    }

    public void enableMultiFrameSwitch(boolean enable) {
        mMediaInterface.enableMultiFrameSwitch(enable);
    }

    public void enableAEC(boolean enable) {
        mMediaInterface.enableAEC(enable);
    }

    public void enableNearendAudioProcessing(boolean enabled) {
        mMediaInterface.enableNearendAudioProcessing(enabled);
    }

    public void setAecMRoutingMode(int mode) {
        mMediaInterface.setAecMRoutingMode(mode);
    }

    public void setRecoverCountThreshold(int threshold) {
    }
    
    public void setIsCaller(boolean isCaller) {
        mMediaInterface.setIsCaller(isCaller);
        // Caller status goes to both the media interface and the device manager so they stay in
        // step.
        mADM.setIsCaller(isCaller);
    }

    public void setIsGroupCall(boolean isGroupCall) {
        mMediaInterface.setIsGroupCall(isGroupCall);
    }
    
    public void enableP2p(boolean b, boolean sendViaBothLink) {
        mMediaInterface.enableP2p(b, sendViaBothLink);
    }

    public boolean isInP2pMode() {
        return mMediaInterface.isInP2pMode();
    }
    
    public void changeSpeakerType() {
        mMediaInterface.changeSpeakerType();
        // The speaker change is applied to the media interface first and then to the device
        // manager.
        mADM.changeSpeakerType();
    }

    public void setMediaReadyListener(YYMedia.OnMediaConnectionStatusListener listener) {
        mMediaInterface.setMediaReadyListener(listener);
    }

    public void setOnSpeakerChangeListener(YYMedia.OnSpeakerChangeListener listener) {
        mMediaInterface.setOnSpeakerChangeListener(listener);
    }

    public void setLocalSpeakChangeListener(YYMedia.LocalSpeakChangeListener listener) {
        mMediaInterface.setLocalSpeakChangeListener(listener);
    }

    public int getMissingRate() {
        return mMediaInterface.getMissingRate();
    }

    public int getBytesRead() {
        return mMediaInterface.getBytesRead();
    }

    public int getBytesWrite() {
        return mMediaInterface.getBytesWrite();
    }

    public int getBytesReadPerSecond() {
        return mMediaInterface.getBytesReadPerSecond();
    }

    public int getBytesWritePerSecond() {
        return mMediaInterface.getBytesWritePerSecond();
    }

    public long getTotalBytesRead() {
        return mMediaInterface.getTotalBytesRead();
    }

    public long getTotalBytesWrite() {
        return mMediaInterface.getTotalBytesWrite();
    }

    public void updatePeersNetworkType(int myNetworkType, int hisNetworkType) {
        // Both types are kept in SdkEnvironment so that a later connect reuses the stored remote
        // type next to a freshly read local type.
        SdkEnvironment.localNetType = myNetworkType;
        SdkEnvironment.remoteNetType = hisNetworkType;

        mMediaInterface.updatePeersNetworkType(myNetworkType, hisNetworkType);
        // The local IP is refreshed along with the network types, because a change of network can
        // also change the address.
        mMediaInterface.updateLocalIp(NetworkUtil.refreshAndGetLocalIp());
    }

    public int getRTT() {
        return mMediaInterface.getRTT();
    }

    public int getRTTMS() {
        return mMediaInterface.getRTTMS();
    }

    public int getRTTRS() {
        return mMediaInterface.getRTTRS();
    }

    public int getVoiceBrokenTime() {
        return mMediaInterface.getVoiceBrokenTime();
    }

    public int getVoiceBrokenCount() {
        return mMediaInterface.getVoiceBrokenCount();
    }  

    /**
     * Sets the AudioManager mode for calls according to the device's audio profile,
     * and restores normal mode when leaving call mode.
     * @param isInCalling
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void switchToCallMode(boolean isInCalling) {
        if (isInCalling) {
            // The flag is raised whenever call mode is entered, even when the profile picks
            // MODE_NORMAL, so the next exit resets the mode.
            mIsCallModeSet.set(true);
            if (ModelAudioProfiles.useModeInCommunication()) {
               AudioManager auMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
               // MODE_IN_COMMUNICATION exists only from API 11, so older platforms fall back to
               // MODE_IN_CALL even when the profile asks for communication mode.
               if (Build.VERSION.SDK_INT >= 11) {
                    auMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
               } else {
                   auMgr.setMode(AudioManager.MODE_IN_CALL);
               }
            } else if (ModelAudioProfiles.useModeInCall()) {
               AudioManager auMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
               auMgr.setMode(AudioManager.MODE_IN_CALL);
            } else {
               AudioManager auMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
               auMgr.setMode(AudioManager.MODE_NORMAL);
            }
        } else {
            // getAndSet clears the flag in the same step as it reads it, so only the first exit
            // after an entry sets MODE_NORMAL; later exits, or an exit with no entry, leave the
            // mode untouched.
            if (mIsCallModeSet.getAndSet(false) == true) {
               AudioManager auMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
               auMgr.setMode(AudioManager.MODE_NORMAL);
            }
        }
    }

    public void playRingtone(byte[] wave_signaling, YYMedia.onRingtoneCompletionListener ringtone_completion_listener) {
        // The client listener is replaced on each call, even with null. A new wrapper is made only
        // for a non-null listener; otherwise the previous wrapper, or null on the first call, is
        // passed on.
        mRingtoneCompleteListener = ringtone_completion_listener;
        if (ringtone_completion_listener != null) {
            mPlayRingtoneListener = new PlayRingtoneListener();
        }

        mMediaInterface.playRingtone(wave_signaling, mPlayRingtoneListener);
    }
    
    public void addDtmfEvent(byte event) {
        mMediaInterface.addDtmfEvent(event);
    }
    
    public void fixCompactHeader(boolean fix) {
        mMediaInterface.fixCompactHeader(fix);
    }

    public static interface IRingtoneCompletionListener {
        void onCompletion();
    }

    public static interface IKaraokePlayerkListener {
        void onStart(int millisStart);

        void onStop(int errcode);
        
    }
    

    /*
     * Foreground application hacks.
     */
    
    /**
     * This is a wrapper around the new startForeground method, using the older
     * APIs if it is not available.
     */
    protected void startForegroundCompat() {
        // If we have the new startForeground API, then use it.
        if (mStartForeground != null) {
            // The argument array is a reused field, so both slots are filled on every call before
            // the reflective call to startForeground(int, Notification).
            mStartForegroundArgs[0] = Integer.valueOf(1024);
            mStartForegroundArgs[1] = new Notification();
            invokeMethod(mStartForeground, mStartForegroundArgs);
            return;
        }

        // Fall back on the old API.
        mSetForegroundArgs[0] = Boolean.TRUE;
        // Only reached when initForeground found no startForeground method; the reflective call
        // sets the old foreground flag to true.
        invokeMethod(mSetForeground, mSetForegroundArgs);
    }

    /**
     * This is a wrapper around the new stopForeground method, using the older
     * APIs if it is not available.
     */
    protected void stopForegroundCompat() {
        // If we have the new stopForeground API, then use it.
        if (mStopForeground != null) {
            // The single true argument is written into the reused array before the reflective
            // call.
            mStopForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(mStopForeground, mStopForegroundArgs);
            return;
        }

        // Fall back on the old API.
        mSetForegroundArgs[0] = Boolean.FALSE;
        // Reached when stopForeground was not found; the old foreground flag is set to false
        // instead.
        invokeMethod(mSetForeground, mSetForegroundArgs);
    }

    /**
     * Filled only by initForeground: either both start and stop methods are found, or both are
     * nulled and the older setter is looked up instead.
     */
    private Method mSetForeground;
    private Method mStartForeground;
    private Method mStopForeground;
    @SuppressWarnings("rawtypes")
    private static final Class[] mSetForegroundSignature = new Class[] { boolean.class };
    @SuppressWarnings("rawtypes")
    private static final Class[] mStartForegroundSignature = new Class[] { int.class, Notification.class };
    @SuppressWarnings("rawtypes")
    private static final Class[] mStopForegroundSignature = new Class[] { boolean.class };

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void initForeground() {
        try {
            // getMethod searches public methods, inherited ones included, so it finds the Service
            // methods through the runtime class.
            mStartForeground = getClass().getMethod("startForeground", mStartForegroundSignature);
            mStopForeground = getClass().getMethod("stopForeground", mStopForegroundSignature);
        } catch (NoSuchMethodException e) {
            // If either lookup fails, both fields are nulled, so a start method is never used
            // without its stop method.
            mStopForeground = null;
            mStartForeground = null;
            Log.e("yy-biz", "", e);
            try {
                mSetForeground = getClass().getMethod("setForeground", mSetForegroundSignature);
            } catch (NoSuchMethodException e2) {
                Log.e("yy-biz", "", e2);
            }
        }
    }

    private void invokeMethod(Method method, Object[] args) {
        try {
            // Failures inside the invoked method or access errors are only logged, so a failed
            // foreground switch never reaches the caller.
            method.invoke(this, args);
        } catch (InvocationTargetException e) {
            Log.e("yy-biz", "invokeMethod", e);
        } catch (IllegalAccessException e) {
            Log.e("yy-biz", "invokeMethod", e);
        }
    }

    /**
     * Argument arrays shared by the compat wrappers; each call overwrites their slots before
     * invoking.
     */
    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];
    /**
     * True from entering call mode until the first exit after it; see switchToCallMode.
     */
    private AtomicBoolean mIsCallModeSet = new AtomicBoolean(false);
    
    public void setUseStreamMusicWhenLoudspeakerIsOn() {
        // These loudspeaker-stream calls are ignored when no device manager exists, that is before
        // onCreate or after onDestroy.
        if (mADM!=null) {
            mADM.setUseStreamMusicWhenLoudspeakerIsOn();
        }
    }
    
    public void setUseStreamVoiceCallWhenLoudspeakerIsOn() {
        if (mADM!=null) {
            mADM.setUseStreamVoiceCallWhenLoudspeakerIsOn();
        }
    }
    
    public boolean isUsingStreamMusicWhenLoudspeakerIsOn() {
        // Without a device manager the answer comes from the environment config's default instead.
        return (mADM!=null) ? mADM.isUsingStreamMusicWhenLoudspeakerIsOn() : SdkEnvironment.CONFIG.audioTrackUseStreamMusic;
    }
}
