/*
 * Outgoing sleep ping with an empty body: size is zero and marshall writes nothing, while decoding
 * is unsupported, so the message is send-only.
 */
package com.yy.sdk.proto.sleep;

import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PCS_IMSleepPing implements Marshallable {
    public static final int URI = 11799;

    public int size() {
        return 0;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        return out;
    }

    public void unmarshall(ByteBuffer in) {
        throw new UnsupportedOperationException();
    }
}
