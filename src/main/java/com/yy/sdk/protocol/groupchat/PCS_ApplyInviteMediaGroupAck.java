/*
 * Encodes and decodes a fixed 16-byte acknowledgement carrying seqId, gid and sid in that order.
 * Both directions use the same sequence. It has no toString, so logging it shows the default
 * Object form.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * @brief Description:群聊申请加入应答
 */
public class PCS_ApplyInviteMediaGroupAck implements Marshallable {

    /**
     * 16 bytes: 4 seqId, 8 gid and 4 sid.
     */
    private static final int FixLength = 16;

    public int seqId;

    public long gid;

    public int sid;

    public PCS_ApplyInviteMediaGroupAck() {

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
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            seqId = in.getInt();
            gid = in.getLong();
            sid = in.getInt();
        } catch (BufferUnderflowException e) {
            // A buffer shorter than 16 bytes becomes InvalidProtocolData.
            throw new InvalidProtocolData(e);
        }
    }
}
