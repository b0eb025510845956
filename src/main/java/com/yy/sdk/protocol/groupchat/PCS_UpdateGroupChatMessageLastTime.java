/*
 * Sends the last-read time for a group chat: sid, timestamp and seqId, then the long lastTime.
 * unmarshall is unsupported.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PCS_UpdateGroupChatMessageLastTime implements Marshallable {
    public static final int URI = 518275;
    public long lastTime;
    public int seqId;
    public int sid;
    public int timestamp;

    public int size() {
        // 20 is three ints (12) plus one long (8), matching what marshall writes.
        return 20;
    }

    public void unmarshall(ByteBuffer inData) throws InvalidProtocolData {
        throw new UnsupportedOperationException();
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.sid);
        out.putInt(this.timestamp);
        out.putInt(this.seqId);
        out.putLong(this.lastTime);
        return out;
    }
}
