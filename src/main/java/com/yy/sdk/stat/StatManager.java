/*
 * Queues encoded call-statistics packets in a persisted HistoryQueue and uploads them one at a
 * time over linkd. sendStat encodes and saves a record; startStatSend then sends the queue head
 * and arms a timeout that resends it. The resends continue until onData sees a reply with a
 * matching sequence, after which statSendSuccess drops the head and posts the next send. Linkd
 * connect and disconnect start and pause this loop, and results go to an optional listener.
 * logCallStart persists the call in progress, so a call never passed to sendStat is queued as a
 * recovered record on the next construction.
 */
package com.yy.sdk.stat;

import android.content.Context;
import android.os.RemoteException;

import com.yy.sdk.config.YYConfig;
import com.yy.sdk.linkd.ILinkdConnStatListener;
import com.yy.sdk.linkd.LinkdManager;
import com.yy.sdk.outlet.SDKTimeouts;
import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.UriDataHandler;
import com.yy.sdk.util.Daemon;
import com.yy.sdk.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class StatManager extends IStatManager.Stub implements UriDataHandler {
    /**
     * Reason codes passed to IStatResultListener.onFailed: 2 when the loop is stopped, and 1 on
     * each send timeout.
     */
    public static final int STAT_LINKD_DISCONNECT = 2;
    public static final int STAT_SEND_TIMEOUT = 1;
    private static final int SEND_TIMEOUT = SDKTimeouts.IP_READ_TIMEOUT;
    private static final String TAG = "stat-manager";
    private CurrentCall mCurrentCall;
    private HistoryQueue mHistories;
    /**
     * True while the loop has a head item out; sendStat posts a new send only when this is false.
     */
    private volatile boolean mIsSending;
    private LinkdConnStatListener mLinkdConnStatLisntener;
    private LinkdManager mLinkdManager;
    private YYConfig mConfig;
    private Context mContext;
    /**
     * The queue head currently awaiting a reply; onData compares reply sequences against it.
     */
    private HistoryItem mSendItem;
    private IStatResultListener mStatResultListener;
    private Runnable mTimeoutCheck;

    private class LinkdConnStatListener implements ILinkdConnStatListener {
        private LinkdConnStatListener() {
        }

        public void onLinkdConnStat(int connStat) {
            // Only status 2 restarts sending; every other status pauses the loop.
            if (connStat == 2) {
                Log.d(StatManager.TAG, "LinkdConnStatListener, linkd connected");
                StatManager.this.startStatSend();
                return;
            }
            Log.d(StatManager.TAG, "LinkdConnStatListener, linkd disconnect + " + connStat);
            StatManager.this.stopSendAndSaveStat();
        }
    }

    public StatManager(Context ctx, LinkdManager lm, YYConfig config) {
        this.mHistories = new HistoryQueue();
        this.mSendItem = null;
        this.mLinkdConnStatLisntener = new LinkdConnStatListener();
        this.mIsSending = false;
        // On each timeout, this reports failure reason 1, re-arms the check, then resends the same
        // item. Retries therefore repeat every SEND_TIMEOUT until a matching reply arrives or
        // stopSendAndSaveStat cancels them.
        this.mTimeoutCheck = new Runnable() {
            public void run() {
                StatManager.this.notifyResult(false, 1);
                StatManager.this.startTimeoutCheck();
                StatManager.this.mLinkdManager.ensureSend(StatManager.this.mSendItem.mData, PClientCallStaticPkgRes.URI);
            }
        };
        this.mStatResultListener = null;
        this.mContext = ctx;
        this.mLinkdManager = lm;
        this.mLinkdManager.regUriHandler(PClientCallStaticPkgRes.URI, this);
        this.mLinkdManager.addConnStatListener(this.mLinkdConnStatLisntener);
        this.mCurrentCall = new CurrentCall(this.mContext);
        this.mConfig = config;
        // Loading and recovery run later on the Daemon handler. Until then, mHistories is the
        // empty queue made above; load may replace it with null, which saveStat and startStatSend
        // both handle.
        Daemon.handler().post(new Runnable() {
            public void run() {
                StatManager.this.mHistories = HistoryQueue.load(StatManager.this.mContext);
                if (StatManager.this.mHistories == null || StatManager.this.mHistories.isEmpty()) {
                    Log.d(StatManager.TAG, "loaded histories, no histories.");
                } else {
                    Log.i(StatManager.TAG, "loaded histories count=" + StatManager.this.mHistories.size());
                }
                // A record left by logCallStart that sendStat never cleared is encoded like a
                // normal stat and queued. It is sent when the send loop next reaches it.
                CallStat crashCall = StatManager.this.mCurrentCall.loadLastCall();
                if (crashCall != null) {
                    PClientCallStaticPkg pkg = new PClientCallStaticPkg();
                    pkg.convert(crashCall);
                    ByteBuffer sendData = IProtoHelper.protoToByteBuffer(PClientCallStaticPkg.URI, pkg);
                    HistoryItem historyItem = new HistoryItem();
                    historyItem.mData = sendData.array();
                    historyItem.seq = crashCall.mSequence;
                    if (StatManager.this.mHistories == null) {
                        StatManager.this.mHistories = new HistoryQueue();
                    }
                    Log.e(StatManager.TAG, "loaded a crashed call record, ts=" + crashCall.timestamp + "\n" + crashCall);
                    StatManager.this.saveStat(historyItem);
                }
                StatManager.this.mCurrentCall.clearCurCall();
            }
        });
    }

    public void logCallStart(CallStat callStat) {
        this.mCurrentCall.saveCurCall(callStat);
    }

    /**
     * The record is saved to the persisted queue before any send, so it survives a restart if no
     * reply arrives. The send itself is posted to the Daemon handler.
     */
    public synchronized void sendStat(final CallStat stat) throws RemoteException {
        PClientCallStaticPkg headerPkg = new PClientCallStaticPkg();
        headerPkg.convert(stat);
        ByteBuffer buf = IProtoHelper.protoToByteBuffer(PClientCallStaticPkg.URI, headerPkg);
        HistoryItem item = new HistoryItem();
        item.mData = buf.array();
        item.seq = stat.mSequence;
        saveStat(item);
        if (!this.mIsSending) {
            Daemon.handler().post(new Runnable() {
                public void run() {
                    StatManager.this.startStatSend();
                }
            });
        }
        // Clearing the in-progress record here keeps the constructor from later queueing this call
        // again as a crashed one.
        this.mCurrentCall.clearCurCall();
    }

    public void onData(int uri, ByteBuffer data, boolean hasHead) {
        data.order(ByteOrder.LITTLE_ENDIAN);
        if (hasHead) {
            IProtoHelper.skipHeader(data);
        }
        if (uri == PClientCallStaticPkgRes.URI) {
            PClientCallStaticPkgRes responsePkg = new PClientCallStaticPkgRes();
            try {
                responsePkg.unmarshall(data);
                Log.v(TAG, responsePkg.toString());
                synchronized (this) {
                    // A reply counts only if its sequence matches the pending item. Replies with
                    // other sequences, or arriving while nothing is pending, are ignored.
                    if (this.mSendItem != null && responsePkg.mSequence == this.mSendItem.seq) {
                        statSendSuccess();
                    }
                }
            } catch (InvalidProtocolData e) {
                e.printStackTrace();
            }
        }
    }

    private void saveStat(HistoryItem item) {
        if (this.mHistories == null) {
            this.mHistories = new HistoryQueue();
        }
        this.mHistories.push(item);
        this.mHistories.save(this.mContext);
    }

    private void startTimeoutCheck() {
        Daemon.handler().postDelayed(this.mTimeoutCheck, SEND_TIMEOUT);
    }

    private void removeTimeoutCheck() {
        Daemon.handler().removeCallbacks(this.mTimeoutCheck);
    }

    /**
     * Runs under the lock held in onData. It removes the head because startStatSend sent the head
     * without removing it, persists the shorter queue, and posts the next send to the Daemon
     * handler.
     */
    private void statSendSuccess() {
        removeTimeoutCheck();
        this.mSendItem = null;
        notifyResult(true, 0);
        this.mHistories.removeFirst();
        this.mHistories.save(this.mContext);
        Daemon.handler().post(new Runnable() {
            public void run() {
                StatManager.this.startStatSend();
            }
        });
    }

    private synchronized void startStatSend() {
        // An empty or null queue ends the loop by clearing mIsSending, so the next sendStat or
        // linkd connect restarts it.
        if (this.mHistories == null || this.mHistories.isEmpty()) {
            this.mIsSending = false;
            Log.d(TAG, "startStatSend, history queue empty");
        } else {
            Log.d(TAG, "startStatSend, begin send");
            this.mIsSending = true;
            // The head is read, not removed, so an unacknowledged item stays in the persisted
            // queue and is sent again on the next start.
            this.mSendItem = this.mHistories.getFirst();
            this.mLinkdManager.ensureSend(this.mSendItem.mData, PClientCallStaticPkgRes.URI);
            startTimeoutCheck();
        }
    }

    /**
     * Pauses without touching the queue: the pending item remains at its head and is resent when
     * startStatSend runs again.
     */
    public synchronized void stopSendAndSaveStat() {
        this.mIsSending = false;
        removeTimeoutCheck();
        notifyResult(false, 2);
    }

    public int getSeq() {
        return this.mConfig.nextSeq();
    }

    /**
     * The listener stays registered after this call and receives the results of every later send,
     * not just this one.
     */
    public synchronized void sendStatTest(CallStat stat, IStatResultListener sr) throws RemoteException {
        this.mStatResultListener = sr;
        sendStat(stat);
    }

    private synchronized void notifyResult(boolean success, int reason) {
        if (this.mStatResultListener != null) {
            try {
                if (success) {
                    this.mStatResultListener.onSuccess();
                } else {
                    this.mStatResultListener.onFailed(reason);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
