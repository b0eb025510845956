/*
 * Tracks outgoing call-signalling packets until their matching response arrives, resending them on
 * a timer and reporting to the CallSession when retries run out. A request enters through
 * addToQAList, which looks up its QAConfig by request URI. The CallQAThread calls onCheckQaMap
 * roughly every 500 ms; each pass counts checks per element, resends through the session's
 * dispatchToLinkd when a window expires, and hands exhausted elements to timeoutErrorHandler. A
 * response removes the element through removeDataFromQAList. mQAElemMap is the shared state and is
 * guarded by synchronizing on itself; the thread stops via release when the map empties, and
 * addToQAList starts a new one.
 */
package com.yy.sdk.call;

import android.annotation.SuppressLint;

import com.yy.sdk.call.CallResult.CallEndReason;
import com.yy.sdk.util.Log;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class CallQualityAssurance {

    private static final String TAG = "lorlator-call";

    /**
     * Each array holds check counts per attempt, at 500 ms per check: {6, 6, 10, 10} sums to 32
     * checks, about 16 s, matching the name. Index i is used while mRetryTimes is i, so an array's
     * length must exceed the max retry count it is paired with.
     */
    static final int[] KTimeoutValue_16s = {6, 6, 10, 10};
    static final int[] KTimeoutValue_20s = {6, 10, 10, 14};
    static final int[] KTimeoutValue_25s = {6, 12, 16, 16};
    /**
     * One window of 240 checks, about 120 s, used with zero retries, so the element fails once
     * without any resend.
     */
    static final int[] KTimeoutValue_120s = {240};
    /**
     * Milliseconds; also the wait timeout in CallQAThread.run, so every check count in the tables
     * above is multiplied by it.
     */
    static final int KQACheckTimeInterval = 500;//QA超时检查时间间隔

    static final int KMaxRetry_0_Times = 0;//重试0次
    static final int KMaxRetry_3_Times = 3;//重试3次


    /**
     * Pseudo URIs paired as a request/response entry in updateQAConfig and mapped to end reasons
     * in getCallEndReasonByTimer.
     */
    static final int FAKE_RING_WAIT_URI = 0x0001;// 虚假的一问
    static final int FAKE_RING_WAIT_RES_URI = 0x0002;

    static final int KLocateSeqInU2UMsg = 14;

    //reqUri是key
    Map<Integer, QAConfig> mQAConfigMap;
    CallSession mCallSession;
    /**
     * Nulled by release; addToQAList builds a fresh thread when it finds null, because a finished
     * Thread cannot be started again.
     */
    CallQAThread mCallQAThread;

    // key是reqUri
    Map<Integer, QAElem> mQAElemMap;

    /**
     * Monitor the QA thread waits on, for up to KQACheckTimeInterval, between check passes.
     */
    Object mEvent = new Object();

    //某些res uri在QA帧没有设置，因此需要维护以下map，方便查找
    Map<Integer, Integer> mQaRes2ReqConfig;

    /**
     * Order matters: configs must exist before the reverse map is built from them, and both must
     * exist before the thread starts reading the element map.
     */
    public CallQualityAssurance(CallSession callSession) {
        this.mCallSession = callSession;
        this.mQAConfigMap = new HashMap<Integer, QAConfig>();
        this.mQaRes2ReqConfig = new HashMap<Integer, Integer>();
        this.mQAElemMap = new HashMap<Integer, QAElem>();
        mCallQAThread = new CallQAThread();
        updateQAConfig();
        updateQARes2ReqConfig();
        mCallQAThread.startCallQAThread();
    }


    /**
     * Shared by reference with every QAElem created for its request, so addQAConfig's in-place
     * updates after a network change also alter the timing of elements already pending.
     */
    class QAConfig {
        public QAConfig(int req, int res, int[] timeout, int retryTimes) {
            this.mReqUri = req;
            this.mResUri = res;
            this.mTimeoutVec = timeout;
            this.mMaxRetryTimes = retryTimes;
        }
        //超时检查参数，每次重试对应的检查次数
        int[] mTimeoutVec;
        //uri
        int mReqUri;
        int mResUri;
        //最大重试次数
        int mMaxRetryTimes;
    }

    /**
     * Per-request progress: mCheckTimes counts ticks in the current window, mRetryTimes indexes
     * mTimeoutVec and counts resends, and mAckCheckTimes counts resends not yet acknowledged for
     * request 6088.
     */
    class QAElem {
        //当前超时次数
        int mCheckTimes;
        //当前重试次数
        int mRetryTimes;
        //P0B重试才用到
        int mAckCheckTimes;
        QAConfig mQaConfig;
    }

    /**
     * Only subtype stored by addToQAList, which is why onCheckQaMap can cast every element to it
     * to resend mPackData.
     */
    class QAByteBufferElem extends QAElem {
        ByteBuffer mPackData;

    }

    /**
     * Unrecognised values leave the previous type in place; for example, refreshNetworkType(5, 3)
     * keeps the local type and sets the peer to 3. Configs are then rebuilt but mQaRes2ReqConfig
     * is not, which holds because addQAConfig never changes a stored response URI.
     */
    void refreshNetworkType(int local, int peer) {
        Log.i(TAG, "refreshNetworkType localNet:" + local + " remoteNet:" + peer);
        //只更新可识别的网络类型
        if (local == 2 || local == 3 || local == 1) {
            mLocalNetworkType = local;
        }
        if (peer == 2 || peer == 3 || peer == 1) {
            mPeerNetworkType = peer;
        }
        updateQAConfig();
    }

    /**
     * Builds 25 windows, ten of 6 checks, ten of 10 and five of 16, for 240 checks or about 120 s
     * in total; the retry limit of 24 is the last index, so every window is used before failure.
     */
    void initPStartCallQAConfig() {
        int pstartWaitcallConfirmSize = 25;
        int pstartWaitCallConFirmTimeoutVec[] = new int[pstartWaitcallConfirmSize];
        int start_index = 0;
        int end_index = 10;
        for (int i = start_index; i <end_index; i++) {
            pstartWaitCallConFirmTimeoutVec[i] = 6;
        }
        start_index = end_index;
        end_index = 20;
        for (int i = start_index; i < end_index; i++) {
            pstartWaitCallConFirmTimeoutVec[i] = 10;
        }
        start_index = end_index;
        end_index = pstartWaitcallConfirmSize;
        for (int i = start_index; i < end_index; i++) {
            pstartWaitCallConFirmTimeoutVec[i] = 16;
        }
        addQAConfig(6088, 7112, pstartWaitCallConFirmTimeoutVec, pstartWaitcallConfirmSize - 1);

    }


    /**
     * Inverse lookup used when a response arrives without its request URI (reqUri 0); if two
     * configs shared a response URI, the later one iterated would win.
     */
    void updateQARes2ReqConfig() {
        Set<Integer> keyOfMap = mQAConfigMap.keySet();
        for (Integer key : keyOfMap) {
            int reqUri = mQAConfigMap.get(key).mReqUri;
            int resUri = mQAConfigMap.get(key).mResUri;
            mQaRes2ReqConfig.put(resUri, reqUri);
        }
    }

    /**
     * Default 2 until refreshNetworkType reports otherwise; refreshNetworkType stores only 1, 2 or
     * 3.
     */
    private int mLocalNetworkType = 2;
    private int mPeerNetworkType = 2;

    //网络类型变化后需要重新设置一次
    void updateQAConfig() {
        if (mLocalNetworkType == 1) {
            addQAConfig(4552, 4808, KTimeoutValue_16s, KMaxRetry_3_Times);
            addQAConfig(5064, 1224, KTimeoutValue_16s, KMaxRetry_3_Times);
            addQAConfig(5576, 5832, KTimeoutValue_16s, KMaxRetry_3_Times);
        } else if (mLocalNetworkType == 3) {
            addQAConfig(4552, 4808, KTimeoutValue_20s, KMaxRetry_3_Times);
            addQAConfig(5064, 1224, KTimeoutValue_20s, KMaxRetry_3_Times);
            addQAConfig(5576, 5832, KTimeoutValue_20s, KMaxRetry_3_Times);
        } else {
            addQAConfig(4552, 4808, KTimeoutValue_25s, KMaxRetry_3_Times);
            addQAConfig(5064, 1224, KTimeoutValue_25s, KMaxRetry_3_Times);
            addQAConfig(5576, 5832, KTimeoutValue_25s, KMaxRetry_3_Times);
        }
        initPStartCallQAConfig();

        if (mLocalNetworkType == 2 || mPeerNetworkType == 2) {
            addQAConfig(7112, 8648, KTimeoutValue_25s, KMaxRetry_3_Times);
            addQAConfig(8648, 8904, KTimeoutValue_25s, KMaxRetry_3_Times);
            addQAConfig(6600, 7368, KTimeoutValue_25s, KMaxRetry_3_Times);
            addQAConfig(6344, 9160, KTimeoutValue_25s, KMaxRetry_3_Times);
            addQAConfig(8136, 8392, KTimeoutValue_25s, KMaxRetry_3_Times);
        } else if (mLocalNetworkType == 3 || mPeerNetworkType == 3) {
            addQAConfig(7112, 8648, KTimeoutValue_20s, KMaxRetry_3_Times);
            addQAConfig(8648, 8904, KTimeoutValue_20s, KMaxRetry_3_Times);
            addQAConfig(6600, 7368, KTimeoutValue_20s, KMaxRetry_3_Times);
            addQAConfig(6344, 9160, KTimeoutValue_20s, KMaxRetry_3_Times);
            addQAConfig(8136, 8392, KTimeoutValue_20s, KMaxRetry_3_Times);

        } else if (mLocalNetworkType == 1 && mPeerNetworkType == 1) {
            addQAConfig(7112, 8648, KTimeoutValue_16s, KMaxRetry_3_Times);
            addQAConfig(8648, 8904, KTimeoutValue_16s, KMaxRetry_3_Times);
            addQAConfig(6600, 7368, KTimeoutValue_16s, KMaxRetry_3_Times);
            addQAConfig(6344, 9160, KTimeoutValue_16s, KMaxRetry_3_Times);
            addQAConfig(8136, 8392, KTimeoutValue_16s, KMaxRetry_3_Times);
        } else {
            addQAConfig(7112, 8648, KTimeoutValue_25s, KMaxRetry_3_Times);
            addQAConfig(8648, 8904, KTimeoutValue_25s, KMaxRetry_3_Times);
            addQAConfig(6600, 7368, KTimeoutValue_25s, KMaxRetry_3_Times);
            addQAConfig(6344, 9160, KTimeoutValue_25s, KMaxRetry_3_Times);
            addQAConfig(8136, 8392, KTimeoutValue_25s, KMaxRetry_3_Times);
        }
        addQAConfig(FAKE_RING_WAIT_URI, FAKE_RING_WAIT_RES_URI, KTimeoutValue_120s, KMaxRetry_0_Times);
    }

    /**
     * Ignored when the request has no config or is already pending, so a second send of the same
     * request does not restart its timer.
     */
    void addToQAList(int reqUri, ByteBuffer packetData) {
        Log.i(TAG, "addToQAList reqUri:" + reqUri);
        synchronized (mQAElemMap) {
            QAConfig qaConfig = checkAddValid(reqUri);
            if (qaConfig == null) {
                Log.i(TAG, "addToQAList fail:qaConfig == null");
            } else {
                Log.v(TAG, "addToQAList reqUri:" + reqUri);
                QAByteBufferElem elem = new QAByteBufferElem();
                elem.mPackData = packetData;
                // Starting at -1 makes the first window one tick longer: with {6, ...} the first
                // resend comes on the 7th check.
                elem.mCheckTimes = -1; // 需要去掉起始检测的情况
                elem.mRetryTimes = 0;
                elem.mAckCheckTimes = 0;
                elem.mQaConfig = qaConfig;
                mQAElemMap.put(reqUri, elem);
                // Restarts checking after release has ended the previous thread.
                if (mCallQAThread == null) {
                    mCallQAThread = new CallQAThread();
                    mCallQAThread.startCallQAThread();
                }
            }
        }
    }


    /**
     * A reqUri of 0 means unknown, so the request is found through the response URI; removal uses
     * the config's request URI, which is the map key.
     */
    void removeDataFromQAList(int resUri, int reqUri) {
        Log.i(TAG, "removeDataFromQAList resUri:" + resUri + " reqUri:" + reqUri);
        synchronized (mQAElemMap) {
            if ((mQAElemMap != null) && (!mQAElemMap.isEmpty())) {
                QAElem cachedElem = checkRemoveValid(resUri, reqUri);
                if (cachedElem != null) {
                    mQAElemMap.remove(cachedElem.mQaConfig.mReqUri);
                } else {
                    Log.e(TAG, "removeStringDataFromQAList not find:cachedElem == null");
                }
            }
        }
    }

    /**
     * Clears the ack counter so the 6088 ack timeout in onCheckQaMap counts resends afresh; retry
     * state is left as is.
     */
    void resetAckCheckTimesFromQAList(int reqUri) {
        Log.i(TAG, "resetAckCheckTimesFromQAList reqUri:" + reqUri);
        synchronized (mQAElemMap) {
            if ((mQAElemMap != null) && (!mQAElemMap.isEmpty())) {
                QAElem cachedElem = checkResetValid(reqUri);
                if (cachedElem != null) {
                    cachedElem.mAckCheckTimes = 0;
                } else {
                    Log.e(TAG, "resetAckCheckTimesFromQAList not find:cachedElem == null");
                }
            }
        }
    }


    QAElem checkRemoveValid(int resUri, int reqUri) {
        if (reqUri == 0) {
            if (mQaRes2ReqConfig.containsKey(resUri)) {
                reqUri = mQaRes2ReqConfig.get(resUri);
            } else {
                Log.i(TAG, "checkRemoveValid mQaRes2ReqConfig not find for res uri =" + resUri);
                return null;
            }
        }
        QAElem ret = mQAElemMap.get(reqUri);
        if (ret == null) {
            Log.i(TAG, "checkRemoveValid mQAElemMap not findfor res uri =" + resUri);
        }
        return ret;
    }

    QAElem checkResetValid(int reqUri) {
        QAElem ret = mQAElemMap.get(reqUri);
        if (ret == null) {
            Log.i(TAG, "checkResetValid mQAElemMap not findfor req uri =" + reqUri);
        }
        return ret;
    }

    /**
     * Returns null both for unconfigured requests and for ones already being tracked, so the
     * caller treats either case as nothing to add.
     */
    QAConfig checkAddValid(int reqUri) {
        QAConfig ret = mQAConfigMap.get(reqUri);
        if (ret == null) {
            Log.i(TAG, "checkAddValid mQAConfigMap no contains reqUri:" + reqUri);
        } else {
            if (mQAElemMap.containsKey(reqUri)) {
                Log.i(TAG, "checkAddValid mQAElemMap contains reqUri:" + reqUri);
                ret = null; // 已经有这个消息在检测了，就不要重入了
            }
        }

        return ret;
    }


    /**
     * Existing entries are updated in place and keep their response URI; only new request URIs
     * create entries.
     */
    void addQAConfig(int reqUri, int resUri, int[] timeoutVec, int maxRetryTimes) {
        QAConfig qaConfig = mQAConfigMap.get(reqUri);
        if (qaConfig != null) {
            qaConfig.mTimeoutVec = timeoutVec;
            qaConfig.mMaxRetryTimes = maxRetryTimes;
        } else {
            qaConfig = new QAConfig(reqUri, resUri, timeoutVec, maxRetryTimes);
            mQAConfigMap.put(reqUri, qaConfig);
        }
    }

    void clear() {
        if (mQAElemMap != null) {
            synchronized (mQAElemMap) {
                mQAElemMap.clear();
            }
        }
    }


    /**
     * Runs on the QA thread under the map lock, so adds and removals from other threads wait for a
     * full pass.
     */
    void onCheckQaMap() {
        synchronized (mQAElemMap) {
            if (mQAElemMap == null || mQAElemMap.size() <= 0) {
                return;
            }
            QAElem errHappenedElem = null;
            Set<Integer> keyOfMap = mQAElemMap.keySet();
            for (Integer key : keyOfMap) {
                QAElem elem = mQAElemMap.get(key);
                QAConfig config = elem.mQaConfig;
                elem.mCheckTimes++;
                //超时次数是当前重试次数对应的次数
                if (elem.mCheckTimes >= config.mTimeoutVec[elem.mRetryTimes]) {
                    //超过最大重试次数
                    if (elem.mRetryTimes == config.mMaxRetryTimes) {
                        // Handled after the loop because timeoutErrorHandler removes from the map,
                        // and removing during keySet iteration would throw
                        // ConcurrentModificationException. Only the first exhausted element per
                        // pass is handled; others wait for later passes.
                        errHappenedElem = elem; //需要退出检测map循环，放到循环外去处理
                        break;
                    } else {
                        //满足重试条件，重试
                        elem.mRetryTimes++;
                        elem.mCheckTimes = 0;
                        if (config.mReqUri == 6088) {
                            // Counts unacknowledged resends for 6088; resetAckCheckTimesFromQAList
                            // sets it back to zero.
                            elem.mAckCheckTimes++;
                        }
                        Log.v(TAG, "onCheckQaMap msg resend req uri:" + elem.mQaConfig.mReqUri + " res uri:" + elem.mQaConfig.mResUri + " retry times:" + elem.mRetryTimes + " ack times:" + elem.mAckCheckTimes);

                        QAByteBufferElem byteBufferElem = (QAByteBufferElem)elem;
                        mCallSession.mVCMgr.dispatchToLinkd(byteBufferElem.mPackData);
                    }
                } else { //P0B还没超过超时重试的阈值
                    // After three resends without a reset, the next non-expiring check reports an
                    // ack timeout and zeroes the counter, so it fires again only after three more
                    // resends.
                    if (config.mReqUri == 6088) {
                        if (elem.mAckCheckTimes >= 3) { //连续重发3次仍未收到确认
                            timeoutAckHandler(elem);
                        }
                    }
                }
            }
            //处理超过最大重试次数后的逻辑
            if (errHappenedElem != null) {
                timeoutErrorHandler(errHappenedElem);
            }

            // Stops the thread once nothing is pending; addToQAList starts a new one.
            if (mQAElemMap != null && mQAElemMap.isEmpty()) {
                release();
            }
        }
    }

    /**
     * Drops every pending element, not just this one, before telling the session which request
     * timed out.
     */
    void stopCall(QAElem elem) {
        Log.v(TAG, "timeoutErrorHandler stopCall");
        clear();
        mCallSession.onCallMsgTimeOut(elem.mQaConfig.mReqUri);
    }

    /**
     * Leaves the element in the map; only the ack counter restarts.
     */
    void timeoutAckHandler(QAElem elem) {
        Log.v(TAG, "timeoutAckHandler msg timeout req uri:" + elem.mQaConfig.mReqUri + " res uri:" + elem.mQaConfig.mResUri + " retry times:" + elem.mRetryTimes + " ack times:" + elem.mAckCheckTimes);
        int reqUri = elem.mQaConfig.mReqUri;
        elem.mAckCheckTimes = 0;
        switch (reqUri) {
            case 6088: {
                if (mCallSession != null)
                    mCallSession.onCallMsgAckTimeout(reqUri);
                break;
            }
            default:
                break;
        }

    }

    //超时处理
    void timeoutErrorHandler(QAElem elem) {
        Log.v(TAG, "timeoutErrorHandler msg timeout req uri:" + elem.mQaConfig.mReqUri + " res uri:" + elem.mQaConfig.mResUri + " retry times:" + elem.mRetryTimes);
        int reqUri = elem.mQaConfig.mReqUri;
        switch (reqUri) {
            case FAKE_RING_WAIT_URI:
            case 4552:
            case 5064:
            case 6088:
            case 7112: {
                mQAElemMap.remove(reqUri);
                if (mCallSession != null) {
                    mCallSession.onCallMsgTimeOut(reqUri);

                }
                break;
            }

            case 6344: {

                stopCall(elem);
                // Ends the QA thread as well; release clears the map again, which has no effect
                // after stopCall.
                release();
                break;
            }

            case 5576:
            case 6600:
            case 8136:
            case 8648: {
                mQAElemMap.remove(reqUri);
                break;
            }

            default:
                mQAElemMap.remove(reqUri);
                break;
        }
    }

    /**
     * Loops while mRunning is true, waiting up to 500 ms on mEvent and then checking the map.
     */
    class CallQAThread extends Thread {
        boolean mRunning = false;

        public void run() {
            while (mRunning) {
                synchronized (mEvent) {
                    try {
                        mEvent.wait(KQACheckTimeInterval);
                    } catch (InterruptedException e) {
                        // An interrupt from stopCallQAThread lands here, and one more check pass
                        // still runs before the loop condition sees mRunning false.
                        e.printStackTrace();
                    }
                }
                onCheckQaMap();
            }
        }

        public void startCallQAThread() {
            if (!mRunning) {
                mRunning = true;
                start();
            }
        }

        public void stopCallQAThread() {
            mRunning = false;
            try {
                interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops and forgets the thread so a later add starts a new one; does nothing if already
     * released.
     */
    public void release() {
        if (mCallQAThread != null) {
            mCallQAThread.stopCallQAThread();
            mCallQAThread = null;
            clear();
        }
    }

    /**
     * Maps a timed-out request to an end reason. isLocal picks the local or remote set, and -1
     * means no mapping, as for 4552 in the remote set. The remote set matches
     * FAKE_RING_WAIT_RES_URI where the local set matches FAKE_RING_WAIT_URI.
     */
    public int getCallEndReasonByTimer(int reqUri, boolean isLocal) {
        int reason = -1;
        if (isLocal) {
        switch (reqUri) {
            case FAKE_RING_WAIT_URI:
                reason = CallEndReason.CALLEND_REASON_LOCAL_NO_PSTARTCALLRES;
                break;
            case 4552:
                reason = CallEndReason.CALLEND_REASON_LOCAL_REQUEST_CHANNEL_FAIL;
                break;
            case 5064:
                reason = CallEndReason.CALLEND_REASON_LOCAL_JOIN_CHANNEL_FAIL;
                break;
            case 6088:
                reason = CallEndReason.CALLEND_REASON_LOCAL_NO_PALTERING;
                break;
            case 7112:
                reason = CallEndReason.CALLEND_REASON_LOCAL_NO_PSTARTCALLCONFIRM;
                break;
        }
        } else {
            switch (reqUri) {
                case FAKE_RING_WAIT_RES_URI:
                    reason = CallEndReason.CALLEND_REASON_REMOTE_NO_PSTARTCALLRES;
                    break;
                case 5064:
                    reason = CallEndReason.CALLEND_REASON_REMOTE_JOIN_CHANNEL_FAIL;
                    break;
                case 6088:
                    reason = CallEndReason.CALLEND_REASON_REMOTE_NO_PALTERING;
                    break;
                case 7112:
                    reason = CallEndReason.CALLEND_REASON_REMOTE_NO_PSTARTCALLCONFIRM;
                    break;
            }
        }
        return reason;
    }
}
