/*
 * Sends an acknowledgement carrying sid, timestamp and sendTime. unmarshall throws, so this
 * message only goes out.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PCS_GroupChatMessageAck implements Marshallable {
    public static final int URI = 519299;
    public long sendTime;
    public int sid;
    public int timestamp;

    public int size() {
        // 16 is two ints (8) plus one long (8), matching what marshall writes.
        return 16;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        throw new UnsupportedOperationException();
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.sid);
        out.putInt(this.timestamp);
        out.putLong(this.sendTime);
        return out;
    }
}
