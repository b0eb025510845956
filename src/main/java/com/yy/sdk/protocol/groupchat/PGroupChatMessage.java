/*
 * A group chat message holding sender, type, text bytes and send time, encoded and decoded in that
 * order, with no URI constant of its own.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PGroupChatMessage implements Marshallable {
    public int sender;
    public short msgType;
    public byte[] strText;
    public long sendTime;

    public PGroupChatMessage() {
    }

    public int size() {
        // The 6 covers the int sender and the short msgType, and the 8 covers the long sendTime;
        // the text size sits between them, as in the write order.
        return 6 + IProtoHelper.calcMarshallSize(this.strText) + 8;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.sender);
        out.putShort(this.msgType);
        IProtoHelper.marshall(out, this.strText);
        out.putLong(this.sendTime);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.sender = in.getInt();
            this.msgType = in.getShort();
            this.strText = IProtoHelper.unMarshallByteArray(in);
            this.sendTime = in.getLong();
        } catch (BufferUnderflowException ex) {
            // A message cut short surfaces as InvalidProtocolData.
            throw new InvalidProtocolData(ex);
        }
    }
}
