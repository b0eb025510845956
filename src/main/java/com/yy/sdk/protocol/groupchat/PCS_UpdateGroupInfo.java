/*
 * Encodes an outgoing request that carries a group name and six int fields; it only writes, so
 * decoding throws UnsupportedOperationException.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PCS_UpdateGroupInfo implements Marshallable {
    public static final int URI = 512387;
    public byte[] groupName;
    public int appId;
    public int seqId;
    public int sid;
    public int timestamp;
    public int uid;
    public int option;

    public PCS_UpdateGroupInfo() {
    }

    public int size() {
        // The 24 bytes cover the six ints that marshall writes; the name's size comes from the
        // same helper that writes the name, so the two stay in step.
        return 24 + IProtoHelper.calcMarshallSize(this.groupName);
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.uid);
        out.putInt(this.appId);
        out.putInt(this.sid);
        out.putInt(this.timestamp);
        out.putInt(this.option);
        IProtoHelper.marshall(out, this.groupName);
        out.putInt(this.seqId);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        throw new UnsupportedOperationException();
    }
}
