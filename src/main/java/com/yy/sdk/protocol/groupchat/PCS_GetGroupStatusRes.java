/*
 * Encodes and decodes a group status reply in the order gid, sid, status, seqId, 20 bytes when
 * written. Decoding also accepts a 16-byte form without the trailing seqId.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * 获取群状态
 */
public class PCS_GetGroupStatusRes implements Marshallable {

	/**
	 * 20 bytes: 8 gid, 4 sid, 4 status and 4 seqId.
	 */
	private static final int FixLength = 20;

	/**
	 * 群id
	 */
	public long gid;

	/**
	 * sid
	 */
	public int sid;

	/**
	 * 状态
	 */
	public int status;

	/**
	 * 请求序列号
	 */
	public int seqId;

	public PCS_GetGroupStatusRes() {
	}

	public int size() {
		return FixLength;
	}

	public ByteBuffer marshall(ByteBuffer out) {
		out.putLong(gid);
		out.putInt(sid);
		out.putInt(status);
		out.putInt(seqId);
		return out;
	}

	public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
		try {
			gid = in.getLong();
			sid = in.getInt();
			status = in.getInt();
			// seqId is read only when bytes remain. A 16-byte payload leaves it unchanged; a
			// partial int underflows into InvalidProtocolData.
			if(in.remaining() > 0){
				seqId = in.getInt();
			}
		} catch (BufferUnderflowException e) {
			throw new InvalidProtocolData(e);
		}
	}

}
