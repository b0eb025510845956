package com.lorlator.mobile.audio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.lorlator.mobile.audio.cap.AudioParams;
import com.lorlator.mobile.media.utils.SdkConfig;

/**
 * Each construction overwrites the static instance that instance() returns. All route changes go
 * through one AudioManager, reached from the caller's thread, the worker thread in
 * changeSpeakerType and the main-looper handler.
 */
public class AudioDeviceManager {

    /**
     * Capture source codes used by the record profiles and by switchNextAudioSource;
     * audioRecordParameterToString matches a live AudioRecord's source against these same values.
     */
    public static final int RECORD_SOURCE_MIC = 1;
    @SuppressLint("InlinedApi")
    public static final int RECORD_SOURCE_VOICE_COMM = 7; // MediaRecorder.AudioSource.VOICE_COMMUNICATION
    public static final int RECORD_SOURCE_VOICE_CALL = 4; // MediaRecorder.AudioSource.VOICE_CALL
    public static final int RECORD_SOURCE_DEFAULT = 0; // MediaRecorder.AudioSource.DEFAULT

    public static final int VOLUME_STREAM_DEFAULT = 0x80000000;
    public static final int VOLUME_STREAM_VOICE_CALL = AudioManager.STREAM_VOICE_CALL;
    public static final int VOLUME_STREAM_MUSIC = AudioManager.STREAM_MUSIC;
    /**
     * Has the same value as PLAY_STREAM_BLUETOOTH_SCO, so switchToNextAudioTrackConfig can copy
     * one config field into both the play stream and the volume stream.
     */
    public static final int VOLUME_STREAM_BLUETOOTH_SCO = 6;

    /**
     * Playback device codes kept in mPlayDevice. checkAndSetAudioOutRoute reports the route with
     * the same numbers 0 to 3 for inner speaker, outer speaker, Bluetooth SCO and wired headset.
     */
    public static final int PLAY_DEVICE_INNER_SPEAKER = 0;
    public static final int PLAY_DEVICE_OUTER_SPEAKER = 1;  // external speaker
    public static final int PLAY_DEVICE_BLUETOOTH_SCO = 2;  // bluetooth device
    public static final int PLAY_DEVICE_WIRED_HEADSET = 3;  // wired earphone
    public static final int PLAY_DEVICE_WIRED_EARPIECE = 4; // wired handset

    public static final int PLAY_STREAM_VOICE_CALL = AudioManager.STREAM_VOICE_CALL;
    public static final int PLAY_STREAM_MUSIC = AudioManager.STREAM_MUSIC;
    public static final int PLAY_STREAM_BLUETOOTH_SCO = 6;
    public static final int PLAY_SAMPLE_RATE_8K = 8000;
    public static final int PLAY_SAMPLE_RATE_16K = 16000;
    public static final int PLAY_SAMPLE_RATE_44K1 = 44100;
    public static final int PLAY_CHANNEL_MONO = 4; // AudioFormat.CHANNEL_OUT_MONO
    public static final int PLAY_CHANNEL_STEREO = 12; // AudioFormat.CHANNEL_OUT_STEREO
    public static final int PLAY_SAMPLE_8BIT = 3; // AudioFormat.ENCODING_PCM_8BIT
    public static final int PLAY_SAMPLE_16BIT = 2; // AudioFormat.ENCODING_PCM_16BIT

    /**
     * Capture device codes start at 11, so none of them equals a PLAY_DEVICE_* value.
     */
    public static final int RECORD_DEVICE_INNER_MIC = 11;
    public static final int RECORD_DEVICE_BLUETOOTH_SCO = 12;
    public static final int RECORD_DEVICE_WIRED_HEADSET = 13;
    public static final int RECORD_SAMPLE_RATE_8K = 8000;
    public static final int RECORD_SAMPLE_RATE_16K = 16000;
    public static final int RECORD_SAMPLE_RATE_44K1 = 44100;
    /**
     * The capture mono mask differs from PLAY_CHANNEL_MONO, so getRecordChannelCount and
     * getPlayChannelCount each compare against their own constant; the stereo masks happen to be
     * equal.
     */
    public static final int RECORD_CHANNEL_MONO = 16; // AudioFormat.CHANNEL_IN_MONO
    public static final int RECORD_CHANNEL_STEREO = 12; // AudioFormat.CHANNEL_IN_STEREO
    public static final int RECORD_SAMPLE_8BIT = 3; // AudioFormat.ENCODING_PCM_8BIT
    public static final int RECORD_SAMPLE_16BIT = 2; // AudioFormat.ENCODING_PCM_16BIT
    
    public static final int MODE_NORMAL = AudioManager.MODE_NORMAL;
    public static final int MODE_VOICE_CALL = AudioManager.MODE_IN_CALL;
    @SuppressLint("InlinedApi")
    public static final int MODE_COMMUNICATION = 3; // AudioManager.MODE_IN_COMMUNICATION
    public static final int MODE_DEFAULT = 14;

    private static String TAG = "AudioDeviceManager";
    /**
     * Set by the constructor and never cleared by onDestroy, so hasInstance() stays true after
     * teardown.
     */
    private static AudioDeviceManager sInstance = null;

    /**
     * Static gate for changeSpeakerType: the constructor sets it as its last setup step, after the
     * receiver and the track configs exist, and onDestroy clears it.
     */
    private static boolean initiated = false;
    
    private AudioManager mAM;
    private Context context;
    private int mPlayDevice;
    private int mPlayStream;
    private int mPlaySampleRate;
    private int mPlayChannel;
    private int mPlaySampleBit;
    private int mRecordDevice;
    private int mRecordSource;
    private int mRecordSampleRate;
    private int mRecordChannel;
    private int mRecordSampleBit;
    /**
     * AudioManager stream whose volume the volume methods read and set. The profiles set it next
     * to mPlayStream, but it is stored apart from it, so the two can differ if only one setter is
     * called.
     */
    private int mVolumeStream;
    private float mVolume;
    /**
     * Format of the decoded and encoded streams, kept apart from the device play and record
     * formats. getSource20msBuffSize uses the decoder values, which can differ from the track
     * format, for example 16 kHz mono decoded against an 8 kHz SCO track.
     */
    private int mDecoderSampleRate;
    private int mDecoderChannelCount;
    private int mDecoderSampleByteCount;
    private int mEncoderSampleRate;
    private int mEncoderChannelCount;
    /**
     * Bound to the main looper, so the delayed SCO check in switchToBluetoothSco and the route
     * check run on the main thread whatever thread posted them.
     */
    private Handler mHandler;

    /**
     * getBluetoothScoState returns -2 while this is false, and unregisterBluetoothReceiver checks
     * it so unregistering twice is skipped.
     */
    private boolean BluetoothReceiverRegistered = false;
    /**
     * Receives each SCO audio state broadcast and passes the state to checkStateAndSetScoOn; a
     * missing extra becomes -1, which that method treats like any other non-connected state.
     */
    private BroadcastReceiver BluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = 
                    intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,
                                       -1);
            checkStateAndSetScoOn(state);
        }
    };
    
    /**
     * Encoder and decoder both default to 16 kHz mono, and the decoder to 2 bytes per sample,
     * which makes getSource20msBuffSize 20*16000*2*1/1000 = 640 bytes.
     */
    private void setDefaultEnDecoderParameters() {
        setEncoderChannelCount(1);
        setEncoderSampleRate(16000);

        setDecoderChannelCount(1);
        setDecoderSampleByteCount(2);
        setDecoderSampleRate(16000);
    }

    /**
     * Picks the stream from the per-model music-on-loudspeaker setting and sets the volume stream
     * to match, so volume keys act on the stream that is actually playing. Stereo is chosen only
     * for models that ModelAudioProfiles flags; the rate is always 16 kHz.
     */
    public void useOuterSpeakerProfile() {
        setPlayDevice(PLAY_DEVICE_OUTER_SPEAKER);
        if (isUsingStreamMusicWhenLoudspeakerIsOn()) {
            Log.w(TAG, "Device " + Build.MODEL + " use STREAM_MUSIC for outer speaker!");
            setPlayStream(PLAY_STREAM_MUSIC);
            setVolumeStream(VOLUME_STREAM_MUSIC);
        } else {
            setPlayStream(PLAY_STREAM_VOICE_CALL);
            setVolumeStream(VOLUME_STREAM_VOICE_CALL);
        }
        setPlaySampleRate(PLAY_SAMPLE_RATE_16K);
        if (ModelAudioProfiles.useChannelStereo()) {
            Log.w(TAG, "Device " + Build.MODEL + " use CHANNEL_STEREO for outer speaker!");
            setPlayChannelConfig(PLAY_CHANNEL_STEREO);
        } else {
            setPlayChannelConfig(PLAY_CHANNEL_MONO);
        }
        setPlaySampleBitConfig(PLAY_SAMPLE_16BIT);
        setVolume(1.0f);
    }

    /**
     * SCO playback is fixed at 8 kHz mono on the voice-call stream. Volume is tracked on the SCO
     * stream, so volume calls after this switch act on a different stream than the one playing.
     */
    public void useBluetoothScoProfile() {
        setPlayDevice(PLAY_DEVICE_BLUETOOTH_SCO);
        setPlayStream(PLAY_STREAM_VOICE_CALL);
        setPlaySampleRate(PLAY_SAMPLE_RATE_8K);
        setPlayChannelConfig(PLAY_CHANNEL_MONO);
        setPlaySampleBitConfig(PLAY_SAMPLE_16BIT);
        setVolumeStream(VOLUME_STREAM_BLUETOOTH_SCO);
        setVolume(1.0f);
    }

    /**
     * Also used for wired headsets, since useDefaultSpeakerAndMicProfile and switchToInnerSpeaker
     * send both to this profile. PLAY_DEVICE_WIRED_HEADSET is never chosen by the shown profiles.
     */
    public void useInnerSpeakerProfile() {
        setPlayDevice(PLAY_DEVICE_INNER_SPEAKER);
        setPlayStream(PLAY_STREAM_VOICE_CALL);
        setPlaySampleRate(PLAY_SAMPLE_RATE_16K);
        if (ModelAudioProfiles.useChannelStereo()) {
            Log.w(TAG, "Device " + Build.MODEL + " use STEREO for inner speaker!");
            setPlayChannelConfig(PLAY_CHANNEL_STEREO);
        } else {
            setPlayChannelConfig(PLAY_CHANNEL_MONO);
        }
        setPlaySampleBitConfig(PLAY_SAMPLE_16BIT);
        setVolumeStream(VOLUME_STREAM_VOICE_CALL);
        setVolume(1.0f);
    }

    /**
     * The capture source comes from the model settings. VOICE_COMMUNICATION wins over VOICE_CALL
     * when both are flagged, and DEFAULT is used when neither is.
     */
    public void useInnerMicProfile() {
        setRecordDevice(RECORD_DEVICE_INNER_MIC);
        if (ModelAudioProfiles.micUseVoiceCommunication()) {
            Log.w(TAG, "Device " + Build.MODEL + " uses mic voice_communication in inner mic");
            setRecordSource(RECORD_SOURCE_VOICE_COMM);
        } else if (ModelAudioProfiles.micUseVoiceCall()) {
            Log.w(TAG, "Device " + Build.MODEL + " uses mic voice_call in inner mic");
            setRecordSource(RECORD_SOURCE_VOICE_CALL);
        } else {
            setRecordSource(RECORD_SOURCE_DEFAULT);
        }
        setRecordSampleRate(RECORD_SAMPLE_RATE_16K);
        setRecordChannelConfig(RECORD_CHANNEL_MONO);
        setRecordSampleBitConfig(RECORD_SAMPLE_16BIT);
    }

    /**
     * Same source selection as the inner mic, but captured at 8 kHz to match the SCO playback rate
     * set in useBluetoothScoProfile.
     */
    public void useBluetoothMicProfile() {
        setRecordDevice(RECORD_DEVICE_BLUETOOTH_SCO);
        if (ModelAudioProfiles.micUseVoiceCommunication()) {
            Log.w(TAG, "Device " + Build.MODEL + " uses mic voice_communication in bluetooth");
            setRecordSource(RECORD_SOURCE_VOICE_COMM);
        } else if (ModelAudioProfiles.micUseVoiceCall()) {
            Log.w(TAG, "Device " + Build.MODEL + " uses mic voice_call in bluetooth");
            setRecordSource(RECORD_SOURCE_VOICE_CALL);
        } else {
            setRecordSource(RECORD_SOURCE_DEFAULT);
        }
        setRecordSampleRate(RECORD_SAMPLE_RATE_8K);
        setRecordChannelConfig(RECORD_CHANNEL_MONO);
        setRecordSampleBitConfig(RECORD_SAMPLE_16BIT);
    }

    /**
     * Reads the current system route once at construction. Speakerphone is checked first, so
     * speaker plus SCO gives the outer profile. The wired-headset and fallback branches pick the
     * same inner profiles.
     */
    private void useDefaultSpeakerAndMicProfile() {
        if (mAM.isSpeakerphoneOn()) {
            useOuterSpeakerProfile();
            useInnerMicProfile();
        } else if (mAM.isBluetoothScoOn()) {
            useBluetoothScoProfile();
            useBluetoothMicProfile();
        } else if (mAM.isWiredHeadsetOn()) {
            useInnerSpeakerProfile();
            useInnerMicProfile();
        } else {
            useInnerSpeakerProfile();
            useInnerMicProfile();
        }
    }

    /**
     * MODE_IN_COMMUNICATION needs API 11. On older versions a model that asks for it gets
     * MODE_IN_CALL instead, and a model with neither flag gets MODE_NORMAL.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private int getDefaultCallMode() {
        int mode = MODE_NORMAL;
        if (ModelAudioProfiles.useModeInCommunication()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mode = MODE_COMMUNICATION;
            } else {
                mode = MODE_VOICE_CALL;
            }
        } else if (ModelAudioProfiles.useModeInCall()) {
            mode = MODE_VOICE_CALL;
        }
        return mode;
    }
    
    public int getPlayDevice() {
        return mPlayDevice;
    }

    public void setPlayDevice(int nPlayDevice) {
        mPlayDevice = nPlayDevice;
    }

    public int getPlayStream() {
        return mPlayStream;
    }

    public void setPlayStream(int nPlayStream) {
        mPlayStream = nPlayStream;
    }

    public int getPlaySampleRate() {
        return mPlaySampleRate;
    }

    public void setPlaySampleRate(int nPlaySampleRate) {
        mPlaySampleRate = nPlaySampleRate;
    }

    public int getPlayChannelConfig() {
        return mPlayChannel;
    }

    public void setPlayChannelConfig(int nPlayChannel) {
        mPlayChannel = nPlayChannel;
    }
    
    /**
     * Any mask other than PLAY_CHANNEL_MONO counts as two channels, so an unknown value yields 2.
     */
    public int getPlayChannelCount() {
        return (mPlayChannel == PLAY_CHANNEL_MONO) ? 1 : 2;
    }

    public int getPlaySampleBitConfig() {
        return mPlaySampleBit;
    }
    
    /**
     * Unknown encodings fall back to 2 bytes, the same as 16-bit. Only PLAY_SAMPLE_8BIT gives 1.
     */
    public int getPlaySampleByteCount() {
        int nCount = 2;
        if (mPlaySampleBit == PLAY_SAMPLE_8BIT) {
            nCount = 1;
        } else if (mPlaySampleBit == PLAY_SAMPLE_16BIT) {
            nCount = 2;
        }
        return nCount;
    }

    public void setPlaySampleBitConfig(int mPlaySampleBit) {
        this.mPlaySampleBit = mPlaySampleBit;
    }

    public int getRecordDevice() {
        return mRecordDevice;
    }

    public void setRecordDevice(int nRecordDevice) {
        this.mRecordDevice = nRecordDevice;
    }

    public int getRecordSource() {
        return mRecordSource;
    }

    public void setRecordSource(int nRecordSource) {
        this.mRecordSource = nRecordSource;
    }

    public int getRecordSampleRate() {
        return mRecordSampleRate;
    }

    public void setRecordSampleRate(int nRecordSampleRate) {
        this.mRecordSampleRate = nRecordSampleRate;
    }

    public int getRecordChannelConfig() {
        return mRecordChannel;
    }
    
    /**
     * Every value other than RECORD_CHANNEL_MONO, including PLAY_CHANNEL_MONO's value 4, is
     * counted as stereo.
     */
    public int getRecordChannelCount() {
        return ((mRecordChannel == RECORD_CHANNEL_MONO) ? 1 : 2);
    }
    
    public void setRecordChannelConfig(int nRecordChannelConfig) {
        this.mRecordChannel = nRecordChannelConfig;
    }

    public int getRecordSampleBitConfig() {
        return mRecordSampleBit;
    }

    /**
     * Same rule as getPlaySampleByteCount: only the 8-bit code gives 1 and everything else gives
     * 2.
     */
    public int getRecordSampleByteCount() {
        return mRecordSampleBit == RECORD_SAMPLE_8BIT ? 1 : 2;
    }

    public void setRecordSampleBitConfig(int mRecordSampleBitConfig) {
        this.mRecordSampleBit = mRecordSampleBitConfig;
    }
    
    public int getVolumeStream() {
        return mVolumeStream;
    }

    public void setVolumeStream(int mVolumeStream) {
        this.mVolumeStream = mVolumeStream;
    }

    public float getVolume() {
        return mVolume;
    }
    
    public void setVolume(float volume) {
        mVolume = volume;
    }
    
    /**
     * Describes the settings a created AudioRecord actually reports, so the log can be set against
     * getRecordDeviceInformation, which prints the requested ones.
     */
    public static String audioRecordParameterToString(AudioRecord ar) {
        String r = "Record Device:";
        switch (ar.getAudioSource()) {
        case RECORD_SOURCE_DEFAULT:
            r += ", Source Default";
            break;
        case RECORD_SOURCE_MIC:
            r += ", Source Mic";
            break;
        case RECORD_SOURCE_VOICE_CALL:
            r += ", Voice Call";
            break;
        case RECORD_SOURCE_VOICE_COMM:
            r += ", Voice Comm";
            break;
        default:
            r += ", Unknown Source";
            break;
        }
        switch (ar.getChannelConfiguration()) {
        case RECORD_CHANNEL_MONO:
            r += ", Mono";
            break;
        case RECORD_CHANNEL_STEREO:
            r += ", Stereo";
            break;
        default:
            r += ", Unknown Channel";
            break;
        }
        switch (ar.getSampleRate()) {
        case RECORD_SAMPLE_RATE_8K:
            r += ", 8KHz";
            break;
        case RECORD_SAMPLE_RATE_16K:
            r += ", 16KHz";
            break;
        case RECORD_SAMPLE_RATE_44K1:
            r += ", 44.1KHz";
            break;
        default:
            r += "Unknown Sample rate";
            break;
        }
        switch (ar.getAudioFormat()) {
        case RECORD_SAMPLE_8BIT:
            r += " 8bit";
            break;
        case RECORD_SAMPLE_16BIT:
            r += " 16bit";
            break;
        default:
            r += " and bit";
            break;
        }
        r += ".";
        return r;
    }
    
    /**
     * Playback counterpart of audioRecordParameterToString. Only the voice-call and music streams
     * are named, so a track on the SCO stream prints as an unknown stream.
     */
    public static String audioTrackParameterToString(AudioTrack at) {
        String r = "Play Device:";
        switch (at.getStreamType()) {
        case PLAY_STREAM_VOICE_CALL:
            r += " Voice";
            break;
        case PLAY_STREAM_MUSIC:
            r += " Music";
            break;
        default:
            r += " Unknown Stream";
            break;
        }
        switch (at.getChannelConfiguration()) {
        case PLAY_CHANNEL_MONO:
            r += ", Mono";
            break;
        case PLAY_CHANNEL_STEREO:
            r += ", Stereo";
            break;
        default:
            r += ", Unknown Channel";
            break;
        }
        switch (at.getSampleRate()) {
        case PLAY_SAMPLE_RATE_8K:
            r += ", 8KHz";
            break;
        case PLAY_SAMPLE_RATE_16K:
            r += ", 16KHz";
            break;
        case PLAY_SAMPLE_RATE_44K1:
            r += ", 44.1KHz";
            break;
        default:
            r += ", Unknown Sample rate";
            break;
        }
        switch (at.getAudioFormat()) {
        case PLAY_SAMPLE_8BIT:
            r += " 8bit";
            break;
        case PLAY_SAMPLE_16BIT:
            r += " 16bit";
            break;
        default:
            r += ", Unknown Sample bit";
            break;
        }
        r += ".";
        return r;
    }

    /**
     * Convert 16bit 16k Mono in buf into 16bit 8k Mono by keeping every other sample.
     * data is stored as Little Endian 
     * @return converted data size
     */
    public static int from16k16bitMonoTo8k16bitMono(byte[] buf, int dataLen) {
    	// Works in place because the write index i never passes the read index j. For dataLen 8,
    	// samples at bytes 0-1 and 4-5 move to 0-3 and 4 is returned. An odd sample count drops
    	// the last sample.
    	int i;
    	int j;
    	for (i = 0, j = 0; i < dataLen / 2; i+=2, j+=4) {
    		buf[i] = buf[j];
    		buf[i+1] = buf[j+1];
    	}
    	return dataLen / 2;
    }
    
    /**
     * Convert 16Bit Mono into 16Bit Stereo at the same sample rate
     * @return converted data size, 0 if buf is too small
     */
    public static int fromXXk16bitMonoToXXk16bitStereo(byte[] buf, int dataLen) {
        // The output is twice the input, so the buffer must hold dataLen*2 bytes or nothing is
        // written and 0 is returned.
        if (buf.length < (dataLen * 2)) {
            return 0;
        }
        // Walks from the last sample backwards, because going forwards would overwrite input
        // samples before they are read. For dataLen 4 holding samples A,B the result is A,A,B,B
        // and 8 is returned.
        for (int i = dataLen - 2, j = (dataLen * 2) - 4; i >= 0; i-=2, j-=4) {
            buf[j + 3] = buf[i + 1];
            buf[j + 2] = buf[i + 0];
            buf[j + 1] = buf[i + 1];
            buf[j + 0] = buf[i + 0];
        }
        return dataLen * 2;
    }

    /**
     * Joins two little-endian bytes: b1 is masked to its unsigned value and b2 supplies the sign.
     * 0x34,0x12 gives 0x1234, and 0xFF,0xFF gives -1.
     */
    public short byte2short(byte b1, byte b2) {
        return (short)((b1 & 0xFF) | (((short) b2) << 8));
    }
        
    /**
     * Convert 8kHz 16Bit Mono into 16kHz 16Bit Mono
     * @return converted data size, 0 if buf is too small
     */
    public static int from8k16bitMonoTo16k16bitMono(byte[] buf, int dataLen) {
        // Doubles the rate by writing each 16-bit sample twice, with no interpolation. The loop
        // matches the mono-to-stereo one, and so does the backward walk that keeps the in-place
        // copy from reading overwritten bytes.
        if (buf.length < (dataLen * 2)) {
            return 0;
        }
        for (int i = dataLen - 2, j = (dataLen * 2) - 4; i >= 0; i-=2, j-=4) {
            buf[j + 3] = buf[i + 1];
            buf[j + 2] = buf[i + 0];
            buf[j + 1] = buf[i + 1];
            buf[j + 0] = buf[i + 0];
        }
        return dataLen * 2;
    }

    /**
     * Prints the formats last chosen by the profiles or setters, not what a running AudioTrack
     * reports. The device switch has no case for PLAY_DEVICE_WIRED_EARPIECE, so that value prints
     * as unknown.
     */
    public String getPlayDeviceInformation() {
        String r = "Play Device:";
        switch (mPlayDevice) {
        case PLAY_DEVICE_BLUETOOTH_SCO:
            r += "Bluetooth";
            break;
        case PLAY_DEVICE_OUTER_SPEAKER:
            r += "Outer";
            break;
        case PLAY_DEVICE_INNER_SPEAKER:
            r += "Inner";
            break;
        case PLAY_DEVICE_WIRED_HEADSET:
            r += "Wired Headset";
            break;
        default:
            r += "Unknown Device";
            break;
        }
        switch (mPlayStream) {
        case PLAY_STREAM_VOICE_CALL:
            r += ", Voice";
            break;
        case PLAY_STREAM_MUSIC:
            r += ", Music";
            break;
        default:
            r += ", Unknown Stream";
            break;
        }
        switch (mPlayChannel) {
        case PLAY_CHANNEL_MONO:
            r += ", Mono";
            break;
        case PLAY_CHANNEL_STEREO:
            r += ", Stereo";
            break;
        default:
            r += ", Unknown Channel";
            break;
        }
        switch (mPlaySampleRate) {
        case PLAY_SAMPLE_RATE_8K:
            r += ", 8KHz";
            break;
        case PLAY_SAMPLE_RATE_16K:
            r += ", 16KHz";
            break;
        case PLAY_SAMPLE_RATE_44K1:
            r += ", 44.1KHz";
            break;
        default:
            r += ", Unknown Sample rate";
            break;
        }
        switch (mPlaySampleBit) {
        case PLAY_SAMPLE_8BIT:
            r += " 8bit";
            break;
        case PLAY_SAMPLE_16BIT:
            r += " 16bit";
            break;
        default:
            r += ", Unknown Sample bit";
            break;
        }
        r += ".";
        return r;
    }   
    
    /**
     * Same idea for capture: it shows the requested record device, source and format fields.
     */
    public String getRecordDeviceInformation() {
        String r = "Record Device:";
        switch (mRecordDevice) {
        case RECORD_DEVICE_BLUETOOTH_SCO:
            r += "Bluetooth Mic";
            break;
        case RECORD_DEVICE_INNER_MIC:
            r += "Inner Mic";
            break;
        case RECORD_DEVICE_WIRED_HEADSET:
            r += "Wired HeadMic";
            break;
        default:
            r += "Unknown Device";
            break;
        }
        switch (mRecordSource) {
        case RECORD_SOURCE_DEFAULT:
            r += ", Source Default";
            break;
        case RECORD_SOURCE_MIC:
            r += ", Source Mic";
            break;
        case RECORD_SOURCE_VOICE_CALL:
            r += ", Voice Call";
            break;
        case RECORD_SOURCE_VOICE_COMM:
            r += ", Voice Comm";
            break;
        default:
            r += ", Unknown Source";
            break;
        }
        switch (mRecordChannel) {
        case RECORD_CHANNEL_MONO:
            r += ", Mono";
            break;
        case RECORD_CHANNEL_STEREO:
            r += ", Stereo";
            break;
        default:
            r += ", Unknown Channel";
            break;
        }
        switch (mRecordSampleRate) {
        case RECORD_SAMPLE_RATE_8K:
            r += ", 8KHz";
            break;
        case RECORD_SAMPLE_RATE_16K:
            r += ", 16KHz";
            break;
        case RECORD_SAMPLE_RATE_44K1:
            r += ", 44.1KHz";
            break;
        default:
            r += "Unknown Sample rate";
            break;
        }
        switch (mRecordSampleBit) {
        case RECORD_SAMPLE_8BIT:
            r += " 8bit";
            break;
        case RECORD_SAMPLE_16BIT:
            r += " 16bit";
            break;
        default:
            r += " and bit";
            break;
        }
        r += ".";
        return r;
    }

    public int getDecoderSampleRate() {
        return mDecoderSampleRate;
    }

    public void setDecoderSampleRate(int mDecoderSampleRate) {
        this.mDecoderSampleRate = mDecoderSampleRate;
    }

    public int getDecoderChannelCount() {
        return mDecoderChannelCount;
    }

    public void setDecoderChannelCount(int mDecoderChannelCount) {
        this.mDecoderChannelCount = mDecoderChannelCount;
    }

    public int getDecoderSampleByteCount() {
        return mDecoderSampleByteCount;
    }

    public void setDecoderSampleByteCount(int mDecoderSampleByteCount) {
        this.mDecoderSampleByteCount = mDecoderSampleByteCount;
    }

    public int getEncoderSampleRate() {
        return mEncoderSampleRate;
    }

    public void setEncoderSampleRate(int mEncoderSampleRate) {
        this.mEncoderSampleRate = mEncoderSampleRate;
    }

    public int getEncoderChannelCount() {
        return mEncoderChannelCount;
    }

    public void setEncoderChannelCount(int mEncoderChannelCount) {
        this.mEncoderChannelCount = mEncoderChannelCount;
    }

    /**
     * Registers the SCO receiver once. On API 14 and up it uses the UPDATED action, and below that
     * the older CHANGED action. The intent that registerReceiver returns is the last sticky
     * broadcast, so its state is returned straight away. A second call only queries the state, and
     * any failure gives -1; the constructor ignores the result.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private int registerBluetoothReceiver() {
        Log.v(TAG, "registerBluetoothReceiver()");
        Intent r = null;
        try {
            if (!BluetoothReceiverRegistered) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    r = context.registerReceiver(BluetoothReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
                } else {
                    r = context.registerReceiver(BluetoothReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
                }
                BluetoothReceiverRegistered = true;
                if (r != null) {
                    return r.getIntExtra(
                            AudioManager.EXTRA_SCO_AUDIO_STATE,
                            -1);
                }
            } else {
                return getBluetoothScoState();
            }
        } catch (Exception e) {
            Log.e(TAG, "registerBluetoothReceiver error");
        }
        return -1;
    }
    
    /**
     * Passing a null receiver to registerReceiver only fetches the sticky SCO broadcast and
     * registers nothing. Result codes: -2 when the receiver is not registered, -1 when no sticky
     * intent exists, otherwise the SCO_AUDIO_STATE_* value.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private int getBluetoothScoState() {
        if (BluetoothReceiverRegistered) {
            Intent r = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                r = context.registerReceiver(null, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
            } else {
                r = context.registerReceiver(null, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
            }
            if (r != null) {
                return r.getIntExtra(
                        AudioManager.EXTRA_SCO_AUDIO_STATE,
                        -1);
            } else {
                return -1;
            }
        }
        return -2;
    }
    
    /**
     * Clears the flag after unregistering, so a later getBluetoothScoState returns -2 instead of
     * querying.
     */
    private void unregisterBluetoothReceiver() {
        if (BluetoothReceiverRegistered) {
            context.unregisterReceiver(BluetoothReceiver);
            BluetoothReceiverRegistered = false;
        }
    }
    
    /**
     * Completes whichever switch is pending. On CONNECTED it finishes a Bluetooth switch by
     * forcing MODE_IN_CALL and the SCO flag. On DISCONNECTED it finishes an outer-speaker switch
     * deferred by switchToOuterSpeaker. CONNECTING only logs. Each pending flag is cleared when
     * its switch completes.
     */
    private boolean checkStateAndSetScoOn(int state) {
        // true only when sco is connected
        boolean result = true;
        Log.v(TAG, "checkStateAndSetScoOn, state = " + state + ",toBT:" + isSwitchingToBluetoothSco + ",toOS:" + isSwitchingToOuterSpeaker);
        if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
            Log.v(TAG, "AudioManager.SCO_AUDIO_STATE_CONNECTED");
            if (isSwitchingToBluetoothSco) {
                if (mAM.getMode() != AudioManager.MODE_IN_CALL) {
                    Log.w(TAG, "Setting Mode to " + AudioManager.MODE_IN_CALL);
                    mAM.setMode(AudioManager.MODE_IN_CALL);
                }
                if (!mAM.isBluetoothScoOn()) {
                    mAM.setBluetoothScoOn(true);
                }
                isSwitchingToBluetoothSco = false;
            }
        } else {
            if (state == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                Log.v(TAG, "Bluetooth CONNECTING");
            } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                Log.v(TAG, "Bluetooth DISCONNECTED");
                // Reached after switchToOuterSpeaker stopped SCO and returned early. The steps it
                // skipped run here: outer profiles, a mode matching the chosen stream,
                // speakerphone on, and reset flags for the running loops.
                if (isSwitchingToOuterSpeaker) {
                    mAM.setBluetoothScoOn(false);
                    useOuterSpeakerProfile(); // reset the bluetooth sco pre-done profile
                    useInnerMicProfile();
                    if (getPlayStream() == AudioManager.STREAM_MUSIC) {
                        if (mAM.getMode() != AudioManager.MODE_NORMAL) {
                            Log.w(TAG, "Setting Mode to " + AudioManager.MODE_NORMAL);
                            mAM.setMode(AudioManager.MODE_NORMAL);
                        }
                    } else if (mAM.getMode() != getDefaultCallMode()) {
                        Log.w(TAG, "Setting Mode to " + getDefaultCallMode());
                        mAM.setMode(getDefaultCallMode());
                    }
                    mAM.setSpeakerphoneOn(true);
                    markPlayerAndRecorderForReset();
                    isSwitchingToOuterSpeaker = false;
                }
            }
            result = false;
        }
        return result;
    }
    
    /**
     * Call-progress flags. The ring speaker state is restored when the player first loops.
     * isCallerSet or callEstablished must be true before changeSpeakerType acts. The two switching
     * flags hold a route change that waits for an SCO broadcast.
     */
    private boolean speakerPhoneStateBeforeRing = false;
    private boolean isStoppingBluetoothOnDestroy = false;
    private boolean isCaller = false;
    private boolean isCallerSet = false;
    private boolean callEstablished = false;
    private boolean isSwitchingToOuterSpeaker = false;
    private boolean isSwitchingToBluetoothSco = false;
    /**
     * Step order matters. The profiles read the current route before the ring-time mode and
     * speakerphone changes alter it. atConfigInit must run before switchToNextAudioTrackConfig is
     * used. initiated is set last so changeSpeakerType acts only on a fully set up object. Field
     * initializers, including those written below this constructor, run before its body.
     */
    public AudioDeviceManager(Context c) {
        Log.v(TAG, "ADM constructing");
        context = c;
        mAM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mHandler = new Handler(context.getMainLooper());
        useDefaultSpeakerAndMicProfile();
        if (ModelAudioProfiles.useModeInCallDuringRing()) {
            if (mAM.getMode() != AudioManager.MODE_IN_CALL) {
                Log.w(TAG, "Setting mode to MODE_IN_CALL");
                mAM.setMode(AudioManager.MODE_IN_CALL);
            } else {
                Log.v(TAG, "Current Mode is MODE_IN_CALL");
            }
        } else {
            Log.v(TAG, "Current Mode is " + mAM.getMode());
        }
        // The speakerphone state saved here is put back by setPlayerLooping the first time the
        // player starts looping.
        if (ModelAudioProfiles.useSpeakerPhoneWhenRinging()) {
            speakerPhoneStateBeforeRing = mAM.isSpeakerphoneOn();
            mAM.setSpeakerphoneOn(true);
            Log.w(TAG, "device " + Build.MODEL + " has to set speaker on when ringing, prev state is " + speakerPhoneStateBeforeRing);
        }
        sInstance = this;
        registerBluetoothReceiver();
        setDefaultEnDecoderParameters();
        atConfigInit();
        initiated = true;
        Log.w(TAG, "Current Mode is " + mAM.getMode() + ", speaker:" + mAM.isSpeakerphoneOn());
    }

    public void shutdownBluetoothSco() {
        Log.v(TAG, "shutdownBluetoothSco()");
        mAM.stopBluetoothSco();
        mAM.setBluetoothScoOn(false);
        // The receiver stays registered, so a later switch to SCO still sees its state;
        // onDestroy unregisters it.
    }

    
    /**
     * Clears the reset flags so loops still polling don't reset during teardown. SCO is turned off
     * and stopped before the receiver is unregistered, because getBluetoothScoState returns -2
     * once it is gone. isCaller is left as it was, but isCallerSet is cleared, so
     * changeSpeakerType stays idle until setIsCaller is called again.
     */
    public void onDestroy() {
        Log.v(TAG, "ADM destroying");
        mResetPlayer = false;
        mResetRecorder = false;
        
        if (mAM.isBluetoothScoOn()) {
            Log.v(TAG, "setBluetoothScoOn(false)");
            mAM.setBluetoothScoOn(false);
        }
        if (getBluetoothScoState() == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
            Log.v(TAG, "stopBluetoothSco()");
            mAM.stopBluetoothSco();
        }
        unregisterBluetoothReceiver();
        Log.w(TAG, "Setting Mode to " + AudioManager.MODE_NORMAL);
        sInstance.mAM.setMode(AudioManager.MODE_NORMAL);
        initiated = false;
        isCallerSet = false;
        callEstablished = false;
    }

    public static boolean hasInstance() {
        return sInstance != null;
    }
    
    /**
     * Logs but still returns null when no constructor has run, so callers must check hasInstance()
     * or handle null.
     */
    public static AudioDeviceManager instance() {
        if (sInstance == null) {
            Log.w(TAG, "Warning! AudioDeviceManager has no instance!");
        }
        return sInstance;
    }
    
    /**
     * API 14 and up asks for the headset profile's connection state. Older versions count any
     * bonded device, so a paired but disconnected headset also counts. No adapter, SCO not
     * available off call, or any exception gives false.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean isBluetoothHeadsetConnected() {
        boolean mbluetoothConnected = false;
        try {
            final BluetoothAdapter BTAdapter = BluetoothAdapter
                    .getDefaultAdapter();
            if (BTAdapter != null
                    && mAM.isBluetoothScoAvailableOffCall()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    int CONNECTED = BluetoothHeadset.STATE_CONNECTED;
                    int headsetState = BTAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                    if (CONNECTED == headsetState) {
                        mbluetoothConnected = true;
                    }
                } else {
                    if (!BluetoothAdapter.getDefaultAdapter()
                            .getBondedDevices().isEmpty()) {
                        mbluetoothConnected = true;
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "detect bluetooth error");
        }
        return mbluetoothConnected;
    }

    /**
     * A caller switches routes right away, while the peer is still being rung. An answerer's first
     * switch waits for setPlayerLooping(true).
     */
    public void setIsCaller(boolean caller) {
        isCaller = caller;
        isCallerSet = true;
        if (isCaller) {
            Log.v(TAG, "As a caller, call changeSpeakerType() while waiting for peer to accept call");
            changeSpeakerType();
        }
    }
    
    /**
     * Chooses a route from the current speakerphone flag and Bluetooth headset presence, then on a
     * worker thread raises the volume stream to at least half its maximum. It does nothing before
     * construction or after onDestroy, or until setIsCaller or the first looping player marks the
     * call.
     */
    public void changeSpeakerType() {
        Log.v(TAG, "Change speaker type");
        if (!initiated) {
            Log.w(TAG, "AudioDeviceManager not initiated.");
            return;
        }
        if (isCallerSet || callEstablished) {
            new Thread(new Runnable() {

            public void run() {
                if (mAM.isSpeakerphoneOn()) {
                    Log.v(TAG, "Using outer speaker profile");
                    switchToOuterSpeaker();
                } else {
                    Log.v(TAG, "Using inner speaker / headset profile");
                    if (isBluetoothHeadsetConnected()) {
                        Log.v(TAG, "Using bluetooth sco profile");
                        // A headset that is already on SCO with the flag set is left alone, so
                        // repeated calls don't restart the SCO link.
                        if (!mAM.isBluetoothScoOn() || getBluetoothScoState() != AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                            switchToBluetoothSco();
                        }
                    } else {
                        Log.v(TAG, "Using inner speaker / wired headset profile");
                        switchToInnerSpeaker();
                    }
                }
                final AudioParams ap = AudioParams.inst();
                ap.resetExtraVol();
                // Rounds half up: a maximum of 15 gives 8 and a maximum of 7 gives 4. A current
                // level of 5 against 8 is raised to 8, and a level of 10 is kept. Either way the
                // final level goes to AudioParams.
                int half = (mAM.getStreamMaxVolume(getVolumeStream()) + 1) / 2;
                int vol = mAM.getStreamVolume(getVolumeStream());
                if (vol < half) {
                    mAM.setStreamVolume(getVolumeStream(), half, 0);
                } else {
                    half = vol;
                }
                ap.changeSystemVol(half);
                Log.v(TAG, "Switched, isBluetoothScoOn():" + mAM.isBluetoothScoOn() + ",getBluetoothScoState()=" + getBluetoothScoState());
            }
            }).start();
            // check the audio out route after 1.5 seconds
            mHandler.postDelayed(checkAndSetAudioOutRoute, 1500);
        } else {
            Log.v(TAG, "call not established yet, the speaker change will be delayed till call answered");
        }
    }
    
    // Switches
    private void switchToOuterSpeaker() {
        // When SCO is still connected this only stops it and returns. checkStateAndSetScoOn
        // finishes the switch when the DISCONNECTED broadcast arrives. Otherwise the outer
        // profiles and speakerphone are applied here directly.
        Log.v(TAG, "switching to outer speaker");
        if (isBluetoothHeadsetConnected()) {
            Log.v(TAG, "1, shut down bluetooth first");
            if (mAM.isBluetoothScoOn()) {
                mAM.setBluetoothScoOn(false);
            }
            if (getBluetoothScoState() == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                isSwitchingToOuterSpeaker = true;
                mAM.stopBluetoothSco();
                return;
            }
        }
            useOuterSpeakerProfile();
            useInnerMicProfile();
            Log.v(TAG, "2 check if is using stream music");
            // The mode is touched only when music is chosen for the loudspeaker. The music stream
            // gets MODE_NORMAL, and any other play stream gets the model's call mode.
            if (isUsingStreamMusicWhenLoudspeakerIsOn()) {
                if (getPlayStream() == AudioManager.STREAM_MUSIC) {
                    Log.v(TAG, "2.5, Using music! setting mode to AudioManager.MODE_NORMAL");
                    mAM.setMode(AudioManager.MODE_NORMAL);
                } else {
                    Log.w(TAG, "2.6, Set to use stream music but not switched to that stream. Call setting mode from " + mAM.getMode() + " to " + getDefaultCallMode());
                    mAM.setMode(getDefaultCallMode());
                }
            }
            Log.v(TAG, "3, setSpeakerphoneOn");
            mAM.setSpeakerphoneOn(true);
            Log.v(TAG, "4, mark player and recorder for reset if needed");
            markPlayerAndRecorderForReset();
    }
    
    /**
     * The pending flag lets checkStateAndSetScoOn finish the switch on CONNECTED. Any existing SCO
     * link is torn down first, so startBluetoothSco begins from a stopped state. The profiles
     * switch to 8 kHz before the link is up, so the reset flags are set right away.
     */
    private void switchToBluetoothSco() {
        Log.v(TAG, "switching to bluetooth sco");
        isSwitchingToBluetoothSco = true;
        useBluetoothScoProfile();
        useBluetoothMicProfile();
        Log.v(TAG, "try to startBluetoothSco");
        if (mAM.getMode() != AudioManager.MODE_IN_CALL) {
            Log.v(TAG, "setting mode from " + mAM.getMode() + " to MODE_IN_CALL");
            mAM.setMode(AudioManager.MODE_IN_CALL);
        }
        if (mAM.isBluetoothScoOn()) {
            Log.v(TAG, "1: setBluetoothScoOn=false");
            mAM.setBluetoothScoOn(false);
        }
        if (getBluetoothScoState() == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
            Log.v(TAG, "2: stopBluetoothSco");
            mAM.stopBluetoothSco();
        }
        Log.v(TAG, "3: before startBluetoothSco, isBluetoothScoOn():" + mAM.isBluetoothScoOn() + ",getBluetoothScoState()=" + getBluetoothScoState());
        mAM.startBluetoothSco();
        markPlayerAndRecorderForReset();
        // After one second on the main thread, a link that is not both flagged on and reported
        // CONNECTED counts as failed. The pending flag is cleared and the route falls back to the
        // inner speaker. A good link is re-forced to MODE_IN_CALL.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (am.isBluetoothScoOn() && getBluetoothScoState() == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    if (am.getMode() != AudioManager.MODE_IN_CALL) {
                        Log.w(TAG, "mode is not mode_in_call in bluetooth sco, trying to reset");
                        am.setMode(AudioManager.MODE_IN_CALL);
                    }
                } else {
                    Log.w(TAG, "Switch to Bluetooth failed, fall back to inner speaker");
                    isSwitchingToBluetoothSco = false;
                    switchToInnerSpeaker();
                }
            }
        }, 1000);
    }
    
    /**
     * The mode is set only when it differs from the model's call mode, so the same call mode isn't
     * reapplied.
     */
    private void switchToInnerSpeaker() {
        Log.v(TAG, "switching to inner speaker");
        useInnerSpeakerProfile();
        useInnerMicProfile();
        if (mAM.getMode() != getDefaultCallMode()) {
            Log.w(TAG, "Setting mode to " + getDefaultCallMode());
            mAM.setMode(getDefaultCallMode());
        }
        markPlayerAndRecorderForReset();
    }
    
    /**
     * A flag is set only for a component that is currently looping, so a stopped player or
     * recorder picks up the new formats when it next starts instead of being reset.
     */
    private void markPlayerAndRecorderForReset() {
        if (needResetPlayer()) {
            markPlayerForReset();
        }
        if (needResetRecorder()) {
            markRecorderForReset();
        }
    }
    
    // Player member
    private volatile boolean mRecorderLooping = false;
    private volatile boolean mPlayerLooping = false;

    /**
     * Volatile because the switch threads and main-looper callbacks write these while the player
     * and recorder loops read them. Each loop is expected to poll shouldReset*, rebuild, then call
     * setReset*Done.
     */
    private volatile boolean mResetRecorder = false;
    private volatile boolean mResetPlayer = false;

    public boolean isRecorderLooping() {
        return mRecorderLooping;
    }
    public void setRecorderLooping(boolean mRecorderLooping) {
        Log.v(TAG, "Recorder looping = " + mRecorderLooping);
        this.mRecorderLooping = mRecorderLooping;
    }
    public boolean isPlayerLooping() {
        return mPlayerLooping;
    }
    /**
     * The first true after construction or onDestroy marks the call as established. It puts back
     * the speakerphone state saved at ring time, and for an answerer it performs the route switch
     * a caller already did in setIsCaller.
     */
    public void setPlayerLooping(boolean mPlayerLooping) {
        Log.v(TAG, "Player looping = " + mPlayerLooping);
        this.mPlayerLooping = mPlayerLooping;
        if (!callEstablished && mPlayerLooping) {
            callEstablished = true;
            if (ModelAudioProfiles.useSpeakerPhoneWhenRinging()) {
                Log.w(TAG, "call established, reset speaker state to " + speakerPhoneStateBeforeRing);
                mAM.setSpeakerphoneOn(speakerPhoneStateBeforeRing);
            }
            if (!isCaller) {
                Log.w(TAG, "As an answerer, launch delayed changeSpeakerType() when call accepted");
                changeSpeakerType();
            }
        }
    }
    public boolean shouldResetRecorder() {
        return mResetRecorder;
    }
    public void setResetRecorderDone() {
        Log.v(TAG, "Recorder reset done");
        mResetRecorder = false;
    }
    public boolean shouldResetPlayer() {
        return mResetPlayer;
    }
    public void setResetPlayerDone() {
        Log.v(TAG, "Player reset done");
        mResetPlayer = false;
    }

    /**
     * The result depends only on isUsingStreamMusicWhenLoudspeakerIsOn, since the first clause can
     * be true only when the second one is.
     */
    private boolean needResetPlayer() {
        if ((isBluetoothHeadsetConnected() && isUsingStreamMusicWhenLoudspeakerIsOn()) ||
                isUsingStreamMusicWhenLoudspeakerIsOn()) {
            return true;
        }
        return false;
    }

    /**
     * The recorder is reset whenever a Bluetooth headset is present, because moving to or from SCO
     * changes the capture rate between 8 and 16 kHz.
     */
    private boolean needResetRecorder() {
        return isBluetoothHeadsetConnected();
    }

    private void markPlayerForReset() {
        Log.v(TAG, "Mark player for reset");
        if (isPlayerLooping()) {
            mResetPlayer = true;
        }
    }
    private void markRecorderForReset() {
        Log.v(TAG, "Mark recorder for reset");
        if (isRecorderLooping()) {
            mResetRecorder = true;
        }
    }

    /**
     * Maps an SDK volume level onto the device scale with integer math, shifted by one. With a
     * maximum of 15 and 10 SDK levels, vol 4 gives 5*15/10 = 7 and vol 10 gives 16, which is
     * clamped to 15. A max level of zero raises ArithmeticException.
     */
    public void setPlayStreamVolume(int vol) {
        int max = mAM.getStreamMaxVolume(getVolumeStream());
        int tgt = (vol + 1) * max / SdkConfig.instance().getMaxVolumeLevel();
        if (tgt > max) {
            mAM.setStreamVolume(getVolumeStream(), max, 0);
        } else {
            mAM.setStreamVolume(getVolumeStream(), tgt, 0);
        }       
    }

    public boolean adjustPlayStreamVolume(boolean bIncrease, boolean bExtra) {
        if (bExtra) {
            final AudioParams ap = AudioParams.inst();
            int oldEV = ap.getExtraVol();
            int oldSV = mAM.getStreamVolume(getVolumeStream());
            int m = mAM.getStreamMaxVolume(getVolumeStream());
            // With one extra volume step applied, a lower request only shows the volume UI
            // (ADJUST_SAME). Lowering that extra step is left to AudioParams, and the method
            // always returns true.
            if (oldEV == 1 && (bIncrease == false)) {
                mAM.adjustStreamVolume(getVolumeStream(),
                        AudioManager.ADJUST_SAME,
                        AudioManager.FLAG_SHOW_UI
                );
            } else {
                // the system volume is only changed when no extra volume is applied
                if (oldSV != m || bIncrease == false) {
                    if (oldEV == 0) {
                        mAM.adjustStreamVolume(getVolumeStream(),
                                bIncrease ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                                AudioManager.FLAG_SHOW_UI
                        );
                    }
                }
            }
        } else {
            mAM.adjustStreamVolume(getVolumeStream(), 
                    bIncrease ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI
            );
        }
        
        return true;
    }

    public int getPlayStreamVolume() {
        return mAM.getStreamVolume(getVolumeStream());
    }

    /**
     * Cycles MIC, VOICE_CALL, VOICE_COMM, MIC. DEFAULT is only a starting point and is never
     * re-entered, and a source outside these four is left unchanged.
     */
    public void switchNextAudioSource() {
        if (getRecordSource() == RECORD_SOURCE_DEFAULT) {
            setRecordSource(RECORD_SOURCE_MIC);
        } else if (getRecordSource() == RECORD_SOURCE_MIC) {
            setRecordSource(RECORD_SOURCE_VOICE_CALL);
        } else if (getRecordSource() == RECORD_SOURCE_VOICE_CALL) {
            setRecordSource(RECORD_SOURCE_VOICE_COMM);
        } else if (getRecordSource() == RECORD_SOURCE_VOICE_COMM) {
            setRecordSource(RECORD_SOURCE_MIC);
        }
    }

    /**
     * Counts the four sources that switchNextAudioSource can visit, DEFAULT included.
     */
    public int audioSourceNumber() {
        return 4;
    }

    /**
     * These two setters write a static field in ModelAudioProfiles, so the choice applies to every
     * instance and lasts through onDestroy.
     */
    public void setUseStreamMusicWhenLoudspeakerIsOn() {
        ModelAudioProfiles.localSetUseStreamMusic = true;
    }

    public void setUseStreamVoiceCallWhenLoudspeakerIsOn() {
        ModelAudioProfiles.localSetUseStreamMusic = false;
    }

    public boolean isUsingStreamMusicWhenLoudspeakerIsOn() {
        return ModelAudioProfiles.speakerUseStreamMusic();
    }

    /**
     * One playback combination to try. Only stream, channel mask, rate and sample encoding are
     * held, so switching configs never changes the play device or volume.
     */
    class AudioTrackConfig {
        public int playStream;
        public int channelConfig;
        public int sampleRate;
        public int sampleBit;

        public AudioTrackConfig (int stream, int channel, int rate, int bit) {
            playStream = stream;
            channelConfig = channel;
            sampleRate = rate;
            sampleBit = bit;
        }
    }
    /**
     * atConfigIndex starts at 0, matching the voice-call mono 16 kHz entry that the inner speaker
     * profile also produces on models without stereo.
     */
    private static final int atConfigNum = 5;
    private int atConfigIndex = 0;
    private AudioTrackConfig[] atConfigs = new AudioTrackConfig[atConfigNum];
    private void atConfigInit () {
        int i = 0;
        atConfigs[i++] = new AudioTrackConfig (PLAY_STREAM_VOICE_CALL, PLAY_CHANNEL_MONO, PLAY_SAMPLE_RATE_16K, PLAY_SAMPLE_16BIT);
        atConfigs[i++] = new AudioTrackConfig (PLAY_STREAM_VOICE_CALL, PLAY_CHANNEL_STEREO, PLAY_SAMPLE_RATE_16K, PLAY_SAMPLE_16BIT);
        atConfigs[i++] = new AudioTrackConfig (PLAY_STREAM_MUSIC, PLAY_CHANNEL_STEREO, PLAY_SAMPLE_RATE_16K, PLAY_SAMPLE_16BIT);
        atConfigs[i++] = new AudioTrackConfig (PLAY_STREAM_MUSIC, PLAY_CHANNEL_MONO, PLAY_SAMPLE_RATE_16K, PLAY_SAMPLE_16BIT);
        atConfigs[i++] = new AudioTrackConfig (PLAY_STREAM_BLUETOOTH_SCO, PLAY_CHANNEL_MONO, PLAY_SAMPLE_RATE_8K, PLAY_SAMPLE_16BIT);

    }
    /**
     * The index is advanced before use, so the first call applies entry 1 (voice-call stereo).
     * After entry 4, the SCO one, it wraps to 0. The volume stream is set to the same value as the
     * play stream.
     */
    public void switchToNextAudioTrackConfig() {
        atConfigIndex ++;
        if (atConfigIndex >= atConfigNum)
            atConfigIndex = 0;
        setPlayStream(atConfigs[atConfigIndex].playStream);
        setVolumeStream(atConfigs[atConfigIndex].playStream);
        setPlayChannelConfig(atConfigs[atConfigIndex].channelConfig);
        setPlaySampleRate(atConfigs[atConfigIndex].sampleRate);
        setPlaySampleBitConfig(atConfigs[atConfigIndex].sampleBit);
    }
    public int maxAudioTrackConfigNumber() {
        return atConfigNum;
    }

    /**
     * Requires the current play format to give a non-zero 20 ms size, or the division below fails.
     * The buffer is at least the configured number of 20 ms blocks plus one more. With 16 kHz mono
     * 16-bit, a block is 640 bytes.
     */
    public int getProperAudioTrackBufferSize() {
        final AudioParams ap = AudioParams.inst();
        // parameter 22 is the track buffer length in 20ms units
        int minTripSize = getPlayer20msBuffSize() * ap.getParamsFromIndex(22);
        int minSize = AudioTrack.getMinBufferSize(getPlaySampleRate(), 
                getPlayChannelConfig(), getPlaySampleBitConfig());
        Log.e(TAG, "playMinSize=" + minSize);
        // When the platform minimum is larger, it is rounded up to whole 20 ms blocks and one
        // block is added. A minimum of 1500 with 640-byte blocks gives 2*640 + 640 = 1920, then
        // 2560.
        if (minSize <= minTripSize) {
            return minTripSize + getPlayer20msBuffSize();
        } else {
            Log.i(TAG, "[audio]audio track minSize >= 120ms, actualSize=" + minSize);
            int sub20msSize = getPlayer20msBuffSize();
            int intSize = (minSize/sub20msSize);
            int decimalSize = (minSize % sub20msSize == 0) ? 0 : 1;
            int final20msSize = (intSize + decimalSize) * sub20msSize;
            return final20msSize + getPlayer20msBuffSize();
        }
    }

    /**
     * Byte size of 20 ms of decoded audio; with the defaults, 20*16000*2*1/1000 = 640.
     */
    public int getSource20msBuffSize() {
        return (20 * getDecoderSampleRate() * getDecoderSampleByteCount() * getDecoderChannelCount() / 1000);
    }
    
    /**
     * Returns whichever 20 ms size is larger, source or playback. A 640-byte source against a 16
     * kHz stereo track (1280) gives 1280, and against an 8 kHz SCO track (320) gives 640.
     */
    public int getOutChunkSize() {
        int sourcesize = getSource20msBuffSize();
        int playsize = getPlayer20msBuffSize();
        sourcesize = sourcesize > playsize ? sourcesize : playsize;
        return sourcesize;
    }
    
    /**
     * Uses the play fields, so it changes whenever a profile or switchToNextAudioTrackConfig
     * changes the format; 8 kHz mono 16-bit gives 320 bytes.
     */
    public int getPlayer20msBuffSize() {
        return (20 * getPlaySampleRate() * getPlaySampleByteCount() * getPlayChannelCount() / 1000);
    }

    // reports the current audio out route to AudioParams
    public Runnable checkAndSetAudioOutRoute = new Runnable() {

        @Override
        public void run() {
            final AudioParams ap = AudioParams.inst();
            // Skips the report while no AudioParams instance exists, since the runnable can fire
            // 1.5 s after it was posted.
            if (ap == null || mAM == null) {
                return;
            }
            // Speakerphone takes priority over SCO. SCO counts only when its state is CONNECTED
            // and the flag is on, so a half-finished switch is not reported as Bluetooth.
            if (mAM.isSpeakerphoneOn()) {
                ap.changeAudioOutRoute(1); // outer speaker
            } else {
                int state = getBluetoothScoState();
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED && mAM.isBluetoothScoOn()) {
                    ap.changeAudioOutRoute(2); // bluetooth sco
                } else if (mAM.isWiredHeadsetOn()) {
                    ap.changeAudioOutRoute(3); // wired headset
                } else {
                    ap.changeAudioOutRoute(0); // inner speaker
                }
            }
            Log.w(TAG, "check: mode=" + mAM.getMode() + ",speaker:" + mAM.isSpeakerphoneOn() + ",stream:" + getPlayStream() + ",channel:" + getPlayChannelCount() + ",rate:" + getPlaySampleRate());
        }};
}
