/*
 * Request to create a group chat: appId, seqId and invitor as ints, then the InviteInfo vector of
 * invitees, the name bytes and a short attribute, in that order for both marshall and unmarshall.
 * size adds 12 + 2 fixed bytes to the helper sizes of the vector and name, and toString lists
 * invitees by unsigned uid only.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Vector;

public class PCS_AppApplyCreateGroupChat implements Marshallable {
    public static final int mUri = 514947;
    public int appId;
    public short groupAttr;
    public byte[] groupName;
    public int invitor;
    public int seqId;
    public Vector<InviteInfo> vecInvites;

    public PCS_AppApplyCreateGroupChat() {
        this.vecInvites = new Vector();
    }

    public int size() {
        // Example: three ints give 12 and the trailing short gives 2, so an empty vector and name
        // add only their helper-reported sizes to 14.
        return (((IProtoHelper.calcMarshallSize(this.vecInvites) + 12) + IProtoHelper.calcMarshallSize(this.groupName)) + 2);
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.appId);
        out.putInt(this.seqId);
        out.putInt(this.invitor);
        IProtoHelper.marshall(out, this.vecInvites, InviteInfo.class);
        IProtoHelper.marshall(out, this.groupName);
        // The attribute follows the variable-length name, so its position depends on the name's
        // encoded length.
        out.putShort(this.groupAttr);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.appId = in.getInt();
            this.seqId = in.getInt();
            this.invitor = in.getInt();
            IProtoHelper.unMarshall(in, this.vecInvites, InviteInfo.class);
            this.groupName = IProtoHelper.unMarshallByteArray(in);
            this.groupAttr = in.getShort();
        } catch (BufferUnderflowException e) {
            // Short input is reported as InvalidProtocolData, and fields read before the failure
            // keep their new values.
            throw new InvalidProtocolData(e);
        }
    }

    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("appId = " + this.appId + " seqId = " + (((long) this.seqId) & 4294967295L) + " invitor = " + (((long) this.invitor) & 4294967295L) + " groupName = ");
        // groupName may be null here. It is guarded, like the other toString
        // methods, which guard against null.
        if (this.groupName != null) {
            str.append(new String(this.groupName));
        }
        if (this.vecInvites != null) {
            str.append(" vecInvites = ");
            Iterator it = this.vecInvites.iterator();
            while (it.hasNext()) {
                str.append("uid(" + (((long) ((InviteInfo) it.next()).uid) & 4294967295L) + ")");
            }
        }
        str.append(" groupAttr = " + this.groupAttr);
        return str.toString();
    }
}
