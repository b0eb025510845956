/*
 * Carries an extension string keyed by gid and seqId. marshall writes gid, seqId, then the string
 * through IProtoHelper, and unmarshall reads them back in that order.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class PUpdateGroupExtension implements Marshallable {
    public static final int URI = 525443;
    public String extension;
    public long gid;
    public int seqId;

    public int size() {
        // 12 covers the 8-byte gid and 4-byte seqId; the helper supplies the string's encoded
        // size.
        return IProtoHelper.calcMarshallSize(this.extension) + 12;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putLong(this.gid);
        out.putInt(this.seqId);
        IProtoHelper.marshall(out, this.extension);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        this.gid = in.getLong();
        this.seqId = in.getInt();
        this.extension = IProtoHelper.unMarshallShortString(in);
    }

    public String toString() {
        return "PUpdateGroupExtensionRes [gid=" + this.gid + ", seqId=" + (((long) this.seqId) & 4294967295L) + ", extension = " + this.extension + "]";
    }
}
