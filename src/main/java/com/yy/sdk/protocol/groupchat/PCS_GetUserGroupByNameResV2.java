/*
 * Response-only decoder for a group lookup by user name. It reads uid, appId, the userName bytes
 * and a vector of PGroupInfos, then an optional trailing seqId. size and marshall are unsupported.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

public class PCS_GetUserGroupByNameResV2 implements Marshallable {
    public static final int URI = 517251;
    public int appId;
    public Vector<PGroupInfos> groups = new Vector();
    /**
     * Starts at 0, so a packet that ends right after groups still leaves seqId defined.
     */
    public int seqId = 0;
    public int uid;
    public byte[] userName;

    public int size() {
        throw new UnsupportedOperationException();
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.uid = in.getInt();
            this.appId = in.getInt();
            this.userName = IProtoHelper.unMarshallByteArray(in);
            IProtoHelper.unMarshall(in, this.groups, PGroupInfos.class);
            // seqId is optional at the end of the packet
            if (in.remaining() > 0) {
                // Any remaining byte triggers this read. With only 1 to 3 bytes left, getInt
                // underflows and the whole decode fails with InvalidProtocolData instead of
                // ignoring the tail.
                this.seqId = in.getInt();
            }
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    public ByteBuffer marshall(ByteBuffer out) {
        throw new UnsupportedOperationException();
    }
}
