/*
 * Passes incoming direct messages to the 1v1 listener in sequence order for each sender.
 * queueMessage compares a message's seq_1v1 with the last value delivered for that uid, kept in
 * mSeqMap. It delivers the message at once when it comes next and drops it when it is older.
 * Otherwise it parks the message in that uid's sorted Vector in mCacheMap, then delivers any
 * parked messages that now follow on and asks MsgManager to fetch offline messages for the
 * remaining gap. flush hands every parked message to the listener and clears all state for every
 * uid.
 */
package com.yy.sdk.module.msg;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.yy.sdk.YYMobileSDK;
import com.yy.sdk.config.YYConfig;
import com.yy.sdk.module.msg.datatypes.YYMessage;
import com.yy.sdk.util.Log;

import java.util.Vector;

public class One2OneMsgCache {

	private static final String TAG = One2OneMsgCache.class.getSimpleName();
	/**
	 * All three maps are keyed by sender uid; SparseIntArray.get returns 0 for a missing key, and
	 * queueMessage reads 0 as no sequence seen yet.
	 */
	private SparseArray<Vector<YYMessage>> mCacheMap = new SparseArray<Vector<YYMessage>>();
	private SparseIntArray mSeqMap = new SparseIntArray();
	private SparseIntArray mBaseSeqMap = new SparseIntArray();

	private MsgManager mMsgManager;
	private MsgManager.On1v1MessageListener m1v1Listener;

	public One2OneMsgCache(Context context, YYConfig config, MsgManager msgMgr, MsgManager.On1v1MessageListener listener) {
		mMsgManager = msgMgr;
		m1v1Listener = listener;
	}

	/**
	 * Delivers parked messages in each uid's stored order, gaps included, and then resets, so the
	 * next message from any uid starts fresh; with a null listener the caches are cleared and
	 * nothing is delivered.
	 */
	public void flush() {
		Log.info(TAG, this, "flush");
		if (m1v1Listener != null) {
			for (int i = 0; i < mCacheMap.size(); i++) {
				Vector<YYMessage> oneToOneList = mCacheMap.valueAt(i);
				for (YYMessage msg : oneToOneList) {
					m1v1Listener.on1v1MessageEvent(msg, msg.reason);
				}
				oneToOneList.clear();
			}
		}

		mCacheMap.clear();
		mBaseSeqMap.clear();
		mSeqMap.clear();
	}

	/**
	 * Stable insert by seq_1v1, so equal seq_1v1 values keep their arrival order. For example, inserting seq 5
	 * into [3,7] gives [3,5,7]. This orders by seq_1v1, the same field delivery checks.
	 */
	private void addAndSort(Vector<YYMessage> cache, YYMessage msg) {
		int Size = cache.size();
		int insertPos = 0;
		int i;
		for (i = 0; i < Size; ++i) {
			YYMessage msgTmp = cache.get(i);
			if (msgTmp.seq_1v1 > msg.seq_1v1) {
				insertPos = i;
				break;
			}
		}
		if (i == Size)
			insertPos = Size;
		cache.add(insertPos, msg);
	}

	public void queueMessage(YYMessage msg) {
		Log.verbose(TAG, this, "queue message, uid = " + (msg.uid & 0xFFFFFFFFL)
				+ ", seq = " + (msg.seq_1v1 & 0xFFFFFFFFL));
		if (m1v1Listener == null) {
			Log.error("One2OneMsgCache", this, "m1v1Listener = null");
			return;
		}

		Vector<YYMessage> queue = mCacheMap.get(msg.uid);
		int lastSequence = mSeqMap.get(msg.uid);
		int lastBaseSeq = mBaseSeqMap.get(msg.uid);

		// A MSG_DONE_OFFLINE message from a uid with no cache skips sequencing and leaves mSeqMap
		// unchanged.
		if (queue == null && msg.reason == YYMobileSDK.MSG_FAILED_REASON.MSG_DONE_OFFLINE.longValue()) {
            Log.verbose(TAG, this, "MSG_DONE_OFFLINE");
            m1v1Listener.on1v1MessageEvent(msg, msg.reason);
		} else {
            Log.verbose(TAG, this, "queue message, uid = " + (msg.uid & 0xFFFFFFFFL)
                        + ", seq = " + (msg.seq_1v1 & 0xFFFFFFFFL)
                        + ", lastSequence = " + (lastSequence & 0xFFFFFFFFL));

            // A message whose seq equals its base, or a uid with no recorded last or base seq,
            // first releases everything parked for that uid in stored order and then records the
            // new base.
            if (msg.seq_1v1 == msg.baseseq_1v1 || lastSequence == 0 || lastBaseSeq == 0) { // sequence init value, handle messages on line
                Log.info(TAG, this, "[SEQUENCE_INIT_VALUE]. baseseq:" + (msg.baseseq_1v1 & 0xFFFFFFFFL) + ", lastBaseSeq:" + (lastBaseSeq & 0xFFFFFFFFL) + ", lastSequence:" + (lastSequence & 0xFFFFFFFFL));
                if (queue != null) {
                    for (YYMessage curMsg : queue) {
                        m1v1Listener.on1v1MessageEvent(curMsg, curMsg.reason);
                        Log.verbose(TAG, this, "[SEQUENCE_INIT_VALUE], flush, uid = " + (curMsg.uid & 0xFFFFFFFFL) + ", seq_1v1 = " + (curMsg.seq_1v1 & 0xFFFFFFFFL));
                    }
                    queue.clear();
                }

                int newMsgSeq = msg.baseseq_1v1;
                mBaseSeqMap.put(msg.uid, msg.baseseq_1v1);
            }

            // Example: with last 7, seq 8 is delivered, seq 7 or lower is dropped, and seq 10 is
            // parked; the first message from a uid and any message whose seq equals its base are
            // always delivered.
            if (msg.seq_1v1 == lastSequence + 1 || lastSequence == 0 || msg.seq_1v1 == msg.baseseq_1v1) { // in order
                lastSequence = msg.seq_1v1;
                Log.verbose(TAG, this, "handle, uid = " + (msg.uid & 0xFFFFFFFFL) + ", seq_1v1 = " + (msg.seq_1v1 & 0xFFFFFFFFL));
                m1v1Listener.on1v1MessageEvent(msg, msg.reason);
            } else if (msg.seq_1v1 <= lastSequence) {
                Log.error(TAG, this, "[invalid message][uid:]" + (msg.uid & 0xFFFFFFFFL) + ", seq:" + (msg.seq_1v1 & 0xFFFFFFFFL) + ", last:" + (lastSequence & 0xFFFFFFFFL));
                return;
            } else {
                if (queue == null) {
                    Log.verbose(TAG, this, "create cache for uid = " + (msg.uid & 0xFFFFFFFFL) + ", seq = " + (msg.seq_1v1 & 0xFFFFFFFFL));
                    queue = new Vector<YYMessage>();
                    mCacheMap.put(msg.uid, queue);
                }

                Log.verbose(TAG, this, "[cache for] uid = " + (msg.uid & 0xFFFFFFFFL) + ", seq = " + (msg.seq_1v1 & 0xFFFFFFFFL));
                addAndSort(queue, msg);
            }

            // handle cache
            if (queue != null) {
                // Example: with last 8 and cache [9,10,12], messages 9 and 10 are delivered, last
                // becomes 10, and 12 stays parked.
                while (queue.size() > 0) {
                    YYMessage curMsg = queue.get(0);
                    if (curMsg.seq_1v1 == lastSequence + 1) {
                        Log.verbose(TAG, this, "[handle cache] uid = " + (curMsg.uid & 0xFFFFFFFFL) + ", seq = " + (curMsg.seq_1v1 & 0xFFFFFFFFL));
                        m1v1Listener.on1v1MessageEvent(curMsg, curMsg.reason);
                        lastSequence = curMsg.seq_1v1;
                        queue.remove(0);
                    } else {
                        break;
                    }
                }
            }

            // Every call that leaves a gap calls fetchOffline again.
            if (queue != null && queue.size() > 0) { // notify fetchOfflie messages
                mMsgManager.fetchOffline();
            }
            Log.info(TAG, this, "[update sequence] uid = " + (msg.uid & 0xFFFFFFFFL) + ", seq = "+ (lastSequence & 0xFFFFFFFFL));
            // A dropped message returns before this line, so mSeqMap keeps the earlier value for
            // that uid.
            mSeqMap.put(msg.uid, lastSequence);
		}
	}
}
