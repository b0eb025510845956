/*
 * Sends and reads a 4-byte body holding only a uid, which defaults to 0. unmarshall maps a short
 * buffer to InvalidProtocolData after printing the stack trace.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PSC_PingCheckConn implements Marshallable {
    /**
     * mUri is static, so a subclass declaring its own mUri hides this value rather than replacing
     * it.
     */
    public static final int mUri = 128279;
    public int m_uid = 0;

    public int size() {
        return 4;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.m_uid);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.m_uid = in.getInt();
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new InvalidProtocolData(e);
        }
    }
}
