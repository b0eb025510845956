/*
 * Pairs a uid with name bytes: marshall writes the int then the name, size is 4 plus the helper
 * size of the name, and unmarshall reads them back in that order.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;

public class InviteInfo implements Marshallable {
    public int uid;
    public byte[] userName;

    public int size() {
        return IProtoHelper.calcMarshallSize(this.userName) + 4;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.uid);
        IProtoHelper.marshall(out, this.userName);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        this.uid = in.getInt();
        this.userName = IProtoHelper.unMarshallByteArray(in);
        // A null from the helper becomes a zero-length array, so toString and callers see bytes
        // rather than null.
        if (this.userName == null) {
            this.userName = "".getBytes();
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder().append("uid(").append(((long) this.uid) & 4294967295L).append(")").append("userName(");
        return sb.append(this.userName == null ? "null" : new String(this.userName)).append(")").toString();
    }
}
