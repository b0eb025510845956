/*
 * Encodes and decodes a request to join a group chat. marshall writes appId, uid, the
 * helper-encoded userName, seqId, sid and timestamp in that order, and unmarshall reads them back
 * in the same order. Any change to one method must be made in the other as well.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * 
 * @brief Description:申请加入群组
*/
public class PCS_AppJoinGroupChat implements Marshallable {
	
	/**
	 * Message identifier for this request; the reply type uses 0x7df83.
	 */
	public static final int mUri = 0x7de83;

	// 应用ID
	public int appId;
	// 用户UID
	public int uid;
	// 用户昵称
	public byte[] userName;
	// 请求流水号
	public int seqId;
	// sid号
	public int sid;
	// 时间戳
	public int timestamp;

	public PCS_AppJoinGroupChat() {
	}

	public int size() {
		// Adds the fixed int fields to IProtoHelper's encoded length of userName. With the
		// constants as written, that is 24 bytes plus the name's encoded length.
		return 8 + 4 + IProtoHelper.calcMarshallSize(userName) + 4 + 4 + 4;
	}

	public ByteBuffer marshall(ByteBuffer out) {
		out.putInt(appId);
		out.putInt(uid);
		IProtoHelper.marshall(out, userName);
		out.putInt(seqId);
		out.putInt(sid);
		out.putInt(timestamp);
		return out;
	}

	public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
		try {
			appId = in.getInt();
			uid = in.getInt();
			userName = IProtoHelper.unMarshallByteArray(in);
			seqId = in.getInt();
			sid = in.getInt();
			timestamp = in.getInt();
		} catch (BufferUnderflowException e) {
			// A payload that ends early surfaces as InvalidProtocolData. Fields read before the
			// failure keep their newly read values.
			throw new InvalidProtocolData(e);
		}
	}
	
	public String toString(){
		// Masking with 0xFFFFFFFFL prints uid, seqId, sid and timestamp as unsigned, so an int of
		// -1 appears as 4294967295. appId stays signed.
		return "appId = " + appId + " uid = " + (uid & 0xFFFFFFFFL) + " userName = " + new String(userName) + " seqId = " + (seqId & 0xFFFFFFFFL) + " sid = " + (sid & 0xFFFFFFFFL) + " timestamp = " + (timestamp & 0xFFFFFFFFL);
	}

}
