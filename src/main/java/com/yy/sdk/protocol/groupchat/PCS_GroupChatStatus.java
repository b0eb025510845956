/*
 * Fixed 8-byte status message for a group chat: m_sid then m_status, encoded and decoded in the
 * same order.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PCS_GroupChatStatus implements Marshallable {
    public static final int URI = 11395;
    public int m_sid;
    public int m_status;

    public int size() {
        return 8;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        this.m_sid = in.getInt();
        this.m_status = in.getInt();
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.m_sid);
        out.putInt(this.m_status);
        return out;
    }

    public String toString() {
        // m_sid is printed as unsigned through the long mask, while m_status prints as a signed
        // int.
        return "PCS_GroupChatStatus [m_sid=" + (((long) this.m_sid) & 4294967295L) + ", m_status=" + this.m_status + "]";
    }
}
