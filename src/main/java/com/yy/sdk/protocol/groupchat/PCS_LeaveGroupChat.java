/*
 * Group chat leave message whose two directions differ. marshall writes only sid, leaver and
 * seqId, 12 bytes, which is the value size returns. unmarshall also reads m_pretime and m_sendtime
 * when enough bytes follow.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCS_LeaveGroupChat implements Marshallable {
    public long m_pretime;
    public long m_sendtime;
    public int m_seqId;
    public int m_sid;
    public int m_stLeaver;

    public int size() {
        return 12;
    }

    /**
     * With 12 bytes in the buffer, the timestamps keep their prior values (0 on a new object).
     * With 20 bytes, 8 remain after seqId, which is fewer than 16, so both are skipped rather than
     * reading just one.
     */
    public void unmarshall(ByteBuffer inData) throws InvalidProtocolData {
        try {
            this.m_sid = inData.getInt();
            this.m_stLeaver = inData.getInt();
            this.m_seqId = inData.getInt();
            // the two timestamps are only present in newer packets
            if (inData.remaining() >= 16) {
                this.m_pretime = inData.getLong();
                this.m_sendtime = inData.getLong();
            }
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.m_sid);
        out.putInt(this.m_stLeaver);
        out.putInt(this.m_seqId);
        return out;
    }
}
