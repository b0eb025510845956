/*
 * Encodes and decodes a chat message: uid, sequence id, send time, text bytes through
 * IProtoHelper, status, a sender-buddy flag and a client guid, in that order.
 */
package com.yy.sdk.protocol.imchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCS_ChatMsg2 implements Marshallable {
	public static final int URI = 0x320;

	public int uid;
	public int m_uSeqId;
	public int m_uSendTime;
	public byte[] text;
	public int m_status;
	public boolean m_bSenderBuddy;
	public long m_uClientGuid;
	/**
	 * The fixed part is four ints (16), the flag as a short (2) and the guid as a long (8), giving
	 * 26.
	 */
	private static final int FixLength = 26;
	@Override
	public int size() {
		return FixLength + IProtoHelper.calcMarshallSize(text);
	}

	@Override
	public ByteBuffer marshall(ByteBuffer out) {
		out.putInt(uid);
		out.putInt(m_uSeqId);
		out.putInt(m_uSendTime);
		IProtoHelper.marshall(out, text);
		out.putInt(m_status);
		// The boolean goes out as a 2-byte short, 1 or 0.
		if (m_bSenderBuddy) {
			out.putShort((short)1);
		} else {
			out.putShort((short)0);
		}
		out.putLong(m_uClientGuid);
		return out;
	}

	@Override
	public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
		try {
			uid = in.getInt();
			m_uSeqId = in.getInt();
			m_uSendTime = in.getInt();
			text = IProtoHelper.unMarshallByteArray(in);
			m_status = in.getInt();
			short bsenderbuddy = in.getShort();
			// Any nonzero short reads back as true.
			if (bsenderbuddy != 0) {
				m_bSenderBuddy = true;
			} else {
				m_bSenderBuddy = false;
			}
			m_uClientGuid = in.getLong();
		} catch (BufferUnderflowException e) {
			e.printStackTrace();
			throw new InvalidProtocolData(e);
		} catch (InvalidProtocolData e) {
			throw e;
		}
	}
}
