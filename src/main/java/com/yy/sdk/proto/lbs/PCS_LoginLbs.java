/*
 * Builds the login request sent to the LBS service: app credentials, the auth type, user and
 * device ids, a token, the SDK version and a user flag. size, marshall and unmarshall follow one
 * field order. All three add a trailing uid only when authType is COOKIE, so authType must be set
 * before size or marshall is called, and the three checks must change together.
 */
package com.yy.sdk.proto.lbs;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PCS_LoginLbs implements Marshallable {
	public static int URI = 0x7D101;
    public String appId;
    public String appSecret;
    public LoginLbsAuthType authType;
    public String userId;
    public byte[] token;
    public String deviceId;
    public int sdkVersion;
    public int userFlag;
    public int uid; //用token返回，才填充


	public int size() {
		int size = 0;
        size += IProtoHelper.calcMarshallSize(appId);
        size += IProtoHelper.calcMarshallSize(appSecret);
        size += 4; //authType
        size += IProtoHelper.calcMarshallSize(userId);
        size += IProtoHelper.calcMarshallSize(token);
        size += IProtoHelper.calcMarshallSize(deviceId);
        size += 4; //sdkVersion
        size += 4; //userFlag
        // Example: with COOKIE the fixed part is 16 bytes (authType, sdkVersion, userFlag and uid)
        // plus the variable fields. With PASSWD it is 12 bytes.
        if(authType == LoginLbsAuthType.COOKIE){ //用token返回，才填充
        	size += 4;
        }
        return size;
	}

	public ByteBuffer marshall(ByteBuffer out){
        IProtoHelper.marshall(out, appId);
        IProtoHelper.marshall(out, appSecret);
        // A null authType throws NullPointerException here, after appId and appSecret have already
        // been written to the buffer. size does not fail in that case, because it only compares
        // authType by reference.
        out.putInt(authType.intValue());
        IProtoHelper.marshall(out, userId);
        IProtoHelper.marshall(out, token);
        IProtoHelper.marshall(out, deviceId);
        out.putInt(sdkVersion);
        out.putInt(userFlag);
        if(authType == LoginLbsAuthType.COOKIE){ //用token返回，才填充
        	out.putInt(uid);
        }
        return out;
	}

	/**
	 * Underflow is not caught, so a short buffer escapes as BufferUnderflowException. An unlisted
	 * auth code escapes as IllegalArgumentException from fromInt.
	 */
	public void unmarshall(ByteBuffer in) throws InvalidProtocolData{
		appId = IProtoHelper.unMarshallShortString(in);
		appSecret = IProtoHelper.unMarshallShortString(in);
		authType = LoginLbsAuthType.fromInt(in.getInt());
		userId = IProtoHelper.unMarshallShortString(in);
		token = IProtoHelper.unMarshallByteArray(in);
		deviceId = IProtoHelper.unMarshallShortString(in);
		sdkVersion = in.getInt();
		userFlag = in.getInt();
		if(authType == LoginLbsAuthType.COOKIE){ //用token返回，才填充
			uid = in.getInt();
        }
	}

	public String toString(){
		// Unsigned fields are widened with & 0xFFFFFFFFL so that values above Integer.MAX_VALUE
		// print as positive numbers. The token array prints as its identity string, not its
		// contents, and appId and appSecret are left out.
		return "PCS_LoginLbs " +
				"authType=" + this.authType +
				", userId=" + this.userId +
                ", token=" + this.token +
				", deviceId=" + this.deviceId +
				", sdkVersion=" + (this.sdkVersion & 0xFFFFFFFFL) +
				", userFlag=" + (this.userFlag & 0xFFFFFFFFL) +
				", uid=" + (this.uid & 0xFFFFFFFFL);

	}
}
