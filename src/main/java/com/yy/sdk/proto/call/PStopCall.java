/*
 * Call-stop message, identified by mUri 6344, with a fixed 16-byte layout: mSrcUid and mSid as
 * ints, mErrorReason and mErrStat as shorts, then mDSrcId as an int. marshall and unmarshall use
 * this order, and size() returns SIZE.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PStopCall implements Marshallable {
    public static final int mUri = 6344;

    /**
     * 16 is three 4-byte ints plus two 2-byte shorts.
     */
    static final int SIZE = 16;

    public int mSrcUid, mSid;
    public short mErrorReason, mErrStat;
    public int mDSrcId;

    public int size() {
        return SIZE;
    }

    public ByteBuffer marshall(ByteBuffer bb) {
        bb.putInt(mSrcUid);
        bb.putInt(mSid);

        bb.putShort(mErrorReason);
        bb.putShort(mErrStat);
        bb.putInt(mDSrcId);

        return bb;
    }

    public void unmarshall(ByteBuffer bb) throws InvalidProtocolData {
        try {
            mSrcUid = bb.getInt();
            mSid = bb.getInt();

            mErrorReason = bb.getShort();
            mErrStat = bb.getShort();
            mDSrcId = bb.getInt();
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

}
