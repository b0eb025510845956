/*
 * Invitation to an existing group: appId, seqId, sid, timestamp and invitor as ints, then the
 * InviteInfo vector and the name bytes, in the same order for marshall and unmarshall. unmarshall
 * also accepts two trailing longs, pretime and sendtime, which marshall and size never write.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.util.Log;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Vector;

public class PCS_AppApplyInviteGroupChat implements Marshallable {
    public static final int mUri = 516227;
    public int appId;
    public byte[] groupName;
    public int invitor;
    public long pretime;
    public long sendtime;
    public int seqId;
    public int sid;
    public int timestamp;
    public Vector<InviteInfo> vecInvites;

    public PCS_AppApplyInviteGroupChat() {
        this.vecInvites = new Vector();
    }

    public int size() {
        // 20 bytes for the five ints, plus the helper sizes of vecInvites and groupName, with
        // pretime and sendtime not counted.
        return ((IProtoHelper.calcMarshallSize(this.vecInvites) + 20) + IProtoHelper.calcMarshallSize(this.groupName));
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.appId);
        out.putInt(this.seqId);
        out.putInt(this.sid);
        out.putInt(this.timestamp);
        out.putInt(this.invitor);
        IProtoHelper.marshall(out, this.vecInvites, InviteInfo.class);
        IProtoHelper.marshall(out, this.groupName);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.appId = in.getInt();
            this.seqId = in.getInt();
            this.sid = in.getInt();
            this.timestamp = in.getInt();
            this.invitor = in.getInt();
            IProtoHelper.unMarshall(in, this.vecInvites, InviteInfo.class);
            this.groupName = IProtoHelper.unMarshallByteArray(in);
            // A missing name is logged at verbose level and replaced by an empty array, so after
            // unmarshall groupName is non-null unless it is later set directly.
            if (this.groupName == null) {
                Log.v("lorlator-group", "PCS_AppApplyInviteGroupChat unmarshall groupName == null.");
                this.groupName = "".getBytes();
            }
            // Both longs are read together only when 16 bytes remain; with fewer, for example 8,
            // both keep their previous values (0 on a fresh object) and the extra bytes are left
            // unread.
            if (in.remaining() >= 16) {
                this.pretime = in.getLong();
                this.sendtime = in.getLong();
            }
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    /**
     * pretime and sendtime are not shown.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("appId = " + this.appId + " seqId = " + (((long) this.seqId) & 4294967295L) + " sid = " + (((long) this.sid) & 4294967295L) + " timestamp = " + (((long) this.timestamp) & 4294967295L) + " invitor = " + (((long) this.invitor) & 4294967295L));
        sb.append(" groupName = ").append(this.groupName == null ? "null" : new String(this.groupName));
        if (this.vecInvites != null) {
            sb.append(" vecInvites = ");
            Iterator it = this.vecInvites.iterator();
            while (it.hasNext()) {
                sb.append(((InviteInfo) it.next()).toString() + " : ");
            }
        }
        return sb.toString();
    }
}
