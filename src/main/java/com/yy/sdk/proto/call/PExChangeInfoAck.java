/*
 * Acknowledgement of two ints, source uid then timestamp, 8 bytes; a shorter buffer on read raises
 * InvalidProtocolData.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PExChangeInfoAck implements Marshallable {
    static final int SIZE = 8;
    public static final int mUri = 8392;
    public int mSrcUid;
    public int mTimestamp;

    public int size() {
        // Returns the literal 8, equal to SIZE; changing the fields means updating both.
        return 8;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.mSrcUid);
        out.putInt(this.mTimestamp);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.mSrcUid = in.getInt();
            this.mTimestamp = in.getInt();
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new InvalidProtocolData(e);
        }
    }
}
