/*
 * Encodes and decodes a group status query: gid then seqId, 12 bytes when written. Decoding also
 * accepts an 8-byte form without seqId.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * 获取群状态
 */
public class PCS_GetGroupStatus implements Marshallable {

	private static final int FixLength = 12;

	/**
	 * 群id
	 */
	public long gid;

	/**
	 * 请求序列号
	 */
	public int seqId;

	public PCS_GetGroupStatus() {
	}

	public int size() {
		// 12 bytes: 8 gid and 4 seqId.
		return FixLength;
	}

	public ByteBuffer marshall(ByteBuffer out) {
		out.putLong(gid);
		out.putInt(seqId);
		return out;
	}

	public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
		try {
			gid = in.getLong();
			// The trailing seqId is optional. An 8-byte payload leaves it unchanged, while 1 to 3
			// leftover bytes underflow into InvalidProtocolData.
			if(in.remaining() > 0){
				seqId = in.getInt();
			}
		} catch (BufferUnderflowException e) {
			throw new InvalidProtocolData(e);
		}
	}

}
