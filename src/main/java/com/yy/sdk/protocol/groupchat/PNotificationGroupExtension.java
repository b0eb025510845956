/*
 * Pushed notice of a group's extension: gid, seqId, the sender in from, then the extension string;
 * encoding and decoding share this order.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PNotificationGroupExtension implements Marshallable {

    public static final int mUri = 526467;

    public long gid;
    /**
     * from is written after seqId although it is declared before it; the wire order follows
     * marshall, not the order of declaration.
     */
    public int from;
    public String extension;
    public int seqId;
    public PNotificationGroupExtension() {
        
    }
    
    public int size() {
        // 8 bytes for gid and 4 each for seqId and from, plus the helper's size for the string.
        int size = 8 + 4 + 4;
        size += IProtoHelper.calcMarshallSize(extension);
        return size;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putLong(gid);
        out.putInt(seqId);
        out.putInt(from);
        IProtoHelper.marshall(out, extension);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        gid = in.getLong();
        seqId = in.getInt();
        from = in.getInt();
        extension = IProtoHelper.unMarshallShortString(in);
    }
    
    public String toString() {
        StringBuilder str = new StringBuilder();
        // gid prints signed because its mask keeps all 64 bits; seqId and from print unsigned.
        str.append("PNotificationGroupExtension [gid=").append(0xFFFFFFFFFFFFFFFFL & gid);
        str.append(", seqId=").append(0xFFFFFFFFL & seqId);
        str.append(", from=").append(0xFFFFFFFFL & from);
        str.append(", extension = ").append(extension);
        str.append("]");
        return str.toString();
    }
}
