/*
 * Fixed 12-byte result of a group-flag update: three ints, written and read as resCode, appId,
 * seqId.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PUpdateGroupFlagRes implements Marshallable {
    public static final int mUri = 522371;
    public int appId;
    public int resCode;
    public int seqId;

    public int size() {
        // Three 4-byte ints; this must change if a field is added to marshall.
        return 12;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.resCode);
        out.putInt(this.appId);
        out.putInt(this.seqId);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.resCode = in.getInt();
            this.appId = in.getInt();
            this.seqId = in.getInt();
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    public String toString() {
        // Fields are listed in a different order from the wire, appId first. All three print as
        // unsigned 32-bit values, so -2 shows as 4294967294.
        return ("appId=" + (4294967295L & ((long) this.appId))) + ", seqId=" + (4294967295L & ((long) this.seqId)) + ", resCode=" + (4294967295L & ((long) this.resCode));
    }
}
