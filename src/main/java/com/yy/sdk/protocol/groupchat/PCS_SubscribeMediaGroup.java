/*
 * Subscribes to a media group: the 64-bit gid followed by an int reserve, 12 bytes in both
 * directions.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCS_SubscribeMediaGroup implements Marshallable {
    public long gid;
    public int reserve;

    @Override
    public int size() {
        // 8 for gid and 4 for reserve; the + 0 adds no further field. This must stay equal to what
        // marshall writes.
        return (8 + 4) + 0;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putLong(this.gid);
        out.putInt(this.reserve);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.gid = in.getLong();
            this.reserve = in.getInt();
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }
}
