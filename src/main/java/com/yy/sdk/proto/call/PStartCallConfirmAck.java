/*
 * Acknowledgement for a call confirmation, identified by mUri 8904, with a three-int layout of
 * mSrcUid, mSid, then mDSrcId, 12 bytes in all. marshall and unmarshall share that order. A short
 * buffer is rethrown as InvalidProtocolData after its stack trace is printed.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PStartCallConfirmAck implements Marshallable {

    static final int SIZE = 12;
    public static final int mUri = 8904;

    public int mSrcUid, mSid, mDSrcId=0;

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
            e.printStackTrace();
            throw new InvalidProtocolData(e);
        }
    }

}
