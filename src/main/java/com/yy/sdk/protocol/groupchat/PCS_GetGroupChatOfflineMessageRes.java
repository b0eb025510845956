/*
 * Inbound-only reply carrying offline group-chat messages. unmarshall reads a 16-byte header (sid,
 * timestamp, seqId, total) and then the helper-encoded list of PGroupChatMessage entries. size and
 * marshall throw UnsupportedOperationException.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * 批量获取群离线消息的应答包
 */
public class PCS_GetGroupChatOfflineMessageRes implements Marshallable {
	/**
	 * 服务器向客户端发这个包时的uri
	 */
	public static final int URI = 0x7EB83;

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
	 * 表示消息的总条数
	 */
	public int total;

	/**
	 * 群离线消息列表
	 */
	public Vector<PGroupChatMessage> messages = new Vector<PGroupChatMessage>();

	public PCS_GetGroupChatOfflineMessageRes() {
	}

	public int size() {
		throw new UnsupportedOperationException();
	}

	public ByteBuffer marshall(ByteBuffer out) {
		throw new UnsupportedOperationException();
	}

	public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
		try {
			this.sid = in.getInt();
			this.timestamp = in.getInt();
			this.seqId = in.getInt();
			this.total = in.getInt();
			// Entries are decoded as PGroupChatMessage into the existing messages vector. total is
			// a separate header value read before the list.
			IProtoHelper.unMarshall(in, messages, PGroupChatMessage.class);
		} catch (BufferUnderflowException e) {
			// Underflow in the header or list becomes InvalidProtocolData; an InvalidProtocolData
			// from the helper propagates through the throws clause.
			throw new InvalidProtocolData(e);
		}
	}
}
