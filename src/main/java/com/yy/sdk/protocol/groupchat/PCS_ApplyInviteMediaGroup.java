/*
 * Encodes and decodes a fixed-length application to join a video group. It has no variable-length
 * fields, so size is a constant. marshall and unmarshall share the order seqId, gid, sid, inviter,
 * flag.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * @brief Description:申请加入视频群聊请求
 */
public class PCS_ApplyInviteMediaGroup implements Marshallable {
	/**
	 * 长度
	 */
	private static final int FixLength = 22;
	/**
	 * 请求序列号
	 */
	public int seqId;
	/**
	 * 群id
	 */
	public long gid;
	/**
	 * sid
	 */
	public int sid;
	/**
	 * 邀请者
	 */
	public int inviter;
	/**
	 * 入群标志
	 */
	public short flag;

	public PCS_ApplyInviteMediaGroup() {
	}

	@Override
	public int size() {
		// 22 bytes: 4 seqId, 8 gid, 4 sid, 4 inviter and 2 flag. The constant must track any field
		// change in marshall.
		return FixLength;
	}

	@Override
	public ByteBuffer marshall(ByteBuffer out) {
		out.putInt(seqId);
		// gid is the only 8-byte field in this layout.
		out.putLong(gid);
		out.putInt(sid);
		out.putInt(inviter);
		out.putShort(flag);
		return out;
	}

	@Override
	public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
		try {
			seqId = in.getInt();
			gid = in.getLong();
			sid = in.getInt();
			inviter = in.getInt();
			flag = in.getShort();
		} catch (BufferUnderflowException e) {
			// Fewer than 22 readable bytes becomes InvalidProtocolData.
			throw new InvalidProtocolData(e);
		}
	}

	@Override
	public String toString() {
		String result = "";
		// gid prints as a signed long, while the int fields below are masked to unsigned.
		result += "PCS_ApplyInviteMediaGroup[gid:" + gid;

		result += ", sid:" + (sid & 0xFFFFFFFFl);
		result += ", inviter:" + (inviter & 0xFFFFFFFFl);
		result += ", seqId:" + (seqId & 0xFFFFFFFFl);
		result += ", flag:" + flag + "]";
		return result;
	}

}
