/*
 * Response-only message: unmarshall reads sid, timestamp, seqId and total, then fills messages
 * with PGroupChatMessage entries through IProtoHelper. size and marshall are unsupported.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

public class PCS_GetMissedGroupChatMessageRes implements Marshallable {
    public static final int URI = 519811;
    public int seqId;
    public int sid;
    public int timestamp;
    public int total;
    public Vector<PGroupChatMessage> messages = new Vector();

    public int size() {
        throw new UnsupportedOperationException();
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        // Only BufferUnderflowException is wrapped here. An InvalidProtocolData raised while
        // decoding messages leaves through the throws clause as it is.
        try {
            this.sid = in.getInt();
            this.timestamp = in.getInt();
            this.seqId = in.getInt();
            // total is read as a plain int and is not checked against the number of messages
            // decoded after it.
            this.total = in.getInt();
            IProtoHelper.unMarshall(in, this.messages, PGroupChatMessage.class);
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    public ByteBuffer marshall(ByteBuffer out) {
        throw new UnsupportedOperationException();
    }
}
