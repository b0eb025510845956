/*
 * Decodes the reply to the last-time update: sid, timestamp and seqId, the same three ints the
 * request begins with. size and marshall are unsupported.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCS_UpdateGroupChatMessageLastTimeRes implements Marshallable {
    public static final int URI = 518531;
    public int seqId;
    public int sid;
    public int timestamp;

    public int size() {
        throw new UnsupportedOperationException();
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        // Exactly 12 bytes are consumed. A shorter buffer is reported as InvalidProtocolData, and
        // extra bytes are left unread.
        try {
            this.sid = in.getInt();
            this.timestamp = in.getInt();
            this.seqId = in.getInt();
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    public ByteBuffer marshall(ByteBuffer out) {
        throw new UnsupportedOperationException();
    }
}
