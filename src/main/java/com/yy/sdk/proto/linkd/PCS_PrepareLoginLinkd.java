/*
 * Encodes a login preparation request made of a uid, cookie bytes, several strings, and flag and
 * version fields, with the variable-length parts handled by IProtoHelper. size adds the fixed 21
 * bytes to the helper's computed size for each variable field. marshall writes the fields in the
 * same order that unmarshall reads them. unmarshall treats every field after status as optional
 * and reads each one only while bytes remain, so a shorter body leaves those fields at their
 * defaults.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PCS_PrepareLoginLinkd implements Marshallable {
    public static final int uri = 512279;
    public byte[] cookie;
    public String deviceId;
    public byte displayType;
    public short lang;
    public String passwordMd5;
    public int pbVersion;
    public int sdkVersion;
    public String secret;
    public short status;
    public int uid;
    public int userFlag;
    public String userName;

    /**
     * The 21 fixed bytes are uid 4, userFlag 4, status 2, sdkVersion 4, displayType 1, pbVersion 4
     * and lang 2, since 4+4+2+4+1+4+2 = 21.
     */
    public int size() {
        return ((((IProtoHelper.calcMarshallSize(this.cookie) + 21) + IProtoHelper.calcMarshallSize(this.secret)) + IProtoHelper.calcMarshallSize(this.userName)) + IProtoHelper.calcMarshallSize(this.deviceId)) + IProtoHelper.calcMarshallSize(this.passwordMd5);
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.uid);
        IProtoHelper.marshall(out, this.cookie);
        IProtoHelper.marshall(out, this.secret);
        IProtoHelper.marshall(out, this.userName);
        IProtoHelper.marshall(out, this.deviceId);
        out.putInt(this.userFlag);
        out.putShort(this.status);
        // passwordMd5 sits between status and sdkVersion. Any reordering here must be mirrored in
        // unmarshall, because its optional reads depend on this exact sequence.
        IProtoHelper.marshall(out, this.passwordMd5);
        out.putInt(this.sdkVersion);
        out.put(this.displayType);
        out.putInt(this.pbVersion);
        out.putShort(this.lang);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        this.uid = in.getInt();
        this.cookie = IProtoHelper.unMarshallByteArray(in);
        this.secret = IProtoHelper.unMarshallShortString(in);
        this.userName = IProtoHelper.unMarshallShortString(in);
        this.deviceId = IProtoHelper.unMarshallShortString(in);
        this.userFlag = in.getInt();
        this.status = in.getShort();
        // Each trailing field is read only if bytes remain, so a body that ends after status
        // leaves passwordMd5 null and the numbers at zero. A partial trailing field, such as 2
        // bytes where sdkVersion needs 4, still throws from getInt.
        if (in.hasRemaining()) {
            this.passwordMd5 = IProtoHelper.unMarshallShortString(in);
        }
        if (in.hasRemaining()) {
            this.sdkVersion = in.getInt();
        }
        if (in.hasRemaining()) {
            this.displayType = in.get();
        }
        if (in.hasRemaining()) {
            this.pbVersion = in.getInt();
        }
        if (in.hasRemaining()) {
            this.lang = in.getShort();
        }
    }

    public String toString() {
        // cookie is a byte array, so string concatenation prints the array's identity rather than
        // its contents.
        return "PCS_PrepareLoginLinkd uid=" + this.uid + ", cookie=" + this.cookie + ", secret=" + this.secret + ", userName=" + this.userName + ", deviceId=" + this.deviceId + ", userFlag=" + this.userFlag + ", status=" + this.status + ", passwordMd5=" + this.passwordMd5 + ", sdkVersion=" + this.sdkVersion + ", displayType=" + this.displayType + ", pbVersion=" + this.pbVersion + ", lang=" + this.lang;
    }
}
