/*
 * Message with uri 1972 and no body: size() is 0, marshall returns the buffer unchanged and
 * unmarshall reads nothing.
 */
package com.yy.sdk.protocol.offline;

import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PCS_OfflineMsgNormalACK implements Marshallable {
    public static final int uri = 1972;
    @Override
    public int size() {
        return 0;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) {
    }

}
