/*
 * Outbound-only request for offline group-chat messages. marshall writes 22 fixed bytes, and
 * unmarshall throws UnsupportedOperationException.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

/**
 * 获取离线语聊请求
 */
public class PCS_GetGroupChatOfflineMessage implements Marshallable {

	public static final int URI = 0x7EA83;

	/**
	 * sid号
	 */
	public int sid;

	/**
	 * 时间戳
	 */
	public int timestamp;

	/**
	 * 请求序列号
	 */
	public int seqId;

	/**
	 * 本地lastMessage的时间戳
	 */
	public long lastTime;

	/**
	 * 最多获取的条目数
	 */
	public short maxCount;

	public PCS_GetGroupChatOfflineMessage() {

	}

	public int size() {
		// 22 bytes: 4 sid, 4 timestamp, 4 seqId, 8 lastTime and 2 maxCount.
		return 4 + 4 + 4 + 8 + 2;
	}

	public ByteBuffer marshall(ByteBuffer out) {
		out.putInt(sid);
		out.putInt(timestamp);
		out.putInt(seqId);
		out.putLong(lastTime);
		out.putShort(maxCount);
		return out;
	}

	public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
		// Decoding is not supported; this type is only sent.
		throw new UnsupportedOperationException();
	}

}
