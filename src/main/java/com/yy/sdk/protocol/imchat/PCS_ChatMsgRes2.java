/*
 * Carries the reply to a chat message, a uid and a sequence id, as two 4-byte ints.
 */
package com.yy.sdk.protocol.imchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCS_ChatMsgRes2 implements Marshallable {
	public static final int URI = 0x220;

	public int uid;
	public int m_uSeqId;

	@Override
	public int size() {
		// Two ints of 4 bytes each, so the size never varies.
		return 8;
	}

	@Override
	public ByteBuffer marshall(ByteBuffer out) {
		out.putInt(uid);
		out.putInt(m_uSeqId);
		return out;
	}

	@Override
	public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
		try {
			uid = in.getInt();
			m_uSeqId = in.getInt();
		} catch (BufferUnderflowException e) {
			e.printStackTrace();
			// Any short read becomes InvalidProtocolData.
			throw new InvalidProtocolData(e);
		}
	}
}
