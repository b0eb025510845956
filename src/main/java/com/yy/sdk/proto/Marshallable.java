/*
 * Contract for messages that report their byte size, write themselves into a ByteBuffer and read
 * themselves back.
 */
package com.yy.sdk.proto;

import java.nio.ByteBuffer;

public interface Marshallable {
    public int size();

    public ByteBuffer marshall(ByteBuffer out);

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData;
}
