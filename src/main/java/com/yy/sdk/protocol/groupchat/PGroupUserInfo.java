/*
 * Per-user group entry: an int flag followed by a remark string; PNotifyGroupUserInfo uses it as
 * its map value.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PGroupUserInfo implements Marshallable {
    public int flag;
    public String remark;

    public PGroupUserInfo() {
    }

    public int size() {
        // 4 bytes for flag plus the helper's encoded size of remark.
        return 4 + IProtoHelper.calcMarshallSize(this.remark);
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.flag);
        IProtoHelper.marshall(out, this.remark);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.flag = in.getInt();
            this.remark = IProtoHelper.unMarshallShortString(in);
        } catch (BufferUnderflowException ex) {
            // A buffer that ends before flag is complete becomes InvalidProtocolData.
            throw new InvalidProtocolData(ex);
        }
    }

    public String toString() {
        // flag prints unsigned, so -1 shows as 4294967295.
        return "flag=" + (this.flag & 0xffffffffL) + ", remark=" + this.remark;
    }
}
