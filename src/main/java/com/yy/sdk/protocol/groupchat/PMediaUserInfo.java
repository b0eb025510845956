/*
 * Fixed 8-byte per-user media status: two shorts, flag and status, then a reserved int, written
 * and read in that order.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PMediaUserInfo implements Marshallable {
    
    /**
     * 2 + 2 + 4 bytes.
     */
    private final static int FixLength = 8;
    public short flag;
    public short status;
    public int reserver;
    
    @Override
    public int size() {
        return FixLength;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putShort(flag);
        out.putShort(status);
        out.putInt(reserver);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            flag = in.getShort();
            status = in.getShort();
            reserver = in.getInt();
        } catch (BufferUnderflowException e) {
            // A buffer under 8 bytes becomes InvalidProtocolData.
            throw new InvalidProtocolData(e);
        }
    }

    public String toString() {
        // Only reserver is masked to unsigned; flag and status print as signed shorts, so a status
        // of -1 shows as -1.
        return "PMediaUserInfo["
                + "flag:" + flag
                + ", status:" + status
                + ", reserver:" + (0xFFFFFFFFL&reserver)
                + "]";
    }
}
