/*
 * A send-only message of four ints, written as request id, source id, uid and sid; SIZE of 16
 * covers exactly those four 4-byte fields.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PLeaveChannel implements Marshallable {
    public static final int mUri = 1480;
    static int SIZE = 16;
    public int mReqid;
    public int mSid;
    public int mSrcId;
    public int mUid;

    public String toString() {
        String result = "PLeaveChannel[";
        return result + "mReqId:" + this.mReqid + ", mSrcId:" + this.mSrcId + ", mUid:" + this.mUid + ", mSid:" + this.mSid + "]";
    }

    public int size() {
        return SIZE;
    }

    public ByteBuffer marshall(ByteBuffer bb) {
        bb.putInt(this.mReqid);
        bb.putInt(this.mSrcId);
        bb.putInt(this.mUid);
        bb.putInt(this.mSid);
        return bb;
    }

    public void unmarshall(ByteBuffer bb) {
        // Decoding always throws, so this message is never read from a buffer.
        throw new UnsupportedOperationException();
    }
}
