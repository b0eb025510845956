/*
 * Encodes and decodes a fixed 12-byte message of three ints, written and read in the same order:
 * source uid, sid, then destination id. Byte order is whatever the caller's buffer is set to.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * 
 * unsigned int src_yyuid;  //来源
 * unsigned int sid;        //给谁发(外连的ID)
 * unsigned dst_yyuid;	    //目标
 *
 */
 
public class PStopCallAck implements Marshallable {
	public static final int mUri = 9160;
	public int mSrcUid;
	public int mSid;
	public int mDSrcId;
	
	/**
	 * Three 4-byte ints; size() can return this constant because no field varies in length.
	 */
	static final int SIZE = 4 * 3; 
	public int mSize = SIZE;

	@Override
	public int size() {
		return SIZE;
	}

	@Override
	public ByteBuffer marshall(ByteBuffer out) {
		out.putInt(mSrcUid);
		out.putInt(mSid);
		out.putInt(mDSrcId);
		return out;
	}

	@Override
	public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
		try {
			mSrcUid = in.getInt();
			mSid = in.getInt();
			mDSrcId = in.getInt();
		} catch (BufferUnderflowException e) {
			throw new InvalidProtocolData(e);
		}
	}
}
