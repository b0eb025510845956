/*
 * Represents a message with no body: size is zero, marshall writes nothing and returns the buffer
 * unchanged, and unmarshall consumes no bytes.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PCS_ImKick implements Marshallable {
    public int size() {
        return 0;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
    }
}
