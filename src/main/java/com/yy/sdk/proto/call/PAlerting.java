/*
 * Call message of seven ints and one byte, 29 bytes in all, written and read in a fixed field
 * order.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PAlerting implements Marshallable {
    /**
     * Seven 4-byte ints plus one byte: 7 × 4 + 1 = 29.
     */
    static final int SIZE = 29;
    public static final int mUri = 7112;
    public int mDSrcId;
    public byte mNet;
    public int mPlatform;
    public int mSSrcId;
    public int mSid;
    public int mSrcUid;
    public int mUVersion;
    public int mVersion;

    public int size() {
        return SIZE;
    }

    public ByteBuffer marshall(ByteBuffer bb) {
        bb.putInt(this.mSrcUid);
        bb.putInt(this.mSid);
        bb.putInt(this.mSSrcId);
        bb.putInt(this.mDSrcId);
        bb.putInt(this.mVersion);
        bb.putInt(this.mPlatform);
        bb.putInt(this.mUVersion);
        bb.put(this.mNet);
        return bb;
    }

    public void unmarshall(ByteBuffer bb) throws InvalidProtocolData {
        try {
            this.mSrcUid = bb.getInt();
            this.mSid = bb.getInt();
            this.mSSrcId = bb.getInt();
            this.mDSrcId = bb.getInt();
            this.mVersion = bb.getInt();
            this.mPlatform = bb.getInt();
            // mUVersion and mNet are optional on read. If the buffer ends after mPlatform, they
            // keep their current values. If 1 to 3 bytes are left over, getInt underflows and
            // raises InvalidProtocolData.
            if (bb.hasRemaining()) {
                this.mUVersion = bb.getInt();
            }
            if (bb.hasRemaining()) {
                this.mNet = bb.get();
            }
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new InvalidProtocolData(e);
        }
    }
}
