/*
 * Inbound-only kick result. unmarshall reads appId, sid, timestamp, seqId and a one-byte opRes, 17
 * bytes in all. size and marshall throw UnsupportedOperationException, so this type is only ever
 * filled from a received buffer.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCS_AppKickUserFromGroupChatRes implements Marshallable {

	public static final int URI = 0x7f083;

	// 应用ID
	public int appId;
	// SID号
	public int sid;
	// 时间戳
	public int timestamp;
	// 序列号
	public int seqId;
	// 结果
	public byte opRes;

	@Override
	public int size() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ByteBuffer marshall(ByteBuffer out) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
		try {
			appId = in.getInt();
			sid = in.getInt();
			timestamp = in.getInt();
			seqId = in.getInt();
			opRes = in.get();
		} catch (BufferUnderflowException e) {
			// A payload shorter than 17 bytes ends here as InvalidProtocolData.
			throw new InvalidProtocolData(e);
		}
	}

	@Override
	public String toString() {
		// Logs only sid, as unsigned, and opRes. appId, timestamp and seqId are left out.
		return "sid:" + (sid & 0xFFFFFFFFL) + ", opRes:" + opRes;
	}

}
