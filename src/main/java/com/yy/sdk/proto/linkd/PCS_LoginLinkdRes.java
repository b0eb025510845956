/*
 * Holds a single int result that is written and read as one 4-byte value, with size reporting
 * SIZE.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PCS_LoginLinkdRes implements Marshallable {
    private static final int SIZE = 4;
    public static final int uri = 513047;
    public int res;

    public int size() {
        return SIZE;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.res);
        return out;
    }

    /**
     * There is no underflow handling here, so a buffer with fewer than 4 bytes left throws
     * BufferUnderflowException to the caller.
     */
    public void unmarshall(ByteBuffer in) {
        this.res = in.getInt();
    }

    public String toString() {
        return "PCS_LoginLinkdRes res=" + this.res;
    }
}
