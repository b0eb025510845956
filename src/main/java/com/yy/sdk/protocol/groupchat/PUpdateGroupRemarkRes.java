/*
 * Fixed 12-byte reply to a remark update. It holds resCode, appId and seqId as ints, in that order
 * both on the wire and in toString.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PUpdateGroupRemarkRes implements Marshallable {
    public static final int URI = 521859;
    public int appId;
    public int resCode;
    public int seqId;

    public int size() {
        // Matches the three putInt calls in marshall; unmarshall reads the same 12 bytes.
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
            // A reply shorter than 12 bytes underflows and is reported as InvalidProtocolData.
            throw new InvalidProtocolData(e);
        }
    }

    public String toString() {
        return ("resCode=" + (4294967295L & ((long) this.resCode))) + ", appId=" + (4294967295L & ((long) this.appId)) + ", seqId=" + (4294967295L & ((long) this.seqId));
    }
}
