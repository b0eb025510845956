/*
 * Request-only encoder: marshall writes uid, appId, userName, groupAttr, gid, seqId and the gids
 * set in that order. size mirrors the same order, and unmarshall is unsupported.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;
import java.util.HashSet;

public class PCS_GetUserGroupByNameV2 implements Marshallable {
    public static final int URI = 516995;
    public int appId;
    public long gid = 0;
    public HashSet<Long> gids = new HashSet();
    public short groupAttr;
    public int seqId = 0;
    public int uid;
    public byte[] userName;

    public int size() {
        // The fixed parts are 4 + 4 + 2 + 8 + 4 = 22 bytes, plus the encoded sizes of userName and
        // gids. The trailing + 0 adds nothing.
        return ((((((4 + 4) + IProtoHelper.calcMarshallSize(this.userName)) + 2) + 8) + 4) + IProtoHelper.calcMarshallSize(this.gids)) + 0;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        throw new UnsupportedOperationException();
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.uid);
        out.putInt(this.appId);
        IProtoHelper.marshall(out, this.userName);
        out.putShort(this.groupAttr);
        out.putLong(this.gid);
        out.putInt(this.seqId);
        IProtoHelper.marshall(out, this.gids, Long.class);
        return out;
    }
}
