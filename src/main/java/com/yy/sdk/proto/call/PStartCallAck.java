/*
 * Acknowledgement of a call start, identified by mUri 11976, that is only decoded: size() and
 * marshall throw UnsupportedOperationException. unmarshall reads mSrcUid, mTarUid and mSid as
 * three ints and wraps a short buffer in InvalidProtocolData.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PStartCallAck implements Marshallable {

    public static final int mUri = 11976;

    public int mSrcUid;
    public int mTarUid, mSid;

    public int size() {
        throw new UnsupportedOperationException();
    }

    public ByteBuffer marshall(ByteBuffer bb) {
        throw new UnsupportedOperationException();
    }

    public void unmarshall(ByteBuffer bb) throws InvalidProtocolData {
        try {
            mSrcUid = bb.getInt();
            mTarUid = bb.getInt();
            mSid = bb.getInt();
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    /**
     * Each id prints as unsigned through the 0xFFFFFFFFL mask, so -1 shows as 4294967295.
     */
    public String toString() {
        String s1 = "srcUid(" + (mSrcUid & 0xFFFFFFFFL) + ") ";
        String s2 = "tarUid(" + (mTarUid & 0xFFFFFFFFL) + ") ";
        String s3 = "sid(" + (mSid & 0xFFFFFFFFL) + ") ";
        return s1 + s2 + s3;
    }
}
