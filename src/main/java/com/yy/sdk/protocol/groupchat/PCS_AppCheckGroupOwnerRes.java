/*
 * Receive-only answer to the ownership query: unmarshall reads appId, sid, timestamp and seqId as
 * ints, in the request's order without user, then a one-byte result, and marshall is unsupported.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCS_AppCheckGroupOwnerRes implements Marshallable {
    public static final int URI = 520835;
    public int appId;
    public byte result;
    public int seqId;
    public int sid;
    public int timestamp;

    public int size() {
        return 20;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        throw new UnsupportedOperationException();
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.appId = in.getInt();
            this.sid = in.getInt();
            this.timestamp = in.getInt();
            this.seqId = in.getInt();
            // result is a signed byte and toString prints it as such.
            this.result = in.get();
        } catch (BufferUnderflowException e) {
            // A reply with fewer than 17 bytes (four ints and a byte) becomes InvalidProtocolData.
            throw new InvalidProtocolData(e);
        }
    }

    public String toString() {
        String s = "appId = " + this.appId + " seqId = " + this.seqId + " sid = " + (((long) this.sid) & 4294967295L) + " timestamp = " + (((long) this.timestamp) & 4294967295L) + " result = " + this.result;
        return s;
    }
}
