/*
 * Filters repeated incoming messages in two separate ways, each guarded by its own map's monitor.
 * For each registered URI, a SeqRecorder keeps a bounded window of recently seen sequence numbers.
 * The window holds plain ints, or uid-and-seq longs for the sender-aware overload, and
 * isDuplicateMsg both checks a value and records it. Separately, each sender uid maps to the last
 * sequence number accepted for it, and addSeqByUid rejects values that fall slightly below it.
 * addDuplicateCheck must run for a URI before isDuplicateMsg can flag anything for it.
 */
package com.yy.sdk.proto;

import android.annotation.SuppressLint;

import com.yy.sdk.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Suppresses the lint hint to use SparseArray for the Integer-keyed maps below.
 */
@SuppressLint({"UseSparseArrays"})
public class DuplicateCleaner {

    // Keyed by URI. A URI with no recorder is never reported as a duplicate.
    Map<Integer, SeqRecorder> mSeqRecorder = new HashMap();
    Map<Integer, Integer> mMaxSeqByUids = new HashMap();

    // Creates the recorder if needed, or updates its limit. Shrinking the limit trims the int
    // window from the oldest end: with 120 stored entries and a new limit of 100, the first 20 are
    // removed.
    public void addDuplicateCheck(int uri, int maxLimit) {
        synchronized (mSeqRecorder) {
            SeqRecorder recorder = (SeqRecorder) mSeqRecorder.get(Integer.valueOf(uri));
            if (recorder == null) {
                recorder = new SeqRecorder();
                recorder.mMaxlimit = maxLimit;
                recorder.mUri = uri;
                mSeqRecorder.put(Integer.valueOf(recorder.mUri), recorder);
            }
            int seqCnt = recorder.mSeqVector.size();
            recorder.mMaxlimit = maxLimit;
            if (seqCnt > maxLimit) {
                // drop the oldest entries beyond the new limit
                int i = 0;
                while (i < seqCnt - maxLimit) {
                    recorder.mSeqVector.remove(0);
                    i++;
                }
            }
        }
    }

    public void removeDuplicateCheck(int uri) {
        synchronized (mSeqRecorder) {
            mSeqRecorder.remove(Integer.valueOf(uri));
        }
    }

    // Returns false, and keeps the stored value, only when seq is 1 to 9 below the stored maximum.
    // For example, with 100 stored, seq 95 gives diff 5 and is rejected. Seq 100 or 120 is
    // accepted and stored. Seq 80 gives diff 20, is accepted, and the stored value drops to 80.
    // The subtraction is plain int arithmetic and can wrap on overflow.
    public boolean addSeqByUid(int uid, int seq) {
        synchronized (mMaxSeqByUids) {
            if (mMaxSeqByUids.containsKey(Integer.valueOf(uid))) {
                int curMaxSeq = ((Integer) mMaxSeqByUids.get(Integer.valueOf(uid))).intValue();
                // Once more than 50 uids are tracked, the whole map is cleared. The value already
                // read for this uid is still used for the check, and the put below re-adds the
                // uid.
                if (mMaxSeqByUids.size() > 50) {
                    mMaxSeqByUids.clear();
                }
                int diff = curMaxSeq - seq;

                if ((diff > 0) && (Math.abs(diff) < 10)) {
                    Log.e("lorlator-call", "addSeqByUid recv uid = " + (uid & 0xFFFFFFFFL) + ", curMaxSeq = " + (curMaxSeq & 0xFFFFFFFFL) + ", seq = " + (seq & 0xFFFFFFFFL));

                    return false;
                }
            }

            mMaxSeqByUids.put(Integer.valueOf(uid), Integer.valueOf(seq));
            return true;
        }
    }

    // Returns 0 for a uid that has no entry.
    public int getMaxSeqByUid(int uid) {
        synchronized (mMaxSeqByUids) {
            int maxSeq = mMaxSeqByUids.containsKey(Integer.valueOf(uid)) ? ((Integer) mMaxSeqByUids.get(Integer.valueOf(uid))).intValue() : 0;

            return maxSeq;
        }
    }

    public void resetMaxSeqByUid(int uid) {
        synchronized (mMaxSeqByUids) {
            if (mMaxSeqByUids.containsKey(Integer.valueOf(uid)))
                mMaxSeqByUids.remove(Integer.valueOf(uid));
        }
    }

    // Works as a sliding window: a full window drops its oldest value before appending. With limit
    // 3 and [5,6,7], seq 8 leaves [6,7,8], and a later 5 is then treated as new.
    public boolean isDuplicateMsg(int uri, int seq) {
        synchronized (mSeqRecorder) {
            boolean dup;
            SeqRecorder recorder = mSeqRecorder.get(Integer.valueOf(uri));
            if (recorder == null) {
                dup = false;
            } else if (recorder.mSeqVector.contains(Integer.valueOf(seq))) {
                dup = true;
            } else {
                if (recorder.mSeqVector.size() >= recorder.mMaxlimit) {
                    recorder.mSeqVector.remove(0);
                }
                recorder.mSeqVector.add(Integer.valueOf(seq));
                dup = false;
            }
            return dup;
        }
    }

    // The boxed Integer selects Vector.remove(Object), which removes that seq value rather than an
    // index. A later message with the same seq is then accepted again.
    public void resetDuplicateMsgSeq(int uri, int seq) {
        synchronized (mSeqRecorder) {
            SeqRecorder recorder = mSeqRecorder.get(Integer.valueOf(uri));
            if (recorder != null)
                recorder.mSeqVector.remove(Integer.valueOf(seq));
        }
    }

    // Uses the recorder's separate long window, so the same seq from different senders is not
    // treated as a duplicate. The full-window rule matches the int overload.
    public boolean isDuplicateMsg(int uri, int seq, int senderUid) {
        synchronized (mSeqRecorder) {
            boolean dup;
            // The sender uid goes in the high 32 bits; seq is masked to 32 bits so a negative seq
            // does not overwrite them.
            long uidAndseq = (long) senderUid << 32 | (seq & 0xFFFFFFFFL);

            SeqRecorder recorder = mSeqRecorder.get(Integer.valueOf(uri));
            if (recorder == null) {
                dup = false;
            } else if (recorder.mLongSeqVector.contains(Long.valueOf(uidAndseq))) {
                dup = true;
            } else {
                if (recorder.mLongSeqVector.size() >= recorder.mMaxlimit) {
                    recorder.mLongSeqVector.remove(0);
                }
                recorder.mLongSeqVector.add(Long.valueOf(uidAndseq));
                dup = false;
            }
            return dup;
        }
    }

    // mMaxlimit starts at 100 but is always overwritten by addDuplicateCheck, the only code shown
    // that creates recorders.
    static class SeqRecorder {
        int mUri;
        int mMaxlimit = 100;
        Vector<Integer> mSeqVector = new Vector();
        Vector<Long> mLongSeqVector = new Vector();
    }
}
