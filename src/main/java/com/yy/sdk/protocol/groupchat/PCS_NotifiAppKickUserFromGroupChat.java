/*
 * Decodes a server notice that a user was removed from a group chat. It reads appId, sid,
 * timestamp, kickedUid and admin, plus pretime and sendtime when at least 16 more bytes follow.
 * Sending is unsupported.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCS_NotifiAppKickUserFromGroupChat implements Marshallable {
    public static final int URI = 521347;
    public int admin;
    public int appId;
    public int kickedUid;
    public long pretime;
    public long sendtime;
    public int sid;
    public int timestamp;

    public int size() {
        throw new UnsupportedOperationException();
    }

    /**
     * The five ints need 20 bytes, and a shorter buffer becomes InvalidProtocolData. After them, a
     * tail of 8 bytes is ignored, and both times keep their prior values (0 on a new object).
     */
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.appId = in.getInt();
            this.sid = in.getInt();
            this.timestamp = in.getInt();
            this.kickedUid = in.getInt();
            this.admin = in.getInt();
            // the two timestamps are only present in newer packets
            if (in.remaining() >= 16) {
                this.pretime = in.getLong();
                this.sendtime = in.getLong();
            }
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    public ByteBuffer marshall(ByteBuffer out) {
        throw new UnsupportedOperationException();
    }
}
