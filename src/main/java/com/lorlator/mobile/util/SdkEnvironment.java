/*
 * Holds process-wide mutable settings as public static fields: two network type values, a
 * files-directory string, a compact-header flag and one shared ConfigList. reset() restores the
 * two net types and the flag to their defaults, but leaves appFilesDir and CONFIG as they are.
 * ConfigList mirrors a set of audio and video switches. Its init() loads them from the
 * LorlaTorData store and its save() writes them back, each under a fixed string key. Registered
 * listeners run only when notifyConfigChanged() is called explicitly; neither init() nor save()
 * calls it.
 */
package com.lorlator.mobile.util;

import com.lorlator.mobile.audio.LorlaTorData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SdkEnvironment {
	
	/**
	 * Both net types start at 5 and reset() sets them back to 5, so the initializers and reset()
	 * must be changed together.
	 */
	public static int localNetType = 5;
	public static int remoteNetType = 5;
	public static String appFilesDir = "";
	/**
	 * An AtomicBoolean lets threads read and set the flag without a lock; reset() sets it back to
	 * true.
	 */
	public static AtomicBoolean fixCompactHeader = new AtomicBoolean(true);
	/**
	 * One shared, non-final instance; code that reaches it through SdkEnvironment.CONFIG sees
	 * whatever object is assigned here.
	 */
	public static ConfigList CONFIG = new ConfigList();

	public static void reset() {
		localNetType = 5;
		remoteNetType = 5;
		fixCompactHeader.set(true);
	}

	/**
	 * Configuration list of sdk. <br>
	 * Register listener to get the notification when configuration changed.
	 */
	public static class ConfigList {

        /**
         * Each key is used by both init() and save(), so renaming one makes init() miss a value
         * saved earlier under the old key.
         */
        private static final String USE_STEREO = "audio_stereo";
        private static final String USE_VOICE_COMM = "audio_voice_comm";
        private static final String USE_MODE_INCALL = "audio_mode_incall";
        private static final String USE_VOICE_CALL = "audio_voice_call";
        private static final String USE_NV21 = "video_use_nv21";
        private static final String USE_10S_FOCUS = "video_10s_focus";
        private static final String USE_AUTO_FLESH = "video_use_auto_flesh";
        private static final String USE_YV12 = "video_use_yv12";
        private static final String USE_VIDEO_AUTO_FOCUS_MODE = "video_auto_focus_mode";
        private static final String USE_VIDEO_CAMERA_ORIENTATION = "video_camera_orientation";
        private static final String USE_STREAM_MUSIC = "use_stream_music"; 
        private static final String AUDIO_COMFORT_NOISE_DB = "comfort_noise_db"; 
        
        /**
         * Booleans are stored as one-byte arrays, {1} for true and {0} for false; both constants
         * are shared and passed straight to the store.
         */
        private static final byte[] BYTE_TRUE = new byte[]{1};
        private static final byte[] BYTE_FALSE = new byte[]{0};
        
        public boolean audioUseStereo = false;
        public boolean audioDoNotUseStereo = false;
        public boolean audioUseVoiceComm = false;
        /**
         * The byte fields keep these initial values (0, -1, -66) after init() when their key is
         * absent, because init() overwrites them only on a non-null read.
         */
        public byte audioUseModeInCall = 0;
        public boolean audioUseVoiceCall = false;
        public boolean videoUseNV21 = false;
        public boolean videoUse10sFocus = false;
        public boolean videoUseAutoFlesh = false;
        public boolean videoUseYV12 = false;
        public boolean videoUseAutoFocusMode = false;
        public byte videoCameraOrientation = -1;
        public boolean audioTrackUseStreamMusic = false;
        public boolean audioTrackDoNotUseStreamMusic = false;
        public byte audioComfortNoiseDB = -66;
        
        /**
         * A plain ArrayList: it allows duplicates and has no locking, and listeners are called in
         * the order they were added.
         */
        private List<IConfigChangeListener> mListeners = new ArrayList<SdkEnvironment.ConfigList.IConfigChangeListener>();
        
        /**
         * Interface to listen to the configuration change event.
         */
        public interface IConfigChangeListener {
            public void onConfigChanged();
        }
        
        /**
         * Init sdk configuration from the stored sdk data.
         */
        public void init() {
            // A missing key or any content other than exactly {1} yields false, e.g. {0}, {2} or
            // {1, 0} all give false, so boolean fields never keep their initial value here.
            audioUseStereo = parseBoolean(LorlaTorData.inst().get(USE_STEREO));
            audioUseVoiceComm = parseBoolean(LorlaTorData.inst().get(USE_VOICE_COMM));
            // Only the first byte is used; a stored empty array would make b[0] throw
            // ArrayIndexOutOfBoundsException.
            byte[] b = LorlaTorData.inst().get(USE_MODE_INCALL);
            if(b != null) {
                audioUseModeInCall = b[0];
            } 
            audioUseVoiceCall = parseBoolean(LorlaTorData.inst().get(USE_VOICE_CALL));
            videoUseNV21 = parseBoolean(LorlaTorData.inst().get(USE_NV21));
            videoUse10sFocus = parseBoolean(LorlaTorData.inst().get(USE_10S_FOCUS));
            videoUseAutoFlesh = parseBoolean(LorlaTorData.inst().get(USE_AUTO_FLESH));
            videoUseYV12 = parseBoolean(LorlaTorData.inst().get(USE_YV12));
            videoUseAutoFocusMode = parseBoolean(LorlaTorData.inst().get(USE_VIDEO_AUTO_FOCUS_MODE));
            b = LorlaTorData.inst().get(USE_VIDEO_CAMERA_ORIENTATION);
            if(b != null) {
                videoCameraOrientation = b[0];
            }
            audioTrackUseStreamMusic = parseBoolean(LorlaTorData.inst().get(USE_STREAM_MUSIC));
            
            b = LorlaTorData.inst().get(AUDIO_COMFORT_NOISE_DB);
            if(b != null) {
                audioComfortNoiseDB= b[0];
            }
        }
        
        /**
         * Save sdk configuration.
         */
        public void save() {
            // Every one of the twelve keys is written each time, defaults included, so after
            // save() a later init() reads e.g. an orientation of -1 back as stored {-1}.
            LorlaTorData.inst().put(USE_STEREO, composeBoolean(audioUseStereo));
            LorlaTorData.inst().put(USE_VOICE_COMM, composeBoolean(audioUseVoiceComm));
            LorlaTorData.inst().put(USE_MODE_INCALL, new byte[]{audioUseModeInCall});
            LorlaTorData.inst().put(USE_VOICE_CALL, composeBoolean(audioUseVoiceCall));
            LorlaTorData.inst().put(USE_STREAM_MUSIC, composeBoolean(audioTrackUseStreamMusic));
            LorlaTorData.inst().put(USE_NV21, composeBoolean(videoUseNV21));
            LorlaTorData.inst().put(USE_10S_FOCUS, composeBoolean(videoUse10sFocus));
            LorlaTorData.inst().put(USE_AUTO_FLESH, composeBoolean(videoUseAutoFlesh));
            LorlaTorData.inst().put(USE_YV12, composeBoolean(videoUseYV12));
            LorlaTorData.inst().put(USE_VIDEO_AUTO_FOCUS_MODE, composeBoolean(videoUseAutoFocusMode));
            LorlaTorData.inst().put(USE_VIDEO_CAMERA_ORIENTATION, new byte[]{videoCameraOrientation});
            LorlaTorData.inst().put(AUDIO_COMFORT_NOISE_DB, new byte[]{audioComfortNoiseDB});
        }
        
        /**
         * Register listener to get notification when configuration changed.
         */
        public void addConfigChangeListener(IConfigChangeListener listener) {
            // No duplicate check: a listener added twice is notified twice, and one
            // removeConfigChangeListener call drops only its first occurrence.
            mListeners.add(listener);
        }
        
        /**
         * Remove the listener.
         */
        public void removeConfigChangeListener(IConfigChangeListener listener) {
            mListeners.remove(listener);
        }
        
        /**
         * Notify listeners that some configuration in sdk changed.
         */
        public void notifyConfigChanged() {
            // The for-each walks the ArrayList directly, so a listener that adds or removes
            // listeners during its callback causes a ConcurrentModificationException.
            for(IConfigChangeListener listener : mListeners) {
                listener.onConfigChanged();
            }
        }
        
        private boolean parseBoolean(byte[] bytes) {
            // Arrays.equals compares contents, so any array holding exactly one byte of 1 matches,
            // not only the BYTE_TRUE instance.
            return bytes == null ? false : Arrays.equals(BYTE_TRUE, bytes);
        }
        
        private byte[] composeBoolean(boolean is) {
            return is ? BYTE_TRUE : BYTE_FALSE;
        }
	}
}
