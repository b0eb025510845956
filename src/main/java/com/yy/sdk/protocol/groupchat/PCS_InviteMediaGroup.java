/*
 * Carries a media group invitation both ways. It holds seqId, gid, sid, appId and inviter as fixed
 * fields, then a vector of invited uids and a vector of raw name byte arrays. marshall, unmarshall
 * and size all follow this one order, so a new field must be added to all three together.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

public class PCS_InviteMediaGroup implements Marshallable {
    public int appId;
    public long gid;
    public int inviter;
    public int seqId;
    public int sid;
    public Vector<byte[]> toName = new Vector();
    public Vector<Integer> toUid = new Vector();
    /**
     * 24 bytes: seqId 4, gid 8, sid 4, appId 4 and inviter 4.
     */
    private static final int FixLength = (((4 + 8) + 4) + 4) + 4;

    @Override
    public int size() {
        return (FixLength + IProtoHelper.calcMarshallSize(this.toUid)) + IProtoHelper.calcMarshallSize(this.toName);
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.seqId);
        out.putLong(this.gid);
        out.putInt(this.sid);
        out.putInt(this.appId);
        out.putInt(this.inviter);
        IProtoHelper.marshall(out, this.toUid, Integer.class);
        // toUid and toName are encoded as two separate vectors. Nothing here keeps them the same
        // length or pairs them by index.
        IProtoHelper.marshall(out, this.toName, byte[].class);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.seqId = in.getInt();
            this.gid = in.getLong();
            this.sid = in.getInt();
            this.appId = in.getInt();
            this.inviter = in.getInt();
            IProtoHelper.unMarshall(in, this.toUid, Integer.class);
            IProtoHelper.unMarshall(in, this.toName, byte[].class);
        } catch (InvalidProtocolData e) {
            throw e;
        } catch (BufferUnderflowException e2) {
            throw new InvalidProtocolData(e2);
        }
    }

    public String toString() {
        // Leaves out both vectors. seqId, sid and inviter print as unsigned values.
        return "PCS_InviteMediaGroup[seqId:" + (((long) this.seqId) & 4294967295L) + ", gid:" + this.gid + ", sid:" + (((long) this.sid) & 4294967295L) + ", appId:" + this.appId + ", inviter:" + (((long) this.inviter) & 4294967295L) + "]";
    }
}
