/*
 * Fixed-size reply carrying seqId, resCode, gid and sid. marshall and unmarshall use the same
 * order, so a decoded object encodes back to the same bytes.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PStartMediaGroupCallRes implements Marshallable {
    /**
     * 4 + 4 + 8 + 4 bytes for the four fields.
     */
    private static final int FixLength = 20;
    public long gid;
    public int resCode;
    public int seqId;
    public int sid;

    public int size() {
        return FixLength;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.seqId);
        out.putInt(this.resCode);
        out.putLong(this.gid);
        out.putInt(this.sid);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.seqId = in.getInt();
            this.resCode = in.getInt();
            this.gid = in.getLong();
            this.sid = in.getInt();
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    public String toString() {
        // seqId and sid print as unsigned 32-bit values, so -1 shows as 4294967295; resCode prints
        // signed.
        return "PStartMediaGroupCallRes[seqId:" + (4294967295L & ((long) this.seqId)) + ",resCode:" + this.resCode + ",gid:" + this.gid + ",sid:" + (4294967295L & ((long) this.sid)) + "]";
    }
}
