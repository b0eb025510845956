/*
 * Sends a user's group chat text: marshall writes sid, timestamp, seqId, msgType and the strText
 * bytes. unmarshall is unsupported.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PCS_GroupChatMessageFromUser implements Marshallable {
    public static final int URI = 517507;
    public short msgType;
    public int seqId;
    public int sid;
    public byte[] strText;
    public int timestamp;

    public int size() {
        // 14 fixed bytes (three ints and a short) plus the encoded size of strText, which is the
        // only variable-length part.
        return (((4 + 4) + 4) + 2) + IProtoHelper.calcMarshallSize(this.strText);
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        throw new UnsupportedOperationException();
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.sid);
        out.putInt(this.timestamp);
        out.putInt(this.seqId);
        out.putShort(this.msgType);
        IProtoHelper.marshall(out, this.strText);
        return out;
    }
}
