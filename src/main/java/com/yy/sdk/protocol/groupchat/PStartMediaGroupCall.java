/*
 * Encodes and decodes a call-start message. It carries a fixed header of seqId, gid, appId, flag
 * and isAll, then the invitee uid and name vectors via IProtoHelper, then a closing version int.
 * size adds the vectors' encoded sizes to the fixed part, so a caller can allocate the buffer
 * before marshall; unmarshall reads in the same field order marshall writes.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

public class PStartMediaGroupCall implements Marshallable {
    /**
     * Covers 26 bytes of fixed fields: four ints (16), one long (8) and one short (2). The vectors
     * are counted separately in size.
     */
    private static final int FixLength = 26;
    public int appId;
    public int flag;
    public long gid;
    public Vector<byte[]> inviteName;
    public Vector<Integer> inviteUid;
    public short isAll;
    public int seqId;
    public int version;

    public int size() {
        return FixLength + IProtoHelper.calcMarshallSize(this.inviteUid) + IProtoHelper.calcMarshallSize(this.inviteName);
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.seqId);
        out.putLong(this.gid);
        out.putInt(this.appId);
        out.putInt(this.flag);
        out.putShort(this.isAll);
        IProtoHelper.marshall(out, this.inviteUid, Integer.class);
        IProtoHelper.marshall(out, this.inviteName, byte[].class);
        out.putInt(this.version);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.seqId = in.getInt();
            this.gid = in.getLong();
            this.appId = in.getInt();
            this.flag = in.getInt();
            this.isAll = in.getShort();
            // The helper is passed the vectors held in these fields and cannot replace them.
            // Decoded elements therefore land in whatever vectors the caller assigned beforehand.
            IProtoHelper.unMarshall(in, this.inviteUid, Integer.class);
            IProtoHelper.unMarshall(in, this.inviteName, byte[].class);
            this.version = in.getInt();
        } catch (InvalidProtocolData e) {
            throw e;
        } catch (BufferUnderflowException e2) {
            throw new InvalidProtocolData(e2);
        }
    }

    public String toString() {
        return "PStartMediaGroupCall[seqId:" + (4294967295L & ((long) this.seqId)) + ", gid:" + this.gid + ", appId:" + (4294967295L & ((long) this.appId)) + ", flag:" + (4294967295L & ((long) this.flag)) + ", isAll:" + ((int) this.isAll) + ", version:" + (4294967295L & ((long) this.version)) + "]";
    }
}
