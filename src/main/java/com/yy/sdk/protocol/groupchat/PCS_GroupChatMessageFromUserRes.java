/*
 * Decodes the reply to a sent group chat message: sid, timestamp and seqId, then an optional
 * resCode. size and marshall are unsupported.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCS_GroupChatMessageFromUserRes implements Marshallable {
    public static final int URI = 517763;
    public int resCode = 200;
    public int seqId;
    public int sid;
    public int timestamp;

    public int size() {
        throw new UnsupportedOperationException();
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.sid = in.getInt();
            this.timestamp = in.getInt();
            this.seqId = in.getInt();
            // resCode is optional; stays 200 when absent
            if (in.remaining() > 0) {
                // Any remaining byte triggers this read. A tail of 1 to 3 bytes therefore
                // underflows and becomes InvalidProtocolData instead of keeping 200.
                this.resCode = in.getInt();
            }
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    public ByteBuffer marshall(ByteBuffer out) {
        throw new UnsupportedOperationException();
    }
}
