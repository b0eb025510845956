/*
 * Leave message addressed by the 64-bit m_gid. It carries m_gid, m_stLeaver and m_seqId in the
 * same order both ways, 16 bytes in all, as size returns.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCS_LeaveGroupChat2 implements Marshallable {
    public long m_gid;
    public int m_seqId;
    public int m_stLeaver;

    public int size() {
        return (8 + 4) + 4;
    }

    public void unmarshall(ByteBuffer inData) throws InvalidProtocolData {
        // There is no optional tail here, so any trailing bytes are left unread in the buffer.
        try {
            this.m_gid = inData.getLong();
            this.m_stLeaver = inData.getInt();
            this.m_seqId = inData.getInt();
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putLong(this.m_gid);
        out.putInt(this.m_stLeaver);
        out.putInt(this.m_seqId);
        return out;
    }
}
