/*
 * Outbound-only query for the names of several groups at once. marshall writes uid, appId, option,
 * the helper-encoded list of 64-bit group ids, and a trailing seqId. unmarshall throws
 * UnsupportedOperationException.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * 获取群名称请求
 * 
 */
public class PCS_GetGroupInfo implements Marshallable {

	/**
	 * 消息的uri
	 */
	public static final int URI = 0x7D383;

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
	 * 请求流水号
	 */
	public int seqId;

	/**
	 * 需要查询的群ID列表，可同时查询多个
	 */
	public Vector<Long> gids = new Vector<Long>();

	public PCS_GetGroupInfo() {
	}

	public int size() {
		// Three fixed ints, the gids list's encoded size, then the trailing seqId int.
		return 4 + 4 + 4 + IProtoHelper.calcMarshallSize(gids) + 4;
	}

	public ByteBuffer marshall(ByteBuffer out) {
		out.putInt(uid);
		out.putInt(appId);
		out.putInt(option);
		// seqId follows the variable-length list, so a reader must parse the whole list to reach
		// it.
		IProtoHelper.marshall(out, gids, Long.class);
		out.putInt(seqId);
		return out;
	}

	public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
		// This type is only sent, never decoded.
		throw new UnsupportedOperationException();
	}
}
