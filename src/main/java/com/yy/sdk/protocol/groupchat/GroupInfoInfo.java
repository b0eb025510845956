/*
 * Group record holding id, timestamp, attribute bits, raw name bytes and member uids. Marshall and
 * unmarshall use the same order (int, int, short, name, uid vector), and size adds the 10 fixed
 * bytes to the helper-computed sizes of the name and vector. Before reading the uids, unmarshall
 * passes the fields read so far to Log.e, and toString renders the ints as unsigned.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.util.Log;

import java.nio.ByteBuffer;
import java.util.Vector;

public class GroupInfoInfo implements Marshallable {
    public byte[] mGroupName;
    public short mGroupAttr;
    public int mSid;
    public int mTimestamp;
    public Vector<Integer> mUids;

    public GroupInfoInfo() {
        this.mUids = new Vector();
    }

    public int size() {
        // 4 + 4 + 2 = 10 bytes for mSid, mTimestamp and mGroupAttr.
        return ((IProtoHelper.calcMarshallSize(this.mGroupName) + 10) + IProtoHelper.calcMarshallSize(this.mUids));
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.mSid);
        out.putInt(this.mTimestamp);
        out.putShort(this.mGroupAttr);
        IProtoHelper.marshall(out, this.mGroupName);
        IProtoHelper.marshall(out, this.mUids, Integer.class);
        return out;
    }

    /**
     * There is no BufferUnderflowException catch here, so a short buffer reaches the caller as
     * that unchecked exception.
     */
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        this.mSid = in.getInt();
        this.mTimestamp = in.getInt();
        this.mGroupAttr = in.getShort();
        this.mGroupName = IProtoHelper.unMarshallByteArray(in);
        // The mask prints the int as unsigned, so -1 shows as 4294967295.
        StringBuilder append = new StringBuilder().append("mSid(").append(((long) this.mSid) & 4294967295L).append(")").append(" mTimestamp(").append(((long) this.mTimestamp) & 4294967295L).append(")").append(" mGroupAttr(").append(this.mGroupAttr).append(")").append(" mGroupName(");
        String str = this.mGroupName == null ? "null" : new String(this.mGroupName);
        Log.e("GroupInfoInfo", append.append(str).append(")").toString());
        IProtoHelper.unMarshall(in, this.mUids, Integer.class);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder().append("mSid(").append(((long) this.mSid) & 4294967295L).append(")").append(" mTimestamp(").append(((long) this.mTimestamp) & 4294967295L).append(")").append(" mGroupAttr(").append(this.mGroupAttr).append(")").append(" mGroupName(");
        sb.append(this.mGroupName == null ? "null" : new String(this.mGroupName)).append(")").append(" mUids(");
        String uuids = this.mUids.toString();
        return sb.append(uuids).append(")").toString();
    }
}
