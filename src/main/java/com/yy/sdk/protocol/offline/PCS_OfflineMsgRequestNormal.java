/*
 * Request with uri 1460 and an empty body: size() is 0 and marshall returns the buffer without
 * writing.
 */
package com.yy.sdk.protocol.offline;

import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PCS_OfflineMsgRequestNormal implements Marshallable {
    public static final int uri = 1460;

    public PCS_OfflineMsgRequestNormal() {
    }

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
        // Decoding is not supported; any call fails with this exception instead of giving an empty
        // object.
        throw new UnsupportedOperationException();
    }
}
