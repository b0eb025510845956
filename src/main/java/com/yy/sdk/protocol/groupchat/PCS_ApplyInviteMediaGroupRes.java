/*
 * Encodes and decodes a fixed 18-byte reply to a video-group join application. marshall and
 * unmarshall share the order seqId, gid, sid, status.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * @brief Description:群聊申请加入应答
 */
public class PCS_ApplyInviteMediaGroupRes implements Marshallable {

    /**
     * 18 bytes: 4 seqId, 8 gid, 4 sid and 2 status.
     */
    private static final int FixLength = 18;

    public int seqId;

    public long gid;

    public int sid;

    public short status;

    public PCS_ApplyInviteMediaGroupRes() {
    }

    @Override
    public int size() {
        return FixLength;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(seqId);
        out.putLong(gid);
        out.putInt(sid);
        // status is the last field and is only 2 bytes wide.
        out.putShort(status);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            seqId = in.getInt();
            gid = in.getLong();
            sid = in.getInt();
            status = in.getShort();
        } catch (BufferUnderflowException e) {
            // A buffer shorter than 18 bytes becomes InvalidProtocolData.
            throw new InvalidProtocolData(e);
        }
    }

    @Override
    public String toString() {
        String result = "";
        // seqId and sid are masked to unsigned, while gid and status print signed. For example, a
        // status of -1 prints as -1.
        result += "PCS_ApplyInviteMediaGroupRes[seqId:"
                + (seqId & 0xFFFFFFFFl) + ", gid:" + (gid) + ", sid:"
                + (sid & 0xFFFFFFFFl) + ", status:" + (status) + "]";
        return result;
    }
}
