/*
 * Encodes and decodes a leave notice. The fields are appId, sid, timestamp, a 16-bit flag, leaver,
 * the helper-encoded leaverName and seqId. marshall and unmarshall share that exact order, so a
 * field change must be applied to both.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * @brief Description:主动离开群组
 */
public class PCS_AppLeaveGroupChat implements Marshallable {

	public static final int mUri = 0x7dd83;

	public int appId;
	public int sid;
	public int timestamp;
	public short flag;
	public int leaver;
	public byte[] leaverName;
	public int seqId;

	public PCS_AppLeaveGroupChat() {
	}

	public int size() {
		// Three ints, a 2-byte short, one int, the encoded leaverName, then seqId: 22 bytes plus
		// the name's encoded length.
		return 4 + 4 + 4 + 2 + 4 + IProtoHelper.calcMarshallSize(leaverName) + 4;
	}

	public ByteBuffer marshall(ByteBuffer out) {
		out.putInt(appId);
		out.putInt(sid);
		out.putInt(timestamp);
		// flag is written as a 2-byte short, so every later field is offset by 2 rather than 4.
		out.putShort(flag);
		out.putInt(leaver);
		IProtoHelper.marshall(out, leaverName);
		out.putInt(seqId);
		return out;
	}

	public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
		try {
			appId = in.getInt();
			sid = in.getInt();
			timestamp = in.getInt();
			flag = in.getShort();
			leaver = in.getInt();
			leaverName = IProtoHelper.unMarshallByteArray(in);
			seqId = in.getInt();
		} catch (BufferUnderflowException e) {
			// A buffer that runs out mid-field becomes InvalidProtocolData.
			throw new InvalidProtocolData(e);
		}
	}
}
