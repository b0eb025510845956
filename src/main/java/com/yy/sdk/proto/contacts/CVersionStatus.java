/*
 * Decode-only 5-byte record: a version int followed by a status byte. marshall throws
 * UnsupportedOperationException, and a short buffer throws InvalidProtocolData wrapping the
 * underflow.
 */
package com.yy.sdk.proto.contacts;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class CVersionStatus implements Marshallable {
    public int version;
    public byte status;
    /**
     * Status codes 0 to 8 for comparing against the status byte; unmarshall does not check that
     * the byte is one of them.
     */
    public static final byte IMONLINE = 0;
    public static final byte IMHIDE = 1;
    public static final byte IMOFFLINE = 2;
    public static final byte ENUM_IMSTATUS_BUSY = 3;
    public static final byte ENUM_IMSTATUS_LEAVE = 4;
    public static final byte ENUM_IMSTATUS_GAMING = 5;
    public static final byte NO_REGISTER = 6;
    public static final byte ENUM_IMSTATUS_SLEEP = 7; // 无状态
    public static final byte ENUM_IMSTATUS_PUSH = 8; // push状态
    
    @Override
    public int size() {
        // Four bytes of version plus one byte of status.
        return 5;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            version = in.getInt();
            status = in.get();
        } catch (BufferUnderflowException e) {
        	e.printStackTrace();
            throw new InvalidProtocolData(e);
        }
    }
    
}
