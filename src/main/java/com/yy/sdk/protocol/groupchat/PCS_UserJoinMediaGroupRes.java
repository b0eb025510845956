/*
 * Fixed 28-byte reply to a media group join, carrying seqId, resCode, gid, sid, flag and a
 * reserved int; marshall and unmarshall walk the fields in the same order, so both ends must agree
 * on it.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCS_UserJoinMediaGroupRes implements Marshallable
{
    /**
     * Five 4-byte ints plus the 8-byte gid: 20 + 8 = 28.
     */
    private final static int FixLength = 28;
    public int seqId;
    public int resCode;
    public long gid;
    public int sid;
    public int flag;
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
        out.putInt(resCode);
        out.putLong(gid);
        out.putInt(sid);
        out.putInt(flag);
        out.putInt(reserver);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData
    {
        try
        {
            seqId = in.getInt();
            resCode = in.getInt();
            gid = in.getLong();
            sid = in.getInt();
            flag = in.getInt();
            reserver = in.getInt();
        }
        catch (BufferUnderflowException e)
        {
            // Any read past the end becomes InvalidProtocolData; on a truncated reply the fields
            // read before the failure keep their new values and the rest stay unchanged.
            throw new InvalidProtocolData(e);
        }
    }

    @Override
    public String toString()
    {
        // The print order differs from the wire order; the int fields print unsigned and gid
        // prints signed.
        return "PCS_UserJoinMediaGroupRes["
                + "seqId:" + (0xFFFFFFFFL&seqId)
                + ", gid:" + gid
                + ", sid:" + (0xFFFFFFFFL&sid)
                + ", resCode:" + (0xFFFFFFFFL&resCode)
                + ", flag:" + (0xFFFFFFFFL&flag)
                + ", reserver:" + (0xFFFFFFFFL&reserver)
                + "]";
    }
}
