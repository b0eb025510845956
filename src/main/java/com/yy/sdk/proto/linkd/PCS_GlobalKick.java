/*
 * Decodes a 6-byte server message made of a uid followed by a short kick cause. It is
 * receive-only, because marshall throws UnsupportedOperationException.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCS_GlobalKick implements Marshallable {
    public static short KICK_CAUSE_BLACKLIST = (short) 2;
    public static short KICK_CAUSE_COOKIE_EXPIRE = (short) 3;
    public static short KICK_CAUSE_OTHER_LOGIN = (short) 1;
    public static int URI = 34839;
    public short kickCause;
    public int uid;

    /**
     * The body is a 4-byte uid plus a 2-byte cause.
     */
    public int size() {
        return 6;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        throw new UnsupportedOperationException();
    }

    /**
     * Reads the uid first and then the cause. Too few bytes surface as InvalidProtocolData after
     * the stack trace is printed.
     */
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.uid = in.getInt();
            this.kickCause = in.getShort();
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new InvalidProtocolData(e);
        }
    }
}
