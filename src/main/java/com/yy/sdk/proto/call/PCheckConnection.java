/*
 * Connection check message of three ints: source uid, session id and destination source id,
 * written and read in that order; a short buffer on read raises InvalidProtocolData.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCheckConnection implements Marshallable {
    public static final int SIZE = 20;
    public static final int mUri = 9416;
    public int mDSrcId;
    public int mSid;
    public int mSrcUid;

    public int size() {
        return SIZE;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.mSrcUid);
        out.putInt(this.mSid);
        out.putInt(this.mDSrcId);
        return out;
    }

    /**
     * Fields are read in the same order marshall writes them, so changing one means changing both.
     */
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.mSrcUid = in.getInt();
            this.mSid = in.getInt();
            this.mDSrcId = in.getInt();
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new InvalidProtocolData(e);
        }
    }
}
