/*
 * Uses the same wire layout as a group record: sid, timestamp, attribute, name bytes and uid
 * vector, read and written in that order, with size counting 10 fixed bytes plus the helper sizes
 * of the name and vector.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;
import java.util.Vector;

public class GroupInfoType implements Marshallable {
    public short groupAttr;
    public byte[] groupName;
    public int sid;
    public int timestamp;
    public Vector<Integer> uids;

    public GroupInfoType() {
        this.uids = new Vector();
    }

    public int size() {
        return ((IProtoHelper.calcMarshallSize(this.groupName) + 10) + IProtoHelper.calcMarshallSize(this.uids));
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.sid);
        out.putInt(this.timestamp);
        out.putShort(this.groupAttr);
        IProtoHelper.marshall(out, this.groupName);
        IProtoHelper.marshall(out, this.uids, Integer.class);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        this.sid = in.getInt();
        this.timestamp = in.getInt();
        this.groupAttr = in.getShort();
        this.groupName = IProtoHelper.unMarshallByteArray(in);
        // A missing or empty name becomes a zero-length array, so later code can read groupName
        // without a null check.
        if (this.groupName == null || this.groupName.length == 0) {
            this.groupName = "".getBytes();
        }
        IProtoHelper.unMarshall(in, this.uids, Integer.class);
    }

    public String toString() {
        // Only sid and timestamp are shown, printed as signed values.
        return "sid(" + this.sid + ")" + "timestamp(" + this.timestamp + ")";
    }
}
