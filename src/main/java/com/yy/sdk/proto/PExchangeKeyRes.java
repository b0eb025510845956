/*
 * Incoming reply holding an encrypted session key, read as a short length followed by that many
 * bytes; running out of bytes becomes InvalidProtocolData.
 */
package com.yy.sdk.proto;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PExchangeKeyRes implements Marshallable {
    public byte[] encSessionKey = null;

    public int size() {
        // Counts the 2-byte length prefix plus the key, and gives 0 before any key has been read.
        return this.encSessionKey == null ? 0 : this.encSessionKey.length + 2;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        return null;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            int encSessionKeyLen = in.getShort();
            this.encSessionKey = new byte[encSessionKeyLen];
            in.get(this.encSessionKey, 0, encSessionKeyLen);
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new InvalidProtocolData(e);
        }
    }
}
