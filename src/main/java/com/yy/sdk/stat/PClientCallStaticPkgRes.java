/*
 * Decodes the reply to a statistics upload. The reply holds an operation result, the session id
 * and the sequence that StatManager matches against its pending item. A truncated buffer raises
 * InvalidProtocolData.
 */
package com.yy.sdk.stat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PClientCallStaticPkgRes implements Marshallable {
    public static final int URI = 512456;
    public short mOpRes;
    public int mSequence;
    public int mSid;

    public PClientCallStaticPkgRes() {
    }

    /**
     * Two bytes for mOpRes plus four each for mSid and mSequence.
     */
    public int size() {
        return 10;
    }

    public ByteBuffer marshall(ByteBuffer buffer) {
        throw new UnsupportedOperationException();
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.mOpRes = in.getShort();
            this.mSid = in.getInt();
            this.mSequence = in.getInt();
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new InvalidProtocolData(e);
        }
    }

    public String toString() {
        // sid and seq are masked to 32 bits so they print as unsigned values; a raw -1 shows as
        // 4294967295.
        return "Statistics res: opRes = " + this.mOpRes + ", sid = " + (((long) this.mSid) & 4294967295L) + ", seq = " + (((long) this.mSequence) & 4294967295L);
    }
}
