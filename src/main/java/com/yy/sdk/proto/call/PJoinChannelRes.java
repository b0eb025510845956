/*
 * Reply to a channel join: a result code, ids, an optional length-prefixed cookie, two timestamps,
 * then two lists of IpInfo proxy entries for media and video. Marshall and unmarshall use the same
 * order, handling both lists through IProtoHelper. size adds the fixed part, the cookie and both
 * lists. toString builds a log line of the scalar fields followed by each proxy entry.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.IpInfo;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

public class PJoinChannelRes implements Marshallable {
    public static final int mUri = 1224;
    public byte[] mCookie;
    /**
     * Both proxy lists start empty rather than null.
     */
    public Vector<IpInfo> mMediaProxyInfo = new Vector<IpInfo>();
    public int mReqId;
    public short mResCode;
    public int mSid;
    public int mSidTimestamp;
    public int mSrcId;
    public int mTimestamp;
    public int mUid;
    public Vector<IpInfo> mVideoProxyInfo = new Vector<IpInfo>();

    public String toString() {
        String result = "";
        result = (((((((result + "mResCode:" + this.mResCode) + " mReqid:" + this.mReqId) + " mSrcId:" + (((long) this.mSrcId) & 4294967295L)) + " mUid:" + (((long) this.mUid) & 4294967295L)) + " mCookie.len:" + (this.mCookie == null ? 0 : this.mCookie.length)) + " mTimestamp:" + this.mTimestamp) + " mSidTimestamp:" + this.mSidTimestamp) + " mMediaProxyInfo.len:" + (this.mMediaProxyInfo == null ? 0 : this.mMediaProxyInfo.size());
        for (IpInfo one : this.mMediaProxyInfo) {
            result = result + one.toString();
        }
        result = result + "\n";
        result = result + " mVideoProxyInfo.len:" + (this.mVideoProxyInfo == null ? 0 : this.mVideoProxyInfo.size());
        for (IpInfo one : this.mVideoProxyInfo) {
            result = result + one.toString();
        }
        return result;
    }

    public int size() {
        // The fixed part is a 2-byte result code, four 4-byte ids, a 2-byte cookie length and two
        // 4-byte timestamps, 28 bytes; a 10-byte cookie makes it 38 before the lists.
        int size = 26 + 2;
        if (this.mCookie != null) {
            size = this.mCookie.length + 28;
        }
        return size + (IProtoHelper.calcMarshallSize(this.mMediaProxyInfo) + IProtoHelper.calcMarshallSize(this.mVideoProxyInfo));
    }

    public ByteBuffer marshall(ByteBuffer bb) {
        bb.putShort(this.mResCode);
        bb.putInt(this.mReqId);
        bb.putInt(this.mSrcId);
        bb.putInt(this.mSid);
        bb.putInt(this.mUid);
        // A null or empty cookie is written as length 0 with no bytes, which unmarshall turns back
        // into null.
        if (this.mCookie == null || this.mCookie.length == 0) {
            bb.putShort((short) 0);
        } else {
            bb.putShort((short) this.mCookie.length);
            bb.put(this.mCookie, 0, this.mCookie.length);
        }
        bb.putInt(this.mTimestamp);
        bb.putInt(this.mSidTimestamp);
        return IProtoHelper.marshall(IProtoHelper.marshall(bb, this.mMediaProxyInfo, IpInfo.class), this.mVideoProxyInfo, IpInfo.class);
    }

    public void unmarshall(ByteBuffer bb) throws InvalidProtocolData {
        try {
            this.mResCode = bb.getShort();
            this.mReqId = bb.getInt();
            this.mSrcId = bb.getInt();
            this.mSid = bb.getInt();
            this.mUid = bb.getInt();
            // A negative length is rejected with InvalidProtocolData(1) before any array is
            // allocated, and a length of 0 sets mCookie to null instead of an empty array.
            short cookieLen = bb.getShort();
            if (cookieLen < 0 || cookieLen > 262144) {
                throw new InvalidProtocolData(1);
            } else if (cookieLen > 0) {
                this.mCookie = new byte[cookieLen];
                bb.get(this.mCookie, 0, cookieLen);
            } else {
                this.mCookie = null;
            }
            this.mTimestamp = bb.getInt();
            this.mSidTimestamp = bb.getInt();
            // Media proxies are read before video proxies, mirroring marshall.
            IProtoHelper.unMarshall(bb, this.mMediaProxyInfo, IpInfo.class);
            IProtoHelper.unMarshall(bb, this.mVideoProxyInfo, IpInfo.class);
        } catch (BufferUnderflowException e) {
            // Underflow is wrapped as InvalidProtocolData; an InvalidProtocolData already thrown
            // passes through unchanged.
            throw new InvalidProtocolData(e);
        } catch (InvalidProtocolData e) {
            throw e;
        }
    }
}
