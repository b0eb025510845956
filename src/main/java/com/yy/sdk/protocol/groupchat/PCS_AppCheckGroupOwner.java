/*
 * Send-only query about group ownership: five ints in the order appId, sid, timestamp, user,
 * seqId, giving a fixed size of 20 bytes, with decoding unsupported.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PCS_AppCheckGroupOwner implements Marshallable {
    public static final int URI = 520579;
    public int appId;
    public int seqId;
    public int sid;
    public int timestamp;
    public int user;

    public int size() {
        return 20;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.appId);
        // seqId is written last, after user, not next to appId as in the group-chat requests.
        out.putInt(this.sid);
        out.putInt(this.timestamp);
        out.putInt(this.user);
        out.putInt(this.seqId);
        return out;
    }

    public void unmarshall(ByteBuffer in) {
        throw new UnsupportedOperationException();
    }

    public String toString() {
        String s = "appId = " + this.appId + " seqId = " + this.seqId + " sid = " + (((long) this.sid) & 4294967295L) + " timestamp = " + (((long) this.timestamp) & 4294967295L) + " user = " + (((long) this.user) & 4294967295L);
        return s;
    }
}
