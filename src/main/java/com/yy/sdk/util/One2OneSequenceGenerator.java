/*
 * Hands out sequence numbers per uid. The first nextSeq for a uid returns a base taken from the
 * current time cut to int, and each later call adds one. baseSeq creates or returns that same
 * base, so calling it first and then nextSeq yields the base itself.
 */
package com.yy.sdk.util;

import android.util.SparseIntArray;

public class One2OneSequenceGenerator {
    
    private static One2OneSequenceGenerator sInstance = null;
    private SparseIntArray mSeqMap;
    private SparseIntArray mBaseSeqMap;
    
    private One2OneSequenceGenerator () {
        mSeqMap = new SparseIntArray();
        mBaseSeqMap = new SparseIntArray();
        Log.i("SequenceGenerator", "constructor");
    }
    
    public static One2OneSequenceGenerator getInstance() {
        if (sInstance == null) {
            sInstance = new One2OneSequenceGenerator ();
        }
        
        return sInstance;
    }
    public synchronized int nextSeq(int uid) {
        // SparseIntArray.get gives 0 for an absent uid, so 0 means no sequence yet; a count that
        // wraps round to 0 restarts from the base. Example: a base of 1000 gives 1000, 1001, 1002.
        int nextSeq = mSeqMap.get(uid);
        if (nextSeq == 0) {
            nextSeq = getBaseSeq(uid);
            
        } else {
            nextSeq++;
        }

        mSeqMap.put(uid, nextSeq);
        return nextSeq;
    }
    public synchronized int baseSeq(int peerUid) {
        int baseSeq = getBaseSeq(peerUid);
        return baseSeq;
    }
    
    private int getBaseSeq(int uid) {
        int baseSeq = mBaseSeqMap.get(uid);
        if (baseSeq == 0) {
            baseSeq = (int)System.currentTimeMillis();
            mBaseSeqMap.put(uid, baseSeq);
        }
        return baseSeq;
    }
    public synchronized void reset() {
        Log.i("One2OneSequenceGenerator", "reset");
    }

}
