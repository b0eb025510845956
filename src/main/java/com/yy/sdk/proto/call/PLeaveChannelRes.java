/*
 * Read-only reply to leaving a channel: a short result code, then request id, source id, uid and
 * session id as ints. size and marshall throw UnsupportedOperationException.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PLeaveChannelRes implements Marshallable {
    public static final int mUri = 1736;
    public int mReqid;
    public short mResCode;
    public int mSid;
    public int mSrcId;
    public int mUid;

    public String toString() {
        String result = "";
        // Each value is widened to long and masked with 4294967295L so it prints unsigned, e.g. an
        // mUid of -2 prints as 4294967294.
        return ((((result + "mResCode:" + (((long) this.mResCode) & 4294967295L)) + " mReqId:" + (((long) this.mReqid) & 4294967295L)) + " mSrcId:" + (((long) this.mSrcId) & 4294967295L)) + " mUid:" + (((long) this.mUid) & 4294967295L)) + " mSid:" + (((long) this.mSid) & 4294967295L);
    }

    public int size() {
        throw new UnsupportedOperationException();
    }

    public ByteBuffer marshall(ByteBuffer bb) {
        throw new UnsupportedOperationException();
    }

    /**
     * Reads 18 bytes, 2 for the result code and 4 for each of the four ints; a shorter buffer
     * raises InvalidProtocolData.
     */
    public void unmarshall(ByteBuffer bb) throws InvalidProtocolData {
        try {
            this.mResCode = bb.getShort();
            this.mReqid = bb.getInt();
            this.mSrcId = bb.getInt();
            this.mUid = bb.getInt();
            this.mSid = bb.getInt();
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }
}
