/*
 * Produces one increasing int sequence per instance, seeded from the clock on first use.
 */
package com.yy.sdk.util;

public class SequenceGenerator{
    private int mSeq;

    public SequenceGenerator () {
        mSeq = 0;
        Log.i("SequenceGenerator", "constructor");
    }

    public synchronized int nextSeq() {
        // Returns the value before incrementing. Past Integer.MAX_VALUE the value wraps negative,
        // and the next call restarts at 1. reset makes the next call reseed from the clock.
        if (mSeq == 0) {
            mSeq = (int)System.currentTimeMillis();
            mSeq = Math.abs(mSeq);
            Log.i("SequenceGenarator", "init sequence by " + mSeq);
        } else if (mSeq < 0) {
            mSeq = 1;

            Log.i("SequenceGenarator", "reinit sequence by " + mSeq);
        }
        
        return mSeq++;
    }
    
    public synchronized void reset() {
        Log.i("SequenceGenerator", "reset");
        mSeq = 0;
    }
}
