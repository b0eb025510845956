/*
 * Encode-only remark message. marshall writes appId, seqId, gid, then the remark bytes through
 * IProtoHelper. size matches that layout, and unmarshall throws UnsupportedOperationException.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PUpdateGroupRemark implements Marshallable {
    public static final int URI = 521603;
    public int appId;
    public long gid;
    public byte[] remark;
    public int seqId;

    public int size() {
        // 16 fixed bytes for two ints and a long, plus the helper's encoded size of the remark
        // bytes.
        return IProtoHelper.calcMarshallSize(this.remark) + 16;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.appId);
        out.putInt(this.seqId);
        out.putLong(this.gid);
        IProtoHelper.marshall(out, this.remark);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        throw new UnsupportedOperationException();
    }

    public String toString() {
        StringBuilder builder = new StringBuilder().append("appId=").append(4294967295L & ((long) this.appId)).append(", seqId=").append(4294967295L & ((long) this.seqId)).append(", gid=").append(this.gid & -1).append(", remark=");
        // A null remark prints as the word null rather than failing in the String constructor.
        String remarkText = this.remark == null ? "null" : new String(this.remark);
        return builder.append(remarkText).toString();
    }
}
