/*
 * Reply to a call start, identified by mUri 6600, carrying the source uid, session id, an accept
 * flag and peer info. marshall writes two ints, one byte for mAccept, a zero short, then
 * mPeerInfo, and size() counts 9 + 2 plus mPeerInfo.size(). unmarshall reads the two ints and the
 * accept byte. Then, only while bytes remain, it reads a byte array into mOtherInfo and then
 * mPeerInfo.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PStartCallRes implements Marshallable {

    public static final int mUri = 6600;
    public int mSrcUid;

    public int mSid;
    public boolean mAccept;
    public PeerInfo mPeerInfo;

    public String mOtherInfo;

    @Override
    public int size() {
        // 9 is mSrcUid and mSid at 4 bytes each plus the accept byte; the 2 is the zero short that
        // marshall writes next.
        int ret = 9;
        ret += 2;
        ret += mPeerInfo.size();
        
        return ret;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer bb) {
        bb.putInt(mSrcUid);
        bb.putInt(mSid);
        if (mAccept) {
            bb.put((byte) 1);
        } else {
            bb.put((byte) 0);
        }
        bb.putShort((short) 0);
        bb = mPeerInfo.marshall(bb);
        return bb;
    }

    @Override
    public void unmarshall(ByteBuffer bb) throws InvalidProtocolData {
        try {
            mSrcUid = bb.getInt();
            mSid = bb.getInt();
            // mPeerInfo is created up front so it is non-null even when no peer bytes follow.
            mPeerInfo = new PeerInfo();
            byte b = bb.get();
            // Only a byte of exactly 1 means accepted; any other value, such as 2, is read as
            // false.
            if (b == 1) {
                mAccept = true;
            } else {
                mAccept = false;
            }
            byte[] infobytes;
            if (bb.remaining() > 0) {
                infobytes = IProtoHelper.unMarshallByteArray(bb);
                if (infobytes != null) {
                    mOtherInfo = new String(infobytes);
                } else {
                    mOtherInfo = null;
                }
            }
            if(bb.remaining() > 0) {
                mPeerInfo.unmarshall(bb);
            }
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        } catch (InvalidProtocolData e2) {
            throw e2;
        }
    }
}
