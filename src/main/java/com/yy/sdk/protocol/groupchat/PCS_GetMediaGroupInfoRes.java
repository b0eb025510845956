/*
 * Encodes and decodes a media group info reply made of seqId, gid, the raw name bytes, transId,
 * and then a map of users keyed by Integer with PMediaUserInfo values. marshall and unmarshall
 * walk the fields in the same order. size must agree with marshall so that a caller can allocate
 * the buffer before writing.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class PCS_GetMediaGroupInfoRes implements Marshallable {
    public int seqId;
    public long gid;
    public byte[] name;
    public long transId;
    public Map<Integer, PMediaUserInfo> addUser = new HashMap();
    /**
     * Covers only the fixed fields: seqId 4, gid 8 and transId 8, giving 20. size() adds the
     * encoded lengths of name and addUser to this.
     */
    private static final int FixLength = 4 + 8 + 8;

    @Override
    public int size() {
        return FixLength + IProtoHelper.calcMarshallSize(name) + IProtoHelper.calcMarshallSize(addUser);
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(seqId);
        out.putLong(gid);
        IProtoHelper.marshall(out, name);
        out.putLong(transId);
        IProtoHelper.marshall(out, addUser, PMediaUserInfo.class);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        // A truncated buffer comes out as InvalidProtocolData. One already thrown by IProtoHelper
        // passes through unchanged, so callers handle a single exception type.
        try {
            seqId = in.getInt();
            gid = in.getLong();
            name = IProtoHelper.unMarshallByteArray(in);
            transId = in.getLong();
            IProtoHelper.unMarshall(in, addUser, Integer.class, PMediaUserInfo.class);
        } catch (InvalidProtocolData e) {
            throw e;
        } catch (BufferUnderflowException e2) {
            throw new InvalidProtocolData(e2);
        }
    }

    public String toString() {
        // Masking with 4294967295L prints seqId as unsigned, so -1 shows as 4294967295. A null
        // name prints as empty.
        return "PCS_GetMediaGroupInfoRes[seqId:" + (((long) this.seqId) & 4294967295L) + ", gid:" + this.gid + ", name:" + (this.name == null ? "" : new String(this.name)) + ", transId:"
 + this.transId + ", addUser.size():" + this.addUser.size() + "]";
    }
}
