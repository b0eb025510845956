/*
 * Carries a sender uid, a message id and a text payload. It is encoded as two ints, then a 16-bit
 * length, then the string's bytes in the platform default charset. unmarshall reverses this and
 * rejects a length larger than the bytes left in the buffer.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * 透明消息
 *
 */
public class PTransparentMsg implements Marshallable {
	
	public static final int mUri = 10696;
	
	/**
	 * uint32 mSrcUid; //消息发送方 
	 * uint32 mMsgId;
	 * string mTransparentMsg;
	 */
	public int mSrcUid;
	public int mMsgId;
	public String mTransparentMsg;
	
	@Override
    public String toString() {
        String out = "";
        out += "mSrcUid:" + mSrcUid;
		return out;
	}
	
	@Override
	public int size() {
		int len = 8; // mSrcUid+mMsgId
		
		len += IProtoHelper.calcMarshallSize(mTransparentMsg);
		return len;
	}
	
	@Override
	public ByteBuffer marshall(ByteBuffer bb) {
		bb.putInt(mSrcUid);
		bb.putInt(mMsgId);
		// A null or empty string is sent as length 0, so on decode it comes back as an empty
		// string, not null.
		if (mTransparentMsg != null && mTransparentMsg.length() > 0) {
            bb.putShort((short) mTransparentMsg.getBytes().length);
            bb.put(mTransparentMsg.getBytes());
        } else {
            bb.putShort((short) 0);
        }
		return bb;
	}

	@Override
	public void unmarshall(ByteBuffer bb) throws InvalidProtocolData {
		try {
			mSrcUid = bb.getInt();
			mMsgId = bb.getInt();
			// Masking makes the length unsigned: a stored 0xFFFF reads as 65535, not -1, and then
			// fails the remaining-bytes check before any array is allocated.
			int msgLen = bb.getShort() & 0xFFFF;
			if (msgLen > bb.remaining()) {
				throw new InvalidProtocolData(1);
			}
			byte[] msgBytes = new byte[msgLen];
			bb.get(msgBytes);
			mTransparentMsg = new String(msgBytes);
		} catch (BufferUnderflowException e) {
			e.printStackTrace();
			throw new InvalidProtocolData(e);
		}
	}

}
