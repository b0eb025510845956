/*
 * Encodes and decodes a fixed 12-byte media-group info request. The order is seqId then gid, the
 * reverse of the group status query's gid-first layout.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * @brief Description:获取多媒体群信息
 */
public class PCS_GetMediaGroupInfo implements Marshallable {
	/**
	 * 长度
	 */
	private static final int FixLength = 12;
	/**
	 * 请求序列号
	 */
	public int seqId;
	/**
	 * 多人会话gid
	 */
	public long gid;

	public PCS_GetMediaGroupInfo() {
	}

	@Override
	public int size() {
		// 12 bytes: 4 seqId and 8 gid.
		return FixLength;
	}

	@Override
	public ByteBuffer marshall(ByteBuffer out) {
		out.putInt(seqId);
		out.putLong(gid);
		return out;
	}

	@Override
	public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
		try {
			seqId = in.getInt();
			gid = in.getLong();
		} catch (BufferUnderflowException e) {
			// A buffer shorter than 12 bytes becomes InvalidProtocolData.
			throw new InvalidProtocolData(e);
		}
	}

	@Override
	public String toString() {
		String result = "";
		// seqId prints as unsigned and gid as a signed long.
		result += "PCS_GetMediaGroupInfo[seqId:" + (seqId & 0xFFFFFFFFl) + ", gid:" + gid + "]";
		return result;
	}
}
