/*
 * Fixed 16-byte result message: an 8-byte gid, then seqId and resCode as ints, written and read in
 * that same order.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PUpdateGroupExtensionRes implements Marshallable {
    public static final int mUri = 525699;
    public long gid;
    public int resCode;
    public int seqId;

    public int size() {
        return 16;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putLong(this.gid);
        out.putInt(this.seqId);
        out.putInt(this.resCode);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        this.gid = in.getLong();
        this.seqId = in.getInt();
        this.resCode = in.getInt();
    }

    public String toString() {
        // seqId and resCode are masked to print as unsigned, so a resCode of -1 appears as
        // 4294967295.
        return "PUpdateGroupExtensionRes [gid=" + this.gid + ", seqId=" + (((long) this.seqId) & 4294967295L) + ", resCode=" + (((long) this.resCode) & 4294967295L) + "]";
    }
}
