/*
 * Receive-only reply to group creation: unmarshall reads appId, seqId, sid and timestamp, then the
 * not-invited InviteInfo vector, then tail fields that are read only when enough bytes remain.
 * size and marshall are unsupported, and toString prints the ids as unsigned along with each
 * listed invitee.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Vector;

public class PCS_AppApplyCreateGroupChatRes implements Marshallable {
    public static final int mUri = 515203;
    public int appId;
    public int numberLimit;
    public int resCode;
    public int seqId;
    public int sid;
    public int timestamp;
    public Vector<InviteInfo> vecBlacklist;
    public Vector<InviteInfo> vecNotInvited;

    public PCS_AppApplyCreateGroupChatRes() {
        this.vecNotInvited = new Vector();
        this.vecBlacklist = new Vector();
        // -1 stays in numberLimit when the reply ends before that field.
        this.numberLimit = -1;
    }

    public int size() {
        throw new UnsupportedOperationException();
    }

    public ByteBuffer marshall(ByteBuffer out) {
        throw new UnsupportedOperationException();
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.appId = in.getInt();
            this.seqId = in.getInt();
            this.sid = in.getInt();
            this.timestamp = in.getInt();
            IProtoHelper.unMarshall(in, this.vecNotInvited, InviteInfo.class);
            // A reply that ends right after vecNotInvited leaves vecBlacklist empty, resCode 0 and
            // numberLimit -1.
            if (in.remaining() >= 2) {
                IProtoHelper.unMarshall(in, this.vecBlacklist, InviteInfo.class);
            }
            // Each int is read only when 4 bytes are left; for example, 6 remaining bytes set
            // resCode and keep numberLimit at -1.
            if (in.remaining() >= 4) {
                this.resCode = in.getInt();
            }
            if (in.remaining() >= 4) {
                this.numberLimit = in.getInt();
            }
        } catch (BufferUnderflowException e) {
            // An underflow inside a vector is also reported as InvalidProtocolData.
            throw new InvalidProtocolData(e);
        }
    }

    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(" appId = " + this.appId + " seqId = " + (((long) this.seqId) & 4294967295L) + " sid = " + (((long) this.sid) & 4294967295L) + " timestamp = " + (((long) this.timestamp) & 4294967295L));
        // Empty vectors are omitted, while resCode and numberLimit are always appended.
        if (!(this.vecNotInvited == null || this.vecNotInvited.isEmpty())) {
            str.append(" vecNotInvited = ");
            Iterator it = this.vecNotInvited.iterator();
            while (it.hasNext()) {
                str.append(((InviteInfo) it.next()).toString() + " : ");
            }
        }
        if (!(this.vecBlacklist == null || this.vecBlacklist.isEmpty())) {
            str.append(" vecBlacklist = ");
            Iterator it2 = this.vecBlacklist.iterator();
            while (it2.hasNext()) {
                str.append(((InviteInfo) it2.next()).toString() + " : ");
            }
        }
        str.append(", resCode:").append(this.resCode);
        str.append(", numberLimit:").append(this.numberLimit);
        return str.toString();
    }
}
