/*
 * Confirmation for a started call, identified by mUri 8648, made of three ints (mSrcUid, mSid and
 * mDSrcId) that are written and read in that order. size() returns SIZE, the 12 bytes of those
 * ints.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PStartCallConfirm implements Marshallable {

    static final int SIZE = 12;
    public static final int mUri = 8648;

    public int mSrcUid, mSid, mDSrcId;
    public int mSize = 12;

    public int size() {
        return SIZE;
    }

    public ByteBuffer marshall(ByteBuffer bb) {
        bb.putInt(mSrcUid);
        bb.putInt(mSid);
        bb.putInt(mDSrcId);

        return bb;
    }

    public void unmarshall(ByteBuffer bb) throws InvalidProtocolData {
        try {
            mSrcUid = bb.getInt();
            mSid = bb.getInt();
            mDSrcId = bb.getInt();
        } catch (BufferUnderflowException e) {
            // A short buffer prints its stack trace and is rethrown as InvalidProtocolData.
            e.printStackTrace();
            throw new InvalidProtocolData(e);
        }
    }

}
