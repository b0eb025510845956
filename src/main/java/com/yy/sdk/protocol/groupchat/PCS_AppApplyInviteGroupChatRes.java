/*
 * Receive-only reply to a group invitation: unmarshall reads appId, seqId, sid, timestamp and
 * invitor, then the not-invited InviteInfo vector, then the blacklist, resCode and numberLimit,
 * each gated on remaining bytes. The layout follows PCS_AppApplyCreateGroupChatRes except for the
 * extra invitor int, and size and marshall are unsupported.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Vector;

public class PCS_AppApplyInviteGroupChatRes implements Marshallable {
    public static final int mUri = 516483;
    public int appId;
    public int invitor;
    public int numberLimit;
    public int resCode;
    public int seqId;
    public int sid;
    public int timestamp;
    public Vector<InviteInfo> vecBlacklist;
    public Vector<InviteInfo> vecNotInvited;

    public PCS_AppApplyInviteGroupChatRes() {
        this.vecNotInvited = new Vector();
        this.vecBlacklist = new Vector();
        // A reply that ends before numberLimit leaves -1 here rather than 0.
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
            this.invitor = in.getInt();
            IProtoHelper.unMarshall(in, this.vecNotInvited, InviteInfo.class);
            // The blacklist is read only when 2 or more bytes remain; otherwise it stays empty and
            // both int fields below are skipped too.
            if (in.remaining() >= 2) {
                IProtoHelper.unMarshall(in, this.vecBlacklist, InviteInfo.class);
            }
            // Example: 4 bytes left after the vectors set resCode and leave numberLimit at -1.
            if (in.remaining() >= 4) {
                this.resCode = in.getInt();
            }
            if (in.remaining() >= 4) {
                this.numberLimit = in.getInt();
            }
        } catch (BufferUnderflowException e) {
            // An underflow in the required fields or inside a vector becomes InvalidProtocolData.
            throw new InvalidProtocolData(e);
        }
    }

    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(" appId = " + this.appId + " seqId = " + (((long) this.seqId) & 4294967295L) + " sid = " + (((long) this.sid) & 4294967295L) + " timestamp = " + (((long) this.timestamp) & 4294967295L) + " invitor = " + (((long) this.invitor) & 4294967295L));
        // Empty vectors are skipped, and each invitee prints as its InviteInfo text followed by a
        // colon separator.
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
