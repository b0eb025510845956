/*
 * Encodes and decodes a group-flag message. It holds appId, seqId, gid, group_flag and update_op,
 * followed by the uid vector via IProtoHelper. Decoding follows the same order as encoding.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

public class PUpdateGroupFlag implements Marshallable {
    public static final int mUri = 522115;
    public int appId;
    public long gid;
    public int group_flag;
    public int seqId;
    public short update_op;
    /**
     * Initialised empty, so size, marshall and toString work without a caller assigning it.
     * unmarshall decodes into this vector.
     */
    public Vector<Integer> uids = new Vector<>();

    public int size() {
        // 22 bytes of fixed fields: three ints (12), a long (8) and a short (2).
        return IProtoHelper.calcMarshallSize(this.uids) + 22;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.appId);
        out.putInt(this.seqId);
        out.putLong(this.gid);
        out.putInt(this.group_flag);
        out.putShort(this.update_op);
        IProtoHelper.marshall(out, this.uids, Integer.class);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.appId = in.getInt();
            this.seqId = in.getInt();
            this.gid = in.getLong();
            this.group_flag = in.getInt();
            this.update_op = in.getShort();
            IProtoHelper.unMarshall(in, this.uids, Integer.class);
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    public String toString() {
        // gid & -1 leaves the value unchanged, so gid prints signed. update_op is widened from
        // short before masking, so -1 prints as 4294967295.
        return ("appId=" + (4294967295L & ((long) this.appId))) + ", seqId=" + (4294967295L & ((long) this.seqId)) + ", gid=" + (this.gid & -1) + ", group_flag=" + (4294967295L & ((long) this.group_flag)) + ", update_op=" + (4294967295L & ((long) this.update_op)) + ", uids=" + this.uids.toString();
    }
}
