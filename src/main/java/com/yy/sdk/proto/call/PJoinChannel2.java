/*
 * Request to join a channel, 23 bytes in a fixed order: request id, source id, session id, a short
 * flag, an IP as an int, a client type byte and an app id. toString renders the same fields for
 * logging.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.IpInfo;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PJoinChannel2 implements Marshallable {
    /**
     * 4 + 4 + 4 + 2 + 4 + 1 + 4 = 23 bytes, matching what marshall writes.
     */
    static final int SIZE = 23;
    public static final int mUri = 5064;
    public int mAppId;
    public byte mClientType;
    public short mFlag;
    public int mIp;
    public int mReqId;
    public int mSid;
    public int mSrcId;

    public String toString() {
        String result = "PJoinChannel2[";
        // Ids are widened and masked with 4294967295L so they print as unsigned, e.g. an mSid of
        // -1 shows as 4294967295; the IP is formatted through IpInfo.getIpString.
        return (((((((result + "mReqId:" + (((long) this.mReqId) & 4294967295L)) + " mSrcId:" + (((long) this.mSrcId) & 4294967295L)) + " mSid:" + (((long) this.mSid) & 4294967295L)) + " mFlag:" + this.mFlag) + " mIp:" + IpInfo.getIpString(this.mIp)) + " mClientType:" + this.mClientType) + " mAppId:" + this.mAppId) + "]";
    }

    public int size() {
        return SIZE;
    }

    public ByteBuffer marshall(ByteBuffer bb) {
        bb.putInt(this.mReqId);
        bb.putInt(this.mSrcId);
        bb.putInt(this.mSid);
        bb.putShort(this.mFlag);
        bb.putInt(this.mIp);
        bb.put(this.mClientType);
        bb.putInt(this.mAppId);
        return bb;
    }

    /**
     * Reads back in marshall's order; any field past the end of the buffer raises
     * InvalidProtocolData.
     */
    public void unmarshall(ByteBuffer bb) throws InvalidProtocolData {
        try {
            this.mReqId = bb.getInt();
            this.mSrcId = bb.getInt();
            this.mSid = bb.getInt();
            this.mFlag = bb.getShort();
            this.mIp = bb.getInt();
            this.mClientType = bb.get();
            this.mAppId = bb.getInt();
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            throw new InvalidProtocolData(e);
        }
    }
}
