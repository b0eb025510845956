/*
 * Invitation reply with only fixed fields: seqId, gid, sid and resCode. marshall and unmarshall
 * use the same order, so size is the constant FixLength.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCS_InviteMediaGroupRes implements Marshallable {
    public long gid;
    public int resCode;
    public int seqId;
    public int sid;
    /**
     * 4 + 8 + 4 + 4 = 20 bytes.
     */
    private static final int FixLength = ((4 + 8) + 4) + 4;

    @Override
    public int size() {
        return FixLength;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.seqId);
        out.putLong(this.gid);
        out.putInt(this.sid);
        out.putInt(this.resCode);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        // A buffer shorter than 20 bytes fails at the first short read and is reported as
        // InvalidProtocolData. Fields read before that point keep their new values.
        try {
            this.seqId = in.getInt();
            this.gid = in.getLong();
            this.sid = in.getInt();
            this.resCode = in.getInt();
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    public String toString() {
        return "PCS_InviteMediaGroupRes[seqId:" + (((long) this.seqId) & 4294967295L) + ", gid:" + this.gid + ", sid:" + (((long) this.sid) & 4294967295L) + ", resCode:" + this.resCode + "]";
    }
}
