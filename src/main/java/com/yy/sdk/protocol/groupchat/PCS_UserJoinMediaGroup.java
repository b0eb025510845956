/*
 * Fixed 16-byte request to join a media group: seqId, the 64-bit gid and a reserved int, written
 * and read in that same order.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCS_UserJoinMediaGroup implements Marshallable
{
    /**
     * 4 bytes for seqId, plus 8 for gid, plus 4 for reserver; this must change with any field
     * added to marshall.
     */
    private final static int FixLength = 16;
    public int seqId;
    public long gid;
    public int reserver;

    @Override
    public int size()
    {
        return FixLength;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out)
    {
        out.putInt(seqId);
        out.putLong(gid);
        out.putInt(reserver);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData
    {
        try
        {
            seqId = in.getInt();
            gid = in.getLong();
            reserver = in.getInt();
        }
        catch (BufferUnderflowException e)
        {
            // A short buffer surfaces as the checked InvalidProtocolData rather than the unchecked
            // underflow.
            throw new InvalidProtocolData(e);
        }
    }

    @Override
    public String toString()
    {
        // The int fields are masked to unsigned longs, so a seqId of -1 prints as 4294967295.
        return "PCS_UserJoinMediaGroup["
                + "seqId:" + (0xFFFFFFFFL&seqId)
                + ", gid:" + gid
                + ", reserver:" + (0xFFFFFFFFL&reserver)
                + "]";
    }
}
