/*
 * Receive-only reply to the uid-by-name request: unmarshall reads uid, appId and seqId as ints, in
 * the same order the request writes them, then a String-to-Integer map into resultUids.
 */
package com.yy.sdk.protocol.contacts;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class PCS_GetUidByAppUserNameRes implements Marshallable {
    public static final int URI = 515101;
    public int appId;
    public int seqId;
    public HashMap<String, Integer> resultUids;
    public int uid;

    public PCS_GetUidByAppUserNameRes() {
        this.resultUids = new HashMap();
    }

    public int size() {
        throw new UnsupportedOperationException();
    }

    public ByteBuffer marshall(ByteBuffer out) {
        throw new UnsupportedOperationException();
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.uid = in.getInt();
            this.appId = in.getInt();
            this.seqId = in.getInt();
            // Entries go into the map created in the constructor, which is not cleared first.
            IProtoHelper.unMarshall(in, this.resultUids, String.class, Integer.class);
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            // Running out of bytes is reported as the checked InvalidProtocolData.
            throw new InvalidProtocolData(e);
        }
    }
}
