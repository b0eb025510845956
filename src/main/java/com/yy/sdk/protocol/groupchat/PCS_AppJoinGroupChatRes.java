/*
 * Encodes and decodes the join reply. It uses the request's field order (appId, uid,
 * helper-encoded userName, seqId, sid, timestamp) and appends a single opRes byte. marshall and
 * unmarshall walk the fields in the same sequence, so they must change together.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCS_AppJoinGroupChatRes implements Marshallable {
	
	/**
	 * Message identifier for the join reply.
	 */
	public static final int mUri = 0x7df83;

	// 应用ID
	public int appId;
	// 用户UID
	public int uid;
	// 用户昵称
	public byte[] userName;
	// 请求流水号
	public int seqId;
	// SID号
	public int sid;
	// 时间戳
	public int timestamp;
	// 结果
	public byte opRes;

	public PCS_AppJoinGroupChatRes() {
	}

	public int size() {
		// Uses the request's size terms plus 1 for the opRes byte. With the constants as written,
		// that is 25 bytes plus the encoded name length.
		return 8 + 4 + IProtoHelper.calcMarshallSize(userName) + 4 + 4 + 4 + 1;
	}

	public ByteBuffer marshall(ByteBuffer out) {
		out.putInt(appId);
		out.putInt(uid);
		IProtoHelper.marshall(out, userName);
		out.putInt(seqId);
		out.putInt(sid);
		out.putInt(timestamp);
		// opRes is written last as one byte, after the timestamp int.
		out.put(opRes);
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
			opRes = in.get();
		} catch (BufferUnderflowException e) {
			// A payload too short for any field, including the final opRes byte, becomes
			// InvalidProtocolData.
			throw new InvalidProtocolData(e);
		}
	}
	
	public String toString(){
		// Only uid is masked to unsigned here. seqId, sid and timestamp print signed, so a sid of
		// 0x80000000 shows as -2147483648.
		return "appId = " + appId + " uid = " + (uid & 0xFFFFFFFFL) 
				+ " userName = " + new String(userName) + 
				" seqId = " + seqId + " sid = " + sid + " timestamp = " + timestamp + " opRes = " + opRes;
	}

}
