/*
 * Read-only server push of a group chat message: session fields, sender, type, text, two times and
 * a flag are decoded in wire order; size and marshall throw.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PSS_GroupChatMessageFromServer implements Marshallable {
    public static final int URI = 518019;
    /**
     * These TYPE_ constants are never compared with msgType here; unmarshall stores whatever short
     * arrives.
     */
    public final static int TYPE_TEXT = 1;
    public final static int TYPE_PICTURE = 2;
    public final static int TYPE_VOICE = 3;
    public final static int TYPE_VIDEO = 4;
    public final static int TYPE_SIGNAL = 5;
    
    public int sid;
    public int timestamp;
    public int sender;
    public short msgType;
    public byte[] strText;
    public long preTime;
    public long sendTime;
    public short flag;

    public PSS_GroupChatMessageFromServer() {
    }

    public int size() {
        throw new UnsupportedOperationException();
    }

    public ByteBuffer marshall(ByteBuffer out) {
        throw new UnsupportedOperationException();
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.sid = in.getInt();
            this.timestamp = in.getInt();
            this.sender = in.getInt();
            this.msgType = in.getShort();
            // The text length is known only from the helper's read, so preTime, sendTime and flag
            // sit at offsets that vary with it.
            this.strText = IProtoHelper.unMarshallByteArray(in);
            this.preTime = in.getLong();
            this.sendTime = in.getLong();
            this.flag = in.getShort();
        } catch (BufferUnderflowException ex) {
            // Any short read, including a missing trailing flag, becomes InvalidProtocolData.
            throw new InvalidProtocolData(ex);
        }
    }
}
