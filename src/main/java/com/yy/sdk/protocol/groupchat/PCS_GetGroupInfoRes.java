/*
 * Inbound-only reply mapping group ids to raw name bytes. unmarshall reads uid, appId, option, the
 * helper-encoded map, and then an optional trailing seqId. size and marshall throw
 * UnsupportedOperationException.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * 获取群名称回复
 * 
 */
public class PCS_GetGroupInfoRes implements Marshallable {

	/**
	 * 消息的uri
	 */
	public static final int URI = 0x7D483;

	/**
	 * 客户端帐号
	 */
	public int uid;

	/**
	 * 应用ID
	 */
	public int appId;

	/**
	 * 获取选项
	 */
	public int option;

	/**
	 * 结果返回，以键值对的形式具体返回了各群ID所对应的名称
	 */
	public HashMap<Long, byte[]> groupNames = new HashMap<Long, byte[]>();

	/**
	 * 请求流水号
	 */
	public int seqId;

	public PCS_GetGroupInfoRes() {
	}

	public int size() {
		throw new UnsupportedOperationException();
	}

	public ByteBuffer marshall(ByteBuffer out) {
		throw new UnsupportedOperationException();
	}

	public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
		try {
			uid = in.getInt();
			appId = in.getInt();
			option = in.getInt();
			// Keys decode as Long group ids and values as raw byte arrays, placed into the
			// existing groupNames map.
			IProtoHelper.unMarshall(in, groupNames, Long.class, byte[].class);
			// seqId is optional. If the payload ends right after the map, seqId keeps its prior
			// value (0 on a fresh instance). One to three leftover bytes cause an underflow that
			// becomes InvalidProtocolData.
			if (in.remaining() > 0) {
				seqId = in.getInt();
			}
		} catch (BufferUnderflowException e) {
			throw new InvalidProtocolData(e);
		}
	}
}
