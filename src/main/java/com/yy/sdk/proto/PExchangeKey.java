/*
 * Outgoing key exchange message carrying an RSA modulus and exponent, each written as a short
 * length followed by its bytes; it cannot be read back.
 */
package com.yy.sdk.proto;

import java.nio.ByteBuffer;

public class PExchangeKey implements Marshallable {
    public byte[] e;
    public byte[] publicKey;
    public int uri;

    public PExchangeKey() {
    }

    public PExchangeKey(int uri, byte[] rsa_e, byte[] rsa_n) {
        this.e = rsa_e;
        this.publicKey = rsa_n;
        this.uri = uri;
    }

    /**
     * The two 2-byte length prefixes account for the 4: a 256-byte modulus and a 3-byte exponent
     * give 263.
     */
    public int size() {
        return (this.e.length + 4) + this.publicKey.length;
    }

    /**
     * The modulus is written before the exponent, the reverse of the constructor's argument order.
     */
    public ByteBuffer marshall(ByteBuffer out) {
        out.putShort((short) this.publicKey.length);
        out.put(this.publicKey);
        out.putShort((short) this.e.length);
        out.put(this.e);
        return out;
    }

    public void unmarshall(ByteBuffer in) {
        throw new UnsupportedOperationException();
    }
}
