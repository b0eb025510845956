/*
 * Group details: sid, timestamp, an attribute short, the group name bytes and a map of per-user
 * entries keyed by Integer. Marshall and unmarshall use the same field order, and the map goes
 * through IProtoHelper with GroupUserInfo as its value type.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class PGroupInfos implements Marshallable {
    public int mSid;
    public int mTimestamp;
    public short mGroupAttr;
    public byte[] mGroupName;
    public HashMap<Integer, GroupUserInfo> mUids;

    {
        // The instance initializer creates the map before the constructor body runs, so on a fresh
        // object unmarshall has a map to fill and toString has one to iterate.
        this.mUids = new HashMap<Integer, GroupUserInfo>();
    }

    public PGroupInfos() {
    }

    public int size() {
        // The 10 bytes are the two ints and the short; the name and map sizes come from the
        // helper.
        return 10 + IProtoHelper.calcMarshallSize(this.mGroupName) + IProtoHelper.calcMarshallSize(this.mUids);
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.mSid);
        out.putInt(this.mTimestamp);
        out.putShort(this.mGroupAttr);
        IProtoHelper.marshall(out, this.mGroupName);
        IProtoHelper.marshall(out, this.mUids, GroupUserInfo.class);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        this.mSid = in.getInt();
        this.mTimestamp = in.getInt();
        this.mGroupAttr = in.getShort();
        this.mGroupName = IProtoHelper.unMarshallByteArray(in);
        // A missing name is replaced with an empty array, so the decoded object holds a non-null
        // name.
        if (null == this.mGroupName) {
          this.mGroupName = "".getBytes();
        }
        IProtoHelper.unMarshall(in, this.mUids, Integer.class, GroupUserInfo.class);
    }

    public String toString() {
        String str = "";
        str += "mSid(" + (this.mSid & 0xffffffffL) + ")";
        str += " mTimestamp(" + (this.mTimestamp & 0xffffffffL) + ")";
        str += " mGroupAttr(" + this.mGroupAttr + ")";
        str += " mGroupName(" + (null == this.mGroupName ? "null" : new String(this.mGroupName)) + ")";
        for (Map.Entry<Integer, GroupUserInfo> info : this.mUids.entrySet()) {
            str += " mUids[" + info.getKey() + "](" + ((GroupUserInfo) info.getValue()).toString() + ")";
        }
        return str;
    }
}
