/*
 * Acknowledgement message: the acknowledged uri, then source uid, session id and destination
 * source id. These are four ints, 16 bytes, read and written in that order.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PContractAck implements Marshallable {
    static final int SIZE = 16;
    public static final int mUri = 7368;
    public int mAckUri;
    /**
     * Defaults to 0, so an ack built without setting it sends zero in its last field.
     */
    public int mDSrcId = 0;
    public int mSid;
    public int mSrcUid;

    public int size() {
        return SIZE;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.mAckUri);
        out.putInt(this.mSrcUid);
        out.putInt(this.mSid);
        out.putInt(this.mDSrcId);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.mAckUri = in.getInt();
            this.mSrcUid = in.getInt();
            this.mSid = in.getInt();
            this.mDSrcId = in.getInt();
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new InvalidProtocolData(e);
        }
    }
}
