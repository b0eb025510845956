/*
 * Holds the LBS login reply: a result code, user id, cookie, timestamp, app id, the client's IP
 * and a list of CImLinkdInfo server entries. All three wire methods use the same order. The result
 * code is stored as its 32-bit intValue, and the server list is passed to IProtoHelper with
 * CImLinkdInfo.class as the element type.
 */
package com.yy.sdk.proto.lbs;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.LoginResCode;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;
import java.util.Vector;

public class PCS_LoginLbsRes implements Marshallable {
	public static int URI = 0x7D201;
    public LoginResCode resCode;
    public String userId;
    public int uid; //在lbs这里，uid不使用，保留成0
    public byte[] cookie;
    public int timestamp;
    public int appId;
    public int clientIp;
    public Vector<CImLinkdInfo> linkds = new Vector<CImLinkdInfo>();

	@Override
	public int size() {
		int size = 0;
        size += 4; // resCode
        size += IProtoHelper.calcMarshallSize(userId);
        size += 4; // uid
        size += IProtoHelper.calcMarshallSize(cookie);
        size += 4; // timestamp
        size += 4; // appId
        size += 4; // clientIp
        size += IProtoHelper.calcMarshallSize(linkds);
        return size;
	}

	@Override
	public ByteBuffer marshall(ByteBuffer out) {
        // resCode must be set before marshalling. A null value throws NullPointerException before
        // anything is written.
        out.putInt(resCode.intValue());
        IProtoHelper.marshall(out, userId);
        out.putInt(uid);
        IProtoHelper.marshall(out, cookie);
        out.putInt(timestamp);
        out.putInt(appId);
        out.putInt(clientIp);
        IProtoHelper.marshall(out, linkds, CImLinkdInfo.class);
        return out;
	}

	@Override
	public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
		// Decoding starts with the result code, so however LoginResCode.fromInt treats an unknown
		// value takes effect before any later field is read. Underflow is not caught here.
		resCode = LoginResCode.fromInt(in.getInt());
		userId = IProtoHelper.unMarshallShortString(in);
		uid = in.getInt();
		cookie = IProtoHelper.unMarshallByteArray(in);
		timestamp = in.getInt();
		appId = in.getInt();
		clientIp = in.getInt();
		IProtoHelper.unMarshall(in, linkds, CImLinkdInfo.class);
	}

	/**
	 * The linkd list is left out of the log line. The uid, timestamp and clientIp are widened with
	 * 0xFFFFFFFFL but appId is not, and the cookie prints as an array identity string.
	 */
	@Override
	public String toString() {
		return "PCS_LoginLbsRes " +
				"resCode=" + this.resCode +
				", userId=" + this.userId +
				", uid=" + (this.uid&0xFFFFFFFFL) +
				", cookie=" + this.cookie +
				", timestamp=" + (this.timestamp&0xFFFFFFFFL) +
				", appId=" + this.appId +
				", clientIp=" + (this.clientIp&0xFFFFFFFFL);
	}

}
