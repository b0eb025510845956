/*
 * Fixed-length request of five ints and one short, identified by mUri 5576. marshall and
 * unmarshall use the same field order, and size() returns the constant 22 that this layout
 * occupies.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PReGetMediaServer implements Marshallable {
    public static final int mUri = 5576;
    /**
     * 22 is five 4-byte ints (mReqId, mSrcId, mUid, mIp, mSid) plus the 2-byte mFlag.
     */
    static int SIZE = 22;

    public int mReqId;
    public int mSrcId;
    public int mUid;
    public int mIp;
    public int mSid;
    public short mFlag;
    
    @Override
    public int size() {
        return SIZE;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(mReqId);
        out.putInt(mSrcId);
        out.putInt(mUid);
        out.putInt(mIp);
        out.putInt(mSid);
        out.putShort(mFlag);

        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            mReqId = in.getInt (); 
            mSrcId = in.getInt ();
            mUid = in.getInt ();
            mIp = in.getInt ();
            mSid = in.getInt ();
            mFlag = in.getShort();
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new InvalidProtocolData(e);
        }
    }

}
