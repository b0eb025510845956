/*
 * Carries a fixed 14-byte reply that pairs a sender uid, an app id and a sequence id with a short
 * result code. marshall writes senderUid, appId, seqId and then resCode, and unmarshall reads them
 * back in that same order, turning a short buffer into InvalidProtocolData.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCS_ForwardToUserAck implements Marshallable {
    /**
     * These are the possible resCode values. unmarshall does not check against them, so any short
     * is accepted.
     */
    public static final short FWD_RES_USER_ACCESSIBLE = (short) 4;
    public static final short FWD_RES_USER_NO_REGISTER = (short) 2;
    public static final short FWD_RES_USER_OFFLINE = (short) 1;
    public static final short FWD_RES_USER_REGISTERED = (short) 0;
    public static final short FWD_RES_QUERY_TIMEOUT = (short) 3;
    public static final int uri = 512804;
    public int appId;
    public short resCode;
    public int seqId;
    public int senderUid;

    /**
     * The body is three ints and one short, 4+4+4+2 = 14 bytes, and this must match what marshall
     * writes.
     */
    public int size() {
        return 14;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.senderUid);
        out.putInt(this.appId);
        out.putInt(this.seqId);
        out.putShort(this.resCode);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.senderUid = in.getInt();
            this.appId = in.getInt();
            this.seqId = in.getInt();
            this.resCode = in.getShort();
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new InvalidProtocolData(e);
        }
    }
}
