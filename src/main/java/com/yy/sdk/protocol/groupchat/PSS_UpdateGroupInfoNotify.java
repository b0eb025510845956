/*
 * Decodes an incoming group-info notice from a ByteBuffer into public fields. size and marshall
 * throw UnsupportedOperationException, so instances are filled only by unmarshall and then read or
 * logged through toString.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PSS_UpdateGroupInfoNotify implements Marshallable {
    public static final int URI = 521091;
    public int appId;
    public byte[] groupName;
    public int option;
    public long preTime;
    public long sendTime;
    public int seqId;
    public int sid;
    public int timestamp;
    public int uid;

    public int size() {
        throw new UnsupportedOperationException();
    }

    public ByteBuffer marshall(ByteBuffer out) {
        throw new UnsupportedOperationException();
    }

    /**
     * Reads six 4-byte ints in fixed order, then the conditional name, then an optional 16-byte
     * pair of times. Any short read surfaces as InvalidProtocolData rather than
     * BufferUnderflowException.
     */
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.uid = in.getInt();
            this.appId = in.getInt();
            this.sid = in.getInt();
            this.timestamp = in.getInt();
            this.seqId = in.getInt();
            this.option = in.getInt();
            // groupName is read only when option is 1; otherwise it is set to a single space. An
            // empty name reads as null, which toString prints as empty.
            if (this.option == 1) {
                this.groupName = IProtoHelper.unMarshallByteArray(in);
            } else {
                this.groupName = " ".getBytes();
            }
            // The two longs are trailing and optional. With nothing left they keep their prior
            // values, 0 on a fresh object. With 1 to 15 bytes left, getLong underflows and the
            // whole decode fails.
            if (in.remaining() > 0) {
                this.preTime = in.getLong();
                this.sendTime = in.getLong();
            }
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    public String toString() {
        return ("uid:" + (((long) this.uid) & 4294967295L)) + " sid:" + (((long) this.sid) & 4294967295L) + " seqId:" + (((long) this.seqId) & 4294967295L) + " option:" + (((long) this.option) & 4294967295L) + " groupName:" + (this.groupName == null ? "" : new String(this.groupName)) + 
" preTime:" + this.preTime + " sendTime:" + this.sendTime;
    }
}
