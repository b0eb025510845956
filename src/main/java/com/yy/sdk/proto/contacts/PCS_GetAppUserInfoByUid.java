/*
 * Encode-only request for the app user names of a list of uids. It writes uid, appId and seqId as
 * three ints, then the uid vector in IProtoHelper's format; unmarshall throws
 * UnsupportedOperationException.
 */
package com.yy.sdk.proto.contacts;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * 功能说明：uid换取app username
 */
public class PCS_GetAppUserInfoByUid implements Marshallable {

    public static final int URI = 514333;

    public int uid;
    public int appId;
    public int seqId;

    /*@ non_null @*/public Vector<Integer> unknownUids = new Vector<Integer>();

    @Override
    public int size() {
        // The 12 covers the three leading ints; IProtoHelper adds the vector's encoded size.
        return 12 + IProtoHelper.calcMarshallSize(unknownUids);
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(uid);
        out.putInt(appId);
        out.putInt(seqId);
        IProtoHelper.<Integer> marshall(out, this.unknownUids, Integer.class);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        throw new UnsupportedOperationException();
    }
}
