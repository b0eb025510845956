/*
 * Decodes the reply to the group info update: five ints, a one-byte result, then an optional
 * trailing seqId; encoding is not supported.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCS_UpdateGroupInfoRes implements Marshallable {
    public static final int URI = 512643;
    public byte opRes;
    public int appId;
    public int seqId;
    public int sid;
    public int timestamp;
    public int uid;
    public int option;

    public PCS_UpdateGroupInfoRes() {
    }

    public int size() {
        throw new UnsupportedOperationException();
    }

    public ByteBuffer marshall(ByteBuffer out) {
        throw new UnsupportedOperationException();
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.uid = in.getInt();
            this.appId = in.getInt();
            this.sid = in.getInt();
            this.timestamp = in.getInt();
            this.option = in.getInt();
            this.opRes = in.get();
            // seqId is read only when bytes remain, so a reply that ends after opRes still decodes
            // and leaves seqId at its prior value (0 on a fresh object); a tail of one to three
            // bytes underflows and becomes InvalidProtocolData.
            if(in.remaining() > 0) this.seqId = in.getInt();
        } catch (BufferUnderflowException ex) {
            throw new InvalidProtocolData(ex);
        }
    }
}
