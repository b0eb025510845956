/*
 * Keeps the audio engine's tuning parameters in one int array, loads and saves them through the
 * LorlaTorData key-value store, and pushes changes to native code. Each synchronized mutator
 * clears the changed-index list, appends the params indices it alters, then calls the native
 * setAudioParams, so params and that list are state shared with the native side. init must run
 * before inst(); loadParams fills params from storage at start, and storeAudioParams calls native
 * getAudioParams and then blends the results into the stored history (echo-path delay, mic level,
 * speech amplification, AEC type). Separately, two JitterStatistics objects bin the gaps between
 * player write and recorder read timestamps and pack them into one int for native queries.
 */
package com.lorlator.mobile.audio.cap;

import android.os.Build;
import android.os.Environment;

import com.lorlator.mobile.audio.LorlaTorData;
import com.lorlator.mobile.audio.LorlaTorDataVolInfo;
import com.lorlator.mobile.media.utils.SdkConfig;
import com.lorlator.mobile.media.utils.Utils;
import com.lorlator.mobile.util.CPUFeatures;
import com.lorlator.mobile.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * A single instance lives in the static field instance; the synchronized methods share params and
 * the changed-index list, so any new method touching them should follow the same reset, mark, set
 * sequence.
 */
public class AudioParams {
    private static final String TAG = "yy-audio";
    /**
     * Values held in aecModeConfig and params[AEC_MODE]; params starts with AEC_MODE at 0, which
     * is AECM.
     */
    public static final int AECTYPE_WEBRTC_AECM = 0;
    public static final int AECTYPE_WEBRTC_AEC = 1;

    /**
     * Set only by changeSpeakerType when the AEC mode switches to AECTYPE_WEBRTC_AEC, copied from
     * the matching modeConfig row.
     */
    private int nsMode;
    private int vadMode;
    private int nlpMode;

    /**
     * Speaker types index aecModeConfig and modeConfig directly, so only 0 and 1 are valid
     * arguments to changeSpeakerType and setAecModeConfig.
     */
    public static final int EARPHONE = 0;
    public static final int LOUDSPEAKER = 1;

    /**
     * Public slots in params; the private slot constants below share the same index space, and
     * every index must stay below NUM_OF_PARAMS.
     */
    public static final int SYS_DELAY = 1;
    public static final int FAR_VOLUME_GAIN = 6;
    public static final int COMFORT_NOISE_DB = 9;

    /**
     * Type codes accepted by getIntParamFromJava and setIntParamToJava; any other code returns the
     * caller's error value or -1.
     */
    private static final int CGET_PLAY_BUFFER_JITTER = 1001;
    private static final int CGET_RECORD_BUFFER_JITTER = 1002;
    private static final int CSET_EXAMPLE = 2001;

    /**
     * Values stored in params[AUDIO_OUT_ROUTE] by changeAudioOutRoute.
     */
    public static final int OUTROUTE_INNERSPEAKER = 0;
    public static final int OUTROUTE_OUTERSPEAKER = 1;
    public static final int OUTROUTE_BLUETOOTHSCO = 2;
    public static final int OUTROUTE_WIREDHEADSET = 3;

    public static final int AEC_SUPPRESS_FURTHER = 24;
    public static final int ADM_PLAY_BLOCK_NUM = 22;
    public static final int ADM_RECORD_BLOCK_NUM = 23;

    /**
     * Private slots in params, declared as instance finals but used as fixed indices like the
     * public ones above.
     */
    private final int AEC_MODE = 0;
    private final int OPENSL_SYS_DELAY = 2;
    private final int ERR_CODE = 3;
    private final int VOLUMN_INFO_ARRAY_LEN = 4;
    private final int AGC_MIC_LEVEL_EARPIECE = 5;
    private final int SPEECH_AMP_EARPIECE = 7;
    private final int SPEECH_AMP_LOUDER = 8;
    private final int NEAR_MIC_IN_BOOST = 10;
    private final int SPEAKER_TYPE = 11;
    private final int AUDIO_OUT_ROUTE = 12;
    private final int SYSTEM_VOL = 13;
    private final int EXTRA_VOL = 14;
    private final int EXTRA_VOL_MAX = 15;
    private final int AGC_MODEL_STRESS = 16;
    private final int NS_MODEL_STRESS = 17;
    private final int FAR_SPEAKER_OUT_BOOST = 18;
    private final int COMBINED_VOL = 19;
    private final int DELAY_FAR_DATA_FOR_AEC = 21;
    private final int HEADSET_NEAR_MIC_IN_BOOST = 25;
    private final int HEADSET_FAR_SPEAKER_OUT_BOOST = 26;

    /**
     * Bounds of the extra volume step; the cap adjustVolume actually applies lives in
     * params[EXTRA_VOL_MAX], which starts at 4.
     */
    public static final int EXTRA_VOL_MAX_VALUE = 4;
    public static final int EXTRA_VOL_MIN_VALUE = 0;

    /**
     * Both are evaluated once when the class loads; mBuildModel is matched against
     * MODELS_AECM_LOUDSPEAKER in calculateAecMode.
     */
    public static final String SDCardDir = Environment.getExternalStorageDirectory() + File.separator;
    public static final String mBuildModel = Build.MODEL; // 手机型号
    /**
     * Maps integer keys to params slot indices; initParamsMap fills it on each construction, and
     * since the map is static a repeated init puts the same pairs again.
     */
    public static final HashMap<Integer, Integer> mMap = new HashMap<Integer, Integer>();

    /**
     * Replaced by every init call; inst() returns whatever is here, including null before init.
     */
    private static AudioParams instance = null;

    /**
     * Capacity of changedParamIndices and the upper bound checked by getParamsFromIndex; the
     * params array below holds this many entries too.
     */
    private final int NUM_OF_PARAMS = 50;

    // column indices into modeConfig
    private static final int NS = 0;
    private static final int VAD = 1;
    private static final int NLP = 2;

    /**
     * Build model strings for which calculateAecMode forces AECM on the loudspeaker regardless of
     * the CPU checks.
     */
    private static final HashSet<String> MODELS_AECM_LOUDSPEAKER = new HashSet<String>();

    /**
     * Values compared with and written to the sdk_data_version key by saveDelay; a stored tag
     * below the later value triggers a one-time shrink of the delay history.
     */
    private static final int SDK_DATA_VERSION_20140226 = 100;
    private static final int SDK_DATA_VERSION_20141026 = 110;

    /**
     * Compared against Utils.getMaxCpuFreq() in calculateAecMode, and only matters when
     * Utils.isSingleCpu() is true.
     */
    private static final int MAX_CPU_FREQ_LIMIT = 1000000;

    static {
        MODELS_AECM_LOUDSPEAKER.add("Nexus 4");
    }

    /**
     * Last delay average loaded from or written to storage; saveDelay compares new measurements
     * against it, while the string copies feed only log output.
     */
    private int i_stored_sys_delay;
    private String str_stored_sys_delay;
    private int i_stored_opensl_sys_delay;
    private String str_stored_opensl_sys_delay;
    /**
     * Chooses whether storeAudioParams updates the opensl delay history or the regular one; set
     * from outside through setUseOpensl.
     */
    private boolean useOpensl = false;

    /**
     * Sized by loadRatio to twice the max volume level; stays null until then, and saveRatio skips
     * saving volume info while it is null.
     */
    private int[] mVolumnInfoArray = null;
    private LorlaTorDataVolInfo mVolumnInfo = new LorlaTorDataVolInfo();

    /**
     * One value per parameter indexed by the slot constants, NUM_OF_PARAMS entries in total;
     * SYS_DELAY, OPENSL_SYS_DELAY and SPEAKER_TYPE start at -1, and loadAecMode treats a
     * SPEAKER_TYPE of -1 as no speaker type chosen yet.
     */
    private int[] params = { -1, -1, -1, 0, 0, 127, 64, 0, 0, -66, 256, -1, -1, -1, 0, 4, -1, -1, 256, -1, 0, 0, 0, 8, 8,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * Storage keys for the slots from AGC_MODEL_STRESS on, in order: key k maps to index
     * AGC_MODEL_STRESS + k, so slots 16, 17 and 18.
     */
    private String[] defaultParamKeys = new String[] { "stored_agc_model_stress",
            "stored_ns_model_stress",
            "stored_far_speaker_out_boost", };

    /**
     * Indices altered since the last resetParamsFlag, valid up to changedParamNum; one round can
     * record at most NUM_OF_PARAMS entries, and loadParams records exactly that many.
     */
    private int[] changedParamIndices = new int[NUM_OF_PARAMS];

    private int changedParamNum = 0;

    /**
     * Histogram of gaps between successive timestamps, in the units of the timestamps passed in.
     * Bucket k counts gaps from 10k-5 to 10k+4, bucket 0 takes gaps under 5 and bucket 20 collects
     * everything from 195 up.
     */
    private class JitterStatistics {
        public static final int NMAX = 21;
        public int[] counter = new int[NMAX];
        public int max, num, sum;
        public long prevTime;

        public JitterStatistics() {
            reset();
        }

        public void reset() {
            max = num = sum = 0;
            prevTime = 0;
            Arrays.fill(counter, 0);
        }

        /**
         * The first call after reset only records the base time. A timestamp earlier than the
         * previous one is logged and becomes the new base without being counted. Otherwise the gap
         * is binned: a gap of 23 gives idx (23/5+1)/2 = (4+1)/2 = 2. Only gaps of 5 or more enter
         * num and sum, so the mean leaves out bucket 0.
         */
        public void update(long t) {
            if (prevTime <= 0) {
                prevTime = t;
            }
            else if (t < prevTime) {
                android.util.Log.wtf(TAG, "SystemClock.elapsedRealtime() returns "+t+", but previous call returns "+prevTime+", which is oddly larger.");
                prevTime = t;
            }
            else {
                int jitter = (int)(t - prevTime);
                int idx = (jitter/5 + 1)/2;
                if (idx >= NMAX) idx = NMAX-1;
                if (idx < 0) idx = 0;
                ++counter[idx];
                if (max < jitter) max = jitter;
                if (jitter >= 5) {
                    ++num;
                    sum += jitter;
                }
                prevTime = t;
            }
        }

        /**
         * Picks the fullest bucket from 1 upward as the typical gap, ignoring bucket 0, then packs
         * typical*10^8 + percent*10^6 + mean*1000 + max, with percent capped at 99 and mean and
         * max at 999. Example: typical 2, 85%, mean 18, max 40 gives 285018040. The largest
         * possible value, bucket 20 with 99, 999 and 999, is 2099999999, which still fits in an
         * int. If no gap reached 5, typical, percent and mean are 0 and only max, below 5,
         * remains.
         */
        public int getReportNumber() {
            int typical = 0;
            int typN = 0;
            int k;
            for (k=1;  k<NMAX;  k++) {
                if (counter[k] > typN) {
                    typical = k;
                    typN = counter[k];
                }
            }
            if (typical >= NMAX) {
                typN = 0;
                for (k=NMAX-1;  k<NMAX;  k++) {
                    typN += counter[k];
                }
                typical = NMAX-1;
            }
            int typPerc = 0;
            int mean = 0;
            if (num != 0) {
                // typN counts one bucket from 1 up, whose gaps are all 5 or more, so it never
                // exceeds num and the percent is at most 100 before the cap.
                typPerc = typN * 100 / num;
                mean = sum / num;
            }
            int reportMean = mean > 999 ? 999 : mean;
            int reportMax = max > 999 ? 999 : max;
            int reportPerc = typPerc > 99 ? 99 : typPerc;
            int result = typical*100000000 + reportPerc*1000000 + reportMean*1000 + reportMax;
            Log.e(TAG, "Report: typical="+typical+", at "+typPerc+"%, mean="+mean+", max="+max+", result="+result);
            return result;
        }
    }
    /**
     * Fed by updatePlayerWriteTime and updateRecorderReadTime; read and cleared by the getters
     * further down.
     */
    private JitterStatistics playJitterStat      = new JitterStatistics();
    private JitterStatistics recordJitterStat    = new JitterStatistics();

    /**
     * Private; instances come only from init, which also runs calculateAecMode afterwards.
     */
    private AudioParams() {
        resetParamsFlag();
        initParamsMap();
    }

    /**
     * Keys are external integer ids and values are the slot constants declared above.
     */
    private void initParamsMap() {
        mMap.put(5, SYS_DELAY);
        mMap.put(7, FAR_VOLUME_GAIN);
        mMap.put(102, COMFORT_NOISE_DB);
        mMap.put(103, NEAR_MIC_IN_BOOST);
        mMap.put(104, FAR_SPEAKER_OUT_BOOST);
        mMap.put(107, DELAY_FAR_DATA_FOR_AEC);
        mMap.put(108, ADM_PLAY_BLOCK_NUM);
        mMap.put(109, ADM_RECORD_BLOCK_NUM);
        mMap.put(110, AEC_SUPPRESS_FURTHER);
        mMap.put(105, HEADSET_NEAR_MIC_IN_BOOST);
        mMap.put(106, HEADSET_FAR_SPEAKER_OUT_BOOST);
    }

    private void resetParamsFlag() {
        changedParamNum = 0;
    }

    /**
     * Appends rather than sets, so marking the same index twice in one round records it twice.
     */
    private void markParamsChanged(int index) {
        changedParamIndices[changedParamNum++] = index;
    }

    /**
     * Each call builds a new instance, dropping any previous state including jitter statistics and
     * AEC configuration; the AEC types come from CPU checks, not from storage.
     */
    public static void init() {
        instance = new AudioParams();
        instance.calculateAecMode();
        Log.i(TAG, "[AudioParams]## init & load ##");
    }

    /**
     * Logs and returns null when init has not run, so callers receive null in that case.
     */
    public static AudioParams inst() {
        if (null == instance) {
            Log.e(TAG, "[AudioParams]inst():audio params is not inited!");
        }
        return instance;
    }

    /**
     * A missing or non-numeric stored value yields -1, which setParamsFromIndex treats as no local
     * delay, letting a server value in.
     */
    private void loadDelay() {
        byte[] str_temp = LorlaTorData.inst().get("stored_sys_delay");
        if (null != str_temp) {
            str_stored_sys_delay = new String(str_temp);
            Log.i(TAG, "[AEC]Get stored delay param:" + str_stored_sys_delay);
            try {
                i_stored_sys_delay = Integer.parseInt(str_stored_sys_delay);
            } catch (NumberFormatException nfe) {
                i_stored_sys_delay = -1;
            }
        }
        else {
            i_stored_sys_delay = -1;
        }

        params[SYS_DELAY] = i_stored_sys_delay;
    }

    /**
     * Keeps a running average of the measured delay across sessions. Only positive delays update
     * the history; the error code is stored in every case. The first three readings are always
     * averaged in; after that a reading more than 50 away from the average counts as abnormal, and
     * the fourth abnormal reading in a row wipes the history. Example: count 2, sum 60, new 40
     * gives sum 100, count 3, average 33; a next reading of 100 differs by -67 and only raises the
     * abnormal count.
     */
    private void saveDelay() {
        String str_stored_normal_sys_delay_sum;
        String str_stored_normal_count;
        String str_stored_abnormal_count;
        String str_sdk_data_version;

        int delay = params[SYS_DELAY];
        int error_code = params[ERR_CODE];

        Log.i(TAG, "[AEC]java: delay is " + delay);
        if (delay > 0) {
            int i_stored_normal_sys_delay_sum = 0;
            int i_stored_normal_count = 0;
            int i_stored_abnormal_count = 0;

            int i_sdk_data_version = 0;

            byte[] strTemp1 = LorlaTorData.inst().get("stored_normal_sys_delay_sum");
            str_stored_normal_sys_delay_sum = (null != strTemp1) ? new String(
                    strTemp1) : "0";

            strTemp1 = LorlaTorData.inst().get("stored_normal_count");
            str_stored_normal_count = (null != strTemp1) ? new String(strTemp1)
                    : "0";

            strTemp1 = LorlaTorData.inst().get("stored_abnormal_count");
            str_stored_abnormal_count = (null != strTemp1) ? new String(
                    strTemp1) : "0";

            strTemp1 = LorlaTorData.inst().get("sdk_data_version");
            str_sdk_data_version = (null != strTemp1) ? new String(strTemp1)
                    : "0";
            Log.i(TAG, "[AEC]previous stored data is: "
                    + str_stored_sys_delay + ","
                    + str_stored_normal_sys_delay_sum + ","
                    + str_stored_normal_count + "," + str_stored_abnormal_count);
            // Any unparsable stored value zeroes all counters, and the count check below then
            // clears the rest of the history.
            try {
                i_stored_normal_sys_delay_sum = Integer
                        .parseInt(str_stored_normal_sys_delay_sum);
                i_stored_normal_count = Integer.parseInt(str_stored_normal_count);
                i_stored_abnormal_count = Integer.parseInt(str_stored_abnormal_count);
                i_sdk_data_version = Integer.parseInt(str_sdk_data_version);
            } catch (NumberFormatException nfe) {
                i_stored_normal_sys_delay_sum = 0;
                i_stored_sys_delay = 0;
                i_stored_normal_count = 0;
                i_stored_abnormal_count = 0;
                i_sdk_data_version = 0;
            }
            if (i_stored_normal_count <= 0) {
                i_stored_normal_count = 0;
                i_stored_normal_sys_delay_sum = 0;
                i_stored_sys_delay = 0;
                i_stored_abnormal_count = 0;
            }

            // Runs for histories tagged below SDK_DATA_VERSION_20141026: a sum above 500 per
            // reading is discarded, and a history of more than two readings shrinks to two with
            // the same average, e.g. count 10 sum 600 becomes count 2 sum 120.
            if ((i_sdk_data_version < SDK_DATA_VERSION_20140226) ||
                (i_sdk_data_version < SDK_DATA_VERSION_20141026)) {
              if (i_stored_normal_sys_delay_sum > i_stored_normal_count * 500) {
                // Data reset, start with size 0.
                i_stored_normal_count = 0;
                i_stored_normal_sys_delay_sum = 0;
              } else if (i_stored_normal_count > 2) {
                // Decrease the stored size to limit the response time of new data.
                i_stored_normal_sys_delay_sum =
                            i_stored_normal_sys_delay_sum * 2 / i_stored_normal_count;
                i_stored_normal_count = 2;
              }
            }

            if (i_stored_normal_count < 3) {
                i_stored_normal_sys_delay_sum += delay;
                i_stored_normal_count++;
                i_stored_sys_delay = i_stored_normal_sys_delay_sum
                        / i_stored_normal_count;
                i_stored_abnormal_count = 0;
            }
            else {
                int diff = i_stored_sys_delay - delay;
                if (diff < -50 || diff > 50) {
                    i_stored_abnormal_count++;
                    if (i_stored_abnormal_count > 3) {
                        i_stored_normal_count = 0;
                        i_stored_normal_sys_delay_sum = 0;
                        i_stored_sys_delay = 0;
                        i_stored_abnormal_count = 0;
                    }
                }
                else {
                    i_stored_abnormal_count = 0;
                    i_stored_normal_sys_delay_sum += delay;
                    i_stored_normal_count++;
                    i_stored_sys_delay = i_stored_normal_sys_delay_sum
                            / i_stored_normal_count;
                }
            }

            // Written after every positive reading, including the version tag that stops the
            // shrink step above from running again on the same history.
            LorlaTorData.inst().put("stored_sys_delay",
                    Integer.toString(i_stored_sys_delay).getBytes());
            LorlaTorData.inst().put("stored_normal_sys_delay_sum",
                    Integer.toString(i_stored_normal_sys_delay_sum).getBytes());
            LorlaTorData.inst().put("stored_normal_count",
                    Integer.toString(i_stored_normal_count).getBytes());
            LorlaTorData.inst().put("stored_abnormal_count",
                    Integer.toString(i_stored_abnormal_count).getBytes());
            LorlaTorData.inst().put(
                    "sdk_data_version",
                    Integer.toString(SDK_DATA_VERSION_20141026).getBytes());
            Log.i(TAG, "[AEC]after update, stored data is: "
                    + i_stored_sys_delay + ","
                    + i_stored_normal_sys_delay_sum + ","
                    + i_stored_normal_count + "," + i_stored_abnormal_count);
        }

        LorlaTorData.inst().put("stored_aec_error_code", Integer.toString(error_code).getBytes());
    }

    /**
     * Same scheme as loadDelay for the opensl history, landing in params[OPENSL_SYS_DELAY].
     */
    private void loadOpenslDelay() {
        byte[] str_temp = LorlaTorData.inst().get("stored_opensl_sys_delay");
        if (null != str_temp) {
            str_stored_opensl_sys_delay = new String(str_temp);
            Log.i(TAG, "[OPENSL-AEC]Get stored opensl delay:" + str_stored_opensl_sys_delay);
            try {
                i_stored_opensl_sys_delay = Integer.parseInt(str_stored_opensl_sys_delay);
            } catch (NumberFormatException nfe) {
                i_stored_opensl_sys_delay = -1;
            }
        }
        else {
            i_stored_opensl_sys_delay = -1;
        }

        params[OPENSL_SYS_DELAY] = i_stored_opensl_sys_delay;
    }

    /**
     * Same averaging as saveDelay under separate opensl keys, with two differences: an in-range
     * reading after the first three does not clear the abnormal count, and the history is wiped
     * once abnormal readings outnumber the stored normal count, e.g. with count 5 and no in-range
     * readings between, the sixth out-of-range reading resets it. The measured delay is taken from
     * params[SYS_DELAY], and there is no version shrink step.
     */
    private void saveOpenslDelay() {
        String str_stored_opensl_normal_sys_delay_sum;
        String str_stored_opensl_normal_count;
        String str_stored_opensl_abnormal_count;

        int delay = params[SYS_DELAY];
        int error_code = params[ERR_CODE];

        Log.i(TAG, "[OPENSL-AEC]save opensl delay is " + delay);
        if (delay > 0) {
            int i_stored_opensl_normal_sys_delay_sum = 0;
            int i_stored_opensl_normal_count = 0;
            int i_stored_opensl_abnormal_count = 0;

            byte[] strTemp1 = LorlaTorData.inst().get("stored_opensl_normal_sys_delay_sum");
            str_stored_opensl_normal_sys_delay_sum = (null != strTemp1) ? new String(
                    strTemp1) : "0";

            strTemp1 = LorlaTorData.inst().get("stored_opensl_normal_count");
            str_stored_opensl_normal_count = (null != strTemp1) ? new String(strTemp1) : "0";

            strTemp1 = LorlaTorData.inst().get("stored_opensl_abnormal_count");
            str_stored_opensl_abnormal_count = (null != strTemp1) ? new String(strTemp1) : "0";

            Log.i(TAG, "[OPENSL-AEC]previous stored data is: " + str_stored_opensl_sys_delay + ","
                    + str_stored_opensl_normal_sys_delay_sum + "," + str_stored_opensl_normal_count
                    + "," + str_stored_opensl_abnormal_count);
            try {
                i_stored_opensl_normal_sys_delay_sum = Integer.parseInt(str_stored_opensl_normal_sys_delay_sum);
                i_stored_opensl_normal_count = Integer.parseInt(str_stored_opensl_normal_count);
                i_stored_opensl_abnormal_count = Integer.parseInt(str_stored_opensl_abnormal_count);
            } catch (NumberFormatException nfe) {
                i_stored_opensl_normal_sys_delay_sum = 0;
                i_stored_opensl_sys_delay = 0;
                i_stored_opensl_normal_count = 0;
                i_stored_opensl_abnormal_count = 0;
            }
            if (i_stored_opensl_normal_count <= 0) {
                i_stored_opensl_normal_count = 0;
                i_stored_opensl_normal_sys_delay_sum = 0;
                i_stored_opensl_sys_delay = 0;
                i_stored_opensl_abnormal_count = 0;
            }

            if (i_stored_opensl_normal_count < 3) {
                i_stored_opensl_normal_sys_delay_sum += delay;
                i_stored_opensl_normal_count++;
                i_stored_opensl_sys_delay = i_stored_opensl_normal_sys_delay_sum / i_stored_opensl_normal_count;
                i_stored_opensl_abnormal_count = 0;
            }
            else {
                int diff = i_stored_opensl_sys_delay - delay;
                if (diff < -50 || diff > 50) {
                    i_stored_opensl_abnormal_count++;
                    if (i_stored_opensl_abnormal_count > i_stored_opensl_normal_count) {
                        i_stored_opensl_normal_count = 0;
                        i_stored_opensl_normal_sys_delay_sum = 0;
                        i_stored_opensl_sys_delay = 0;
                        i_stored_opensl_abnormal_count = 0;
                    }
                }
                else {
                    i_stored_opensl_normal_sys_delay_sum += delay;
                    i_stored_opensl_normal_count++;
                    i_stored_opensl_sys_delay = i_stored_opensl_normal_sys_delay_sum / i_stored_opensl_normal_count;
                }
            }

            LorlaTorData.inst().put("stored_opensl_sys_delay",
                    Integer.toString(i_stored_opensl_sys_delay).getBytes());
            LorlaTorData.inst().put("stored_opensl_normal_sys_delay_sum",
                    Integer.toString(i_stored_opensl_normal_sys_delay_sum).getBytes());
            LorlaTorData.inst().put("stored_opensl_normal_count",
                    Integer.toString(i_stored_opensl_normal_count).getBytes());
            LorlaTorData.inst().put("stored_opensl_abnormal_count",
                    Integer.toString(i_stored_opensl_abnormal_count).getBytes());
            Log.i(TAG, "[OPENSL-AEC]after update, stored opensl data is: "
                    + i_stored_opensl_sys_delay + ","
                    + i_stored_opensl_normal_sys_delay_sum + ","
                    + i_stored_opensl_normal_count + "," + i_stored_opensl_abnormal_count);

        }

        LorlaTorData.inst().put("stored_opensl_aec_error_code", Integer.toString(error_code).getBytes());
    }

    /**
     * Sizes the volume-info array from SdkConfig's max volume level, e.g. 15 levels give 30 ints,
     * and passes it to mVolumnInfo.loadObject; then reads three AGC values, falling back to 127
     * for the earpiece mic level and 0 for each speech amp when a key is missing or unparsable.
     */
    private void loadRatio() {
        String str_stored_value;

        int maxVolLevel = SdkConfig.instance().getMaxVolumeLevel();
        params[VOLUMN_INFO_ARRAY_LEN] = maxVolLevel * 2;
        mVolumnInfoArray = new int[params[VOLUMN_INFO_ARRAY_LEN]];
        mVolumnInfo.loadObject(mVolumnInfoArray);

        byte[] str_temp = LorlaTorData.inst().get("stored_agc_mic_level_earpiece");
        if (null != str_temp) {
            str_stored_value = new String(str_temp);
            Log.i(TAG, "[AGC]Get stored earpiece mic level param:" + str_stored_value);
            try {
                params[AGC_MIC_LEVEL_EARPIECE] = Integer.parseInt(str_stored_value);
            } catch (NumberFormatException nfe) {
                params[AGC_MIC_LEVEL_EARPIECE] = 127;
            }
        }
        else {
            params[AGC_MIC_LEVEL_EARPIECE] = 127;
        }

        str_temp = LorlaTorData.inst().get("stored_speech_amp_earpiece");
        if (null != str_temp) {
            str_stored_value = new String(str_temp);
            Log.i(TAG, "[AGC]Get stored speechAmpEarpiece:" + str_stored_value);
            try {
                params[SPEECH_AMP_EARPIECE] = Integer.parseInt(str_stored_value);
            } catch (NumberFormatException nfe) {
                params[SPEECH_AMP_EARPIECE] = 0;
            }
        }
        else {
            params[SPEECH_AMP_EARPIECE] = 0;
        }

        str_temp = LorlaTorData.inst().get("stored_speech_amp_louder");
        if (null != str_temp) {
            str_stored_value = new String(str_temp);
            Log.i(TAG, "[AGC]Get stored speechAmpLouder:" + str_stored_value);
            try {
                params[SPEECH_AMP_LOUDER] = Integer.parseInt(str_stored_value);
            } catch (NumberFormatException nfe) {
                params[SPEECH_AMP_LOUDER] = 0;
            }
        }
        else {
            params[SPEECH_AMP_LOUDER] = 0;
        }
    }

    /**
     * Blends current values with stored ones so each session moves the stored value halfway. The
     * earpiece mic level is averaged only when the stored value lies in 127..255 and is replaced
     * otherwise: stored 200 with current 150 saves 175, stored 90 saves 150. The speech amps are
     * always averaged, a missing key counting as 0, so current 8 with nothing stored saves 4.
     */
    private void saveRatio() {
        int i_stored_agc_mic_level = 0;

        if (null != mVolumnInfoArray) {
            mVolumnInfo.saveObject(mVolumnInfoArray);
        }

        byte[] strTemp1 = LorlaTorData.inst().get("stored_agc_mic_level_earpiece");
        String str_stored_value = (null != strTemp1) ? new String(strTemp1) : "0";
        Log.i(TAG, "[AGC]previous stored earpiece agc mic level is: " + str_stored_value);
        try {
            i_stored_agc_mic_level = Integer.parseInt(str_stored_value);
        } catch (NumberFormatException nfe) {}

        if (i_stored_agc_mic_level < 127 || i_stored_agc_mic_level > 255) {
            i_stored_agc_mic_level = params[AGC_MIC_LEVEL_EARPIECE];
        }
        else {
            i_stored_agc_mic_level = (params[AGC_MIC_LEVEL_EARPIECE] + i_stored_agc_mic_level) / 2;
        }
        LorlaTorData.inst().put("stored_agc_mic_level_earpiece",
                Integer.toString(i_stored_agc_mic_level).getBytes());
        Log.i(TAG, "[AGC]now stored earpiece agc mic level is: " + i_stored_agc_mic_level);

        strTemp1 = LorlaTorData.inst().get("stored_speech_amp_earpiece");
        str_stored_value = (null != strTemp1) ? new String(strTemp1) : "0";
        Log.i(TAG, "[AGC]previous stored_speech_amp_earpiece is: " + str_stored_value);
        // An unparsable stored amp falls back to the current value, so the saved result equals the
        // current value.
        try {
            i_stored_agc_mic_level = Integer.parseInt(str_stored_value);
        } catch (NumberFormatException nfe) {
            i_stored_agc_mic_level = params[SPEECH_AMP_EARPIECE];
        }
        i_stored_agc_mic_level = (params[SPEECH_AMP_EARPIECE] + i_stored_agc_mic_level) / 2;
        LorlaTorData.inst().put("stored_speech_amp_earpiece",
                Integer.toString(i_stored_agc_mic_level).getBytes());
        Log.i(TAG, "[AGC]now stored_speech_amp_earpiece is: " + i_stored_agc_mic_level);

        strTemp1 = LorlaTorData.inst().get("stored_speech_amp_louder");
        str_stored_value = (null != strTemp1) ? new String(strTemp1) : "0";
        Log.i(TAG, "[AGC]previous stored_speech_amp_louder is: " + str_stored_value);
        try {
            i_stored_agc_mic_level = Integer.parseInt(str_stored_value);
        } catch (NumberFormatException nfe) {
            i_stored_agc_mic_level = params[SPEECH_AMP_LOUDER];
        }
        i_stored_agc_mic_level = (params[SPEECH_AMP_LOUDER] + i_stored_agc_mic_level) / 2;
        LorlaTorData.inst().put("stored_speech_amp_louder",
                Integer.toString(i_stored_agc_mic_level).getBytes());
        Log.i(TAG, "[AGC]now stored_speech_amp_louder is: " + i_stored_agc_mic_level);
    }

    // ns/vad/nlp modes per speaker type, used when AEC (not AECM) is active
    private int[][] modeConfig = { { 2, 0, 1 }, { 3, 3, 2 } };

    // AEC type per speaker type (EARPHONE / LOUDSPEAKER)
    private int[] aecModeConfig = { 0, 0 };

    /**
     * Overrides aecModeConfig from storage where keys exist, then reapplies the current speaker
     * type so params[AEC_MODE] follows the loaded config; this reapply step is skipped while
     * SPEAKER_TYPE is still -1.
     */
    private void loadAecMode() {
        byte[] aecModeEarphone = LorlaTorData.inst().get("aecModeEarphone");
        if (null != aecModeEarphone) {
            aecModeConfig[EARPHONE] = Integer.parseInt(new String(
                    aecModeEarphone));
        }

        byte[] aecModeLoudspeaker = LorlaTorData.inst().get("aecModeLoudspeaker");
        if (null != aecModeLoudspeaker) {
            aecModeConfig[LOUDSPEAKER] = Integer.parseInt(new String(
                    aecModeLoudspeaker));
        }

        if (params[SPEAKER_TYPE] != -1) {
            changeSpeakerType(params[SPEAKER_TYPE]);
        }

    }

    /**
     * Writes aecModeConfig back under the same keys loadAecMode reads.
     */
    private void saveAecMode() {
        LorlaTorData.inst().put("aecModeEarphone",
                Integer.toString(aecModeConfig[EARPHONE]).getBytes());
        LorlaTorData.inst().put("aecModeLoudspeaker",
                Integer.toString(aecModeConfig[LOUDSPEAKER]).getBytes());
    }

    /**
     * Chooses AECM for both speaker types when the device has a single CPU below
     * MAX_CPU_FREQ_LIMIT or lacks VFP, and AEC otherwise. Listed models then get AECM on the
     * loudspeaker whatever the first check chose.
     */
    private void calculateAecMode() {
        if ((Utils.isSingleCpu() && (Utils.getMaxCpuFreq() < MAX_CPU_FREQ_LIMIT)) || !CPUFeatures.isVFPSupp()) {
            aecModeConfig[EARPHONE] = AECTYPE_WEBRTC_AECM;
            aecModeConfig[LOUDSPEAKER] = AECTYPE_WEBRTC_AECM;
        }
        else {
            aecModeConfig[EARPHONE] = AECTYPE_WEBRTC_AEC;
            aecModeConfig[LOUDSPEAKER] = AECTYPE_WEBRTC_AEC;
        }

        // models forced to AECM on the loudspeaker
        if (MODELS_AECM_LOUDSPEAKER.contains(AudioParams.mBuildModel)) {
            aecModeConfig[LOUDSPEAKER] = AECTYPE_WEBRTC_AECM;
        }
    }

    /**
     * Walks slots AGC_MODEL_STRESS to AGC_MODEL_STRESS + 2, reading key i - AGC_MODEL_STRESS for
     * each; a missing key keeps the slot's initial value.
     */
    private void loadDefault() {
        for (int i = AGC_MODEL_STRESS; i < defaultParamKeys.length + AGC_MODEL_STRESS; i++) {
            byte[] defaultParamKey = LorlaTorData.inst().get(defaultParamKeys[i - AGC_MODEL_STRESS]);
            if (null != defaultParamKey) {
                params[i] = Integer.parseInt(new String(defaultParamKey));
                Log.i(TAG,"[LOAD DEFAULT PARAMS]" + defaultParamKeys[i - AGC_MODEL_STRESS] + " is: " + params[i]);
            }
        }
    }

    /**
     * Writes the same three slots unconditionally, so a slot still at its initial -1 is stored as
     * "-1".
     */
    private void saveDefault() {
        for (int i = AGC_MODEL_STRESS; i < defaultParamKeys.length + AGC_MODEL_STRESS; i++) {
            LorlaTorData.inst().put(defaultParamKeys[i - AGC_MODEL_STRESS],Integer.toString(params[i]).getBytes());
            Log.i(TAG, "[SAVE DEFAULT PARAMS]" + defaultParamKeys[i - AGC_MODEL_STRESS] + " is: " + params[i]);
        }
    }

    /**
     * Marks all NUM_OF_PARAMS indices first so the closing native setAudioParams sees the full
     * set, then loads AGC values, the regular delay and the opensl delay, and chooses low voice
     * suppression, all before that call.
     */
    public synchronized void loadParams() {
        if (null == LorlaTorData.inst()) {
            Log.e(TAG, "LorlaTorData not initialized.");
        }

        resetParamsFlag();
        for (int i = 0; i < params.length; i++) {
            markParamsChanged(i);
        }

        loadRatio();
        loadDelay();
        loadOpenslDelay();

        // low voice suppression only for group call
        if (SdkConfig.instance().isGroupCall()) {
            Log.i(TAG, "[AGC] java enable LowVoiceSuppression");
            enableLowVoiceSuppression();
        }
        else {
            Log.i(TAG, "[AGC] java disable LowVoiceSuppression");
            disableLowVoiceSuppression();
        }

        Log.i(TAG, "[AEC]Set preset system delay value:" + params[SYS_DELAY] + "dataChanged:" + changedParamIndices);
        setAudioParams();
    }

    /**
     * Marks the four volume and AGC slots, then calls native getAudioParams before any save step,
     * so the saves below read params as they stand after that call. useOpensl decides which delay
     * history is updated; AGC values and AEC types are saved in both cases.
     */
    public synchronized void storeAudioParams() {
        resetParamsFlag();

        markParamsChanged(VOLUMN_INFO_ARRAY_LEN);
        markParamsChanged(AGC_MIC_LEVEL_EARPIECE);
        markParamsChanged(SPEECH_AMP_EARPIECE);
        markParamsChanged(SPEECH_AMP_LOUDER);

        getAudioParams();
        if (useOpensl) {
            Log.d(TAG, "useOpensl,save delay");
            saveOpenslDelay();
        }
        else {
            saveDelay();
        }
        saveRatio();
        saveAecMode();
    }

    /**
     * A system volume change from outside always clears the extra volume step, and COMBINED_VOL is
     * marked and pushed even when neither part changed.
     */
    public synchronized void changeSystemVol(int vol) {
        resetParamsFlag();
        if (params[SYSTEM_VOL] != vol) {
            params[SYSTEM_VOL] = vol;
            markParamsChanged(SYSTEM_VOL);
        }

        if (params[EXTRA_VOL] != 0) {
            params[EXTRA_VOL] = 0;
            markParamsChanged(EXTRA_VOL);
        }
        params[COMBINED_VOL] = params[SYSTEM_VOL] + params[EXTRA_VOL];
        markParamsChanged(COMBINED_VOL);
        setAudioParams();
    }

    /* 额外音量重设为0 */
    public synchronized void resetExtraVol() {
        resetParamsFlag();
        if (params[EXTRA_VOL] != 0) {
            params[EXTRA_VOL] = 0;
            markParamsChanged(EXTRA_VOL);
            setAudioParams();
        }
    }

    /**
     * Steps volume by one in the direction given by louder. Without extra, only the system volume
     * moves, clamped to 0..sysVolMax. With extra, the extra step is used only once the system
     * volume is at sysVolMax: at max with extra 0, louder raises extra to 1, capped at
     * params[EXTRA_VOL_MAX], and quieter drops the system volume to max-1; below max the system
     * volume moves and extra stays. Returns the extra volume after the change.
     */
    public synchronized int adjustVolume(int sysVol, int sysVolMax, boolean louder, boolean extra) {
        resetParamsFlag();
        int newSysVol = params[SYSTEM_VOL];
        int newExtraVol = params[EXTRA_VOL];

        if (extra == false) {
            if (louder) {
                ++newSysVol;
            }
            else {
                --newSysVol;
            }
            if (newSysVol > sysVolMax) {
                newSysVol = sysVolMax;
            }
            else if (newSysVol < 0) {
                newSysVol = 0;
            }
        }
        else {
            if (newSysVol >= sysVolMax) {
                if (louder) {
                    ++newExtraVol;
                    if (newExtraVol > params[EXTRA_VOL_MAX]) {
                        newExtraVol = params[EXTRA_VOL_MAX];
                    }
                }
                else {
                    if (newExtraVol <= 0) {
                        --newSysVol;
                    }
                    else {
                        --newExtraVol;
                    }
                }
            }
            else {
                if (louder) {
                    ++newSysVol;
                }
                else if (newSysVol > 0) {
                    --newSysVol;
                }
            }
        }

        // Two native calls in order: the first sees only COMBINED_VOL marked while SYSTEM_VOL and
        // EXTRA_VOL still hold the old values; the list is not reset before the second, which sees
        // COMBINED_VOL, SYSTEM_VOL and EXTRA_VOL with the new values.
        if (params[SYSTEM_VOL] != newSysVol || params[EXTRA_VOL] != newExtraVol) {
            params[COMBINED_VOL] = newSysVol + newExtraVol;
            markParamsChanged(COMBINED_VOL);
            setAudioParams();
            params[SYSTEM_VOL] = newSysVol;
            params[EXTRA_VOL] = newExtraVol;
            markParamsChanged(SYSTEM_VOL);
            markParamsChanged(EXTRA_VOL);
            setAudioParams();
        }

        return params[EXTRA_VOL];
    }

    public int getExtraVol() {
        return params[EXTRA_VOL];
    }

    public int getExtraVolMax() {
        return params[EXTRA_VOL_MAX];
    }

    public int getSystemVol() {
        return params[SYSTEM_VOL];
    }

    public void setUseOpensl(boolean b) {
        useOpensl = b;
    }

    /**
     * newSpeakerType indexes aecModeConfig and modeConfig, so values other than EARPHONE or
     * LOUDSPEAKER throw an index exception. The native call runs only if the AEC mode or speaker
     * type changed; ns, vad and nlp modes are refreshed only on a switch to AEC, not when the
     * speaker type changes while AEC is already on. Returns the AEC mode now in force.
     */
    public synchronized int changeSpeakerType(int newSpeakerType) {
        resetParamsFlag();
        int newAecMode = aecModeConfig[newSpeakerType];

        boolean dataChanged = false;
        if (newAecMode != params[AEC_MODE]) {
            params[AEC_MODE] = newAecMode;
            markParamsChanged(AEC_MODE);
            dataChanged = true;
            if (params[AEC_MODE] == AECTYPE_WEBRTC_AEC) {
                nsMode = modeConfig[newSpeakerType][NS];
                vadMode = modeConfig[newSpeakerType][VAD];
                nlpMode = modeConfig[newSpeakerType][NLP];
            }
        }

        if (newSpeakerType != params[SPEAKER_TYPE]) {
            params[SPEAKER_TYPE] = newSpeakerType;
            markParamsChanged(SPEAKER_TYPE);
            dataChanged = true;
        }

        Log.i(TAG, "speaker type change: aecMode=" + params[AEC_MODE] + ",speakerType=" + params[SPEAKER_TYPE]);
        if (dataChanged) {
            setAudioParams();
        }
        return params[AEC_MODE];
    }

    /**
     * 设置音频输出设备类型
     * 
     * @param newRoute
     *            音频输出设备类型
     */
    public synchronized void changeAudioOutRoute(int newRoute) {
        // Pushes to native code only when the route actually differs from the stored one.
        resetParamsFlag();
        if (newRoute != params[AUDIO_OUT_ROUTE]) {
            params[AUDIO_OUT_ROUTE] = newRoute;
            markParamsChanged(AUDIO_OUT_ROUTE);
            setAudioParams();
        }
    }

    public int getAudioOutRoute() {
        return params[AUDIO_OUT_ROUTE];
    }

    /**
     * 设置指定扬声器类型的AEC模式
     * 
     * @param iSpeakerType
     *            扬声器类型
     * @param iAecMode
     *            AEC模式
     */
    public synchronized void setAecModeConfig(int iSpeakerType, int iAecMode) {

        // An unknown mode becomes AEC for the earphone and AECM for any other speaker type. If the
        // edited type is the current one, changeSpeakerType applies the new mode at once;
        // otherwise it takes effect at the next switch to that type.
        if (iAecMode != AECTYPE_WEBRTC_AEC && iAecMode != AECTYPE_WEBRTC_AECM) {
            Log.i(TAG, "invalid aecMode value, now set to default: earphone = AEC, loudspeaker = AECM");
            if (iSpeakerType == EARPHONE) {
                iAecMode = AECTYPE_WEBRTC_AEC;
            }
            else {
                iAecMode = AECTYPE_WEBRTC_AECM;
            }
        }
        Log.i(TAG, "setAecModeConfig speakerType=" + iSpeakerType + ",aecMode=" + iAecMode);
        aecModeConfig[iSpeakerType] = iAecMode;
        if (iSpeakerType == params[SPEAKER_TYPE]) {
            changeSpeakerType(params[SPEAKER_TYPE]);
        }
    }

    /**
     * Out-of-range indices return -1, the same value several slots hold while unset.
     */
    public synchronized int getParamsFromIndex(int index) {
        if (index >= 0 && index < NUM_OF_PARAMS) {
            return params[index];
        }
        return -1;
    }

    /**
     * Applies a server-supplied value. SYS_DELAY is accepted only when no positive local delay was
     * loaded; FAR_VOLUME_GAIN is replaced only while its current value lies in 16..192; any other
     * in-range index is overwritten. setAudioParams runs for every in-range index, even when
     * nothing was marked.
     */
    public synchronized void setParamsFromIndex(int index, int value) {
        resetParamsFlag();
        switch (index) {
            case SYS_DELAY:
                Log.i(TAG, "[AEC]Get delay parameter from server:" + value);
                if (params[SYS_DELAY] <= 0) {
                    params[SYS_DELAY] = value;
                    markParamsChanged(SYS_DELAY);
                    Log.i(TAG, "[AEC]Use delay value from server since no local stored info:" + params[SYS_DELAY]);
                }
                break;
            case FAR_VOLUME_GAIN:
                Log.i(TAG, "[AGC]Get farVolumeGain parameter from server:" + value);
                if (params[FAR_VOLUME_GAIN] >= 16 && params[FAR_VOLUME_GAIN] <= 192) {
                    params[FAR_VOLUME_GAIN] = value;
                    markParamsChanged(FAR_VOLUME_GAIN);
                    Log.i(TAG, "[AGC]Use farVolumeGain value from server:" + params[FAR_VOLUME_GAIN]);
                }
                break;
            default:
                if (index < 0 || index >= params.length) {
                    Log.e(TAG, "[Params]Ignore out of range index from server: " + index);
                    return;
                }
                params[index] = value;
                markParamsChanged(index);
                Log.i(TAG, "[Params]Use index: " + index + " value from server:" + params[index]);
                break;
        }
        setAudioParams();
    }

    /**
     * Timestamps go into the jitter histograms; the reset methods clear them so the next update
     * only sets the base time.
     */
    public void updatePlayerWriteTime(long playTime) {
        playJitterStat.update(playTime);
    }

    public void updateRecorderReadTime(long recordTime) {
        recordJitterStat.update(recordTime);
    }

    public void resetPlayerWriteTime() {
        playJitterStat.reset();
    }

    public void resetRecorderReadTime() {
        recordJitterStat.reset();
    }

    /**
     * Reading a report clears the statistics, so each value covers only the gaps since the
     * previous read or reset.
     */
    public int getPlayBufferJitterFromJava() {
        int ret = playJitterStat.getReportNumber();
        playJitterStat.reset();
        return(ret);
    }

    public int getRecordBufferJitterFromJava() {
        int ret = recordJitterStat.getReportNumber();
        recordJitterStat.reset();
        return(ret);
    }

    /**
     * Static entry point keyed by type code; it reaches the static instance directly, so init must
     * have run. Unknown codes return err_value unchanged.
     */
    public static int getIntParamFromJava(int type, int err_value) {
        int ret = err_value;

        switch(type) {
            case CGET_PLAY_BUFFER_JITTER:
                ret = AudioParams.instance.getPlayBufferJitterFromJava();
                break;
            case CGET_RECORD_BUFFER_JITTER:
                ret = AudioParams.instance.getRecordBufferJitterFromJava();
                break;
        }

        return ret;
    }

    /**
     * CSET_EXAMPLE returns value minus one, e.g. 10 gives 9; every other code returns -1.
     */
    public static int setIntParamToJava(int type, int value) {
        int ret = -1;

        switch(type) {
            case CSET_EXAMPLE:
                Log.e(TAG, "Received a value " + value + "provided in C");
                ret = --value;
                Log.e(TAG, "Returning " + ret + " for example");
                break;
        }

        return ret;
    }

    /**
     * Starts at 0 for each instance and changes only by the amounts passed to setPlayRecBalance.
     */
    private int mPlayRecBalance = 0;
    
    /**
     * Adds num to the running balance and always returns 1.
     */
    public int setPlayRecBalance(final int num) {
        mPlayRecBalance += num;
        return 1;
    }

    /**
     * 返回Player与Recorder读写的累计差值
     */
    public int getPlayRecBalance() {
        return mPlayRecBalance;
    }

    /**
     * Native hooks: storeAudioParams calls getAudioParams, and the mutators above call
     * setAudioParams after marking the slots they changed.
     */
    private native void getAudioParams();

    private native void setAudioParams();

    /**
     * Chosen by loadParams from SdkConfig's group call flag.
     */
    private native void enableLowVoiceSuppression();

    private native void disableLowVoiceSuppression();

}
