/*
 * Reply to leaving a media group, with the same 12-byte layout as the leave request: seqId then
 * gid, in the same order in both directions.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCS_UserLeaveMediaGroupRes implements Marshallable
{
    /**
     * A 4-byte seqId plus an 8-byte gid; size() returns this no matter what the fields hold.
     */
    private final static int FixLength = 12;
    public int seqId;
    public long gid;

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
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData
    {
        try
        {
            seqId = in.getInt();
            gid = in.getLong();
        }
        catch (BufferUnderflowException e)
        {
            // A truncated reply turns into InvalidProtocolData instead of an unchecked
            // BufferUnderflowException.
            throw new InvalidProtocolData(e);
        }
    }

    @Override
    public String toString()
    {
        return "PCS_UserLeaveMediaGroupRes["
                + "seqId:" + (0xFFFFFFFFL&seqId)
                + ", gid:" + gid
                + "]";
    }
}
