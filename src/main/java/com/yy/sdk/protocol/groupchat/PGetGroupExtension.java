/*
 * Request for a group's extension, a fixed 12 bytes: the 64-bit gid followed by seqId.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PGetGroupExtension implements Marshallable {

    public static final int mUri = 525955;

    public long gid;
    public int seqId;
    public PGetGroupExtension() {
        
    }
    
    public int size() {
        // 8 bytes of gid plus 4 of seqId.
        return 8 + 4;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putLong(gid);
        out.putInt(seqId);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        gid = in.getLong();
        seqId = in.getInt();
    }

    public String toString() {
        StringBuilder str = new StringBuilder();
        // The 64-bit mask keeps every bit, so gid prints as a signed long, while seqId, masked to
        // 32 bits, prints unsigned.
        str.append("PGetGroupExtension [gid=").append(0xFFFFFFFFFFFFFFFFL & gid);
        str.append(", seqId=").append(0xFFFFFFFFL & seqId);
        str.append("]");
        return str.toString();
    }
}
