/*
 * Member entry for a group: an int flag, then userName and remark byte arrays, written and read in
 * that order, with size being 4 plus the helper sizes of both arrays. isTheSame compares two
 * entries by text and flag, and the three-argument constructor turns empty strings into null
 * arrays.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class GroupUserInfo implements Marshallable {
    public int flag;
    public byte[] remark;
    public byte[] userName;

    public GroupUserInfo() {
        // The flag starts at 65536 unless a constructor argument replaces it.
        this.flag = 65536;
    }

    /**
     * A null or empty phone or alias leaves the matching array null, and non-empty ones are
     * encoded with the platform default charset.
     */
    public GroupUserInfo(String phone, String alias, int groupFlag) {
        this.flag = 65536;
        if (phone == null || phone.length() == 0) {
            this.userName = null;
        } else {
            this.userName = phone.getBytes();
        }
        if (alias == null || alias.length() == 0) {
            this.remark = null;
        } else {
            this.remark = alias.getBytes();
        }
        // groupFlag always replaces the 65536 set above.
        this.flag = groupFlag;
    }

    /**
     * Null and empty arrays count as equal, since both become an empty string, and bytes are
     * decoded with the default charset before comparing. other must not be null. Example: userName
     * null against new byte[0], with equal remark and flag, returns true.
     */
    public boolean isTheSame(GroupUserInfo other) {
        String strMyPhone;
        if (this.userName == null || this.userName.length == 0) {
            strMyPhone = new String();
        } else {
            strMyPhone = new String(this.userName);
        }
        String strYourPhone;
        if (other.userName == null || other.userName.length == 0) {
            strYourPhone = new String();
        } else {
            strYourPhone = new String(other.userName);
        }
        if (!strMyPhone.equals(strYourPhone)) {
            return false;
        }
        String strMyAlias;
        if (this.remark == null || this.remark.length == 0) {
            strMyAlias = new String();
        } else {
            strMyAlias = new String(this.remark);
        }
        String strYourAlias;
        if (other.remark == null || other.remark.length == 0) {
            strYourAlias = new String();
        } else {
            strYourAlias = new String(other.remark);
        }
        // The flag is checked only after both texts match.
        if (!strMyAlias.equals(strYourAlias) || this.flag != other.flag) {
            return false;
        }
        return true;
    }

    public int size() {
        return ((IProtoHelper.calcMarshallSize(this.userName) + 4) + IProtoHelper.calcMarshallSize(this.remark));
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.flag);
        IProtoHelper.marshall(out, this.userName);
        IProtoHelper.marshall(out, this.remark);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.flag = in.getInt();
            this.userName = IProtoHelper.unMarshallByteArray(in);
            this.remark = IProtoHelper.unMarshallByteArray(in);
        } catch (BufferUnderflowException e) {
            // Fields read before the underflow keep their new values.
            throw new InvalidProtocolData(e);
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder().append("[flag=").append(this.flag).append(", userName=");
        sb.append(this.userName == null ? "null" : new String(this.userName)).append(", remark=");
        return sb.append(this.remark == null ? "null" : new String(this.remark)).append("]").toString();
    }
}
