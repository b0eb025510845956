/*
 * Request-only message: marshall writes sid, timestamp, seqId, time1, time2 and maxCount in that
 * order, and unmarshall is not supported.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PCS_GetMissedGroupChatMessage implements Marshallable {
    public static final int URI = 519555;
    public short maxCount;
    public int seqId;
    public int sid;
    public long time1;
    public long time2;
    public int timestamp;

    public int size() {
        // Fixed size 30 is three ints (12) plus two longs (16) plus one short (2). It must change
        // along with any field added to marshall.
        return 30;
    }

    public void unmarshall(ByteBuffer inData) throws InvalidProtocolData {
        throw new UnsupportedOperationException();
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.sid);
        out.putInt(this.timestamp);
        out.putInt(this.seqId);
        out.putLong(this.time1);
        out.putLong(this.time2);
        out.putShort(this.maxCount);
        return out;
    }
}
