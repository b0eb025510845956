/*
 * Fixed 12-byte request to leave a media group: seqId then the 64-bit gid, encoded and decoded in
 * that order.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCS_UserLeaveMediaGroup implements Marshallable
{
    /**
     * 4 bytes of seqId plus 8 of gid.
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
            // A buffer shorter than 12 bytes becomes InvalidProtocolData; seqId may already be set
            // when the read of gid underflows.
            throw new InvalidProtocolData(e);
        }
    }

    @Override
    public String toString()
    {
        // seqId prints unsigned and gid prints signed.
        return "PCS_UserLeaveMediaGroup["
                + "seqId:" + (0xFFFFFFFFL&seqId)
                + ", gid:" + gid
                + "]";
    }

}
