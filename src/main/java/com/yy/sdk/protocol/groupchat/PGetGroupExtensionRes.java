/*
 * Reply carrying a group's extension string: gid, seqId and resCode as fixed fields, then the
 * string, in the same order for encoding and decoding.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PGetGroupExtensionRes implements Marshallable {

    public static final int mUri = 526211;

    public long gid;
    public String extension;
    public int seqId;
    public int resCode;
    public PGetGroupExtensionRes() {
        
    }
    
    public int size() {
        // 8 bytes for gid and 4 each for seqId and resCode; the string adds whatever size the
        // helper reports for its encoded form.
        int size = 8 + 4 + 4;
        size += IProtoHelper.calcMarshallSize(extension);
        return size;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putLong(gid);
        out.putInt(seqId);
        out.putInt(resCode);
        IProtoHelper.marshall(out, extension);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        gid = in.getLong();
        seqId = in.getInt();
        resCode = in.getInt();
        // For a round trip this reader must match the form that the IProtoHelper.marshall call in
        // marshall writes.
        extension = IProtoHelper.unMarshallShortString(in);
    }
    
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("PGetGroupExtensionRes [gid=").append(0xFFFFFFFFFFFFFFFFL & gid);
        str.append(", seqId=").append(0xFFFFFFFFL & seqId);
        str.append(", resCode=").append(0xFFFFFFFFL & resCode);
        str.append(", extension = ").append(extension);
        str.append("]");
        return str.toString();
    }
}
