/*
 * Wraps an inner packet, given as its uri and raw bytes, together with routing options: a vector
 * of integer keys, svid, retry count, router number, task id and a flag word. Callers fill it with
 * SetPacket and SetWrapOption and adjust mFlags through the flag helpers. marshall then writes the
 * uri, the length-prefixed data, the key vector via IProtoHelper and the trailing fields.
 * unmarshall reads the same layout and checks the declared data length against the bytes left.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

public class PCS_WrapRequest implements Marshallable {
    public static final int PLUGIN_FLAG = 4;
    public static final int TCP_RECONN_FLAG = 1;
    public static final int UDP_RECONN_FLAG = 2;
    public static final int uri = 68119;
    public byte[] mPacketData;
    public byte mRetryCount = (byte) 0;
    public byte mRouterNumber = (byte) 0;
    public int mSvid;
    public int mTaskId = 0;
    public int mUri;
    /**
     * The vector is created here and again in the constructor. unmarshall hands this existing
     * vector to IProtoHelper to be filled, rather than assigning a new one.
     */
    public Vector<Integer> mVecKey = new Vector();
    public int mFlags = 0;

    public PCS_WrapRequest() {
        this.mVecKey = new Vector();
    }

    public void SetPacket(int uri, byte[] pData) {
        this.mUri = uri;
        this.mPacketData = pData;
    }

    public void SetWrapOption(Vector<Integer> vecKey, int svid, int retrycount, int routenum, int taskid) {
        this.mVecKey = vecKey;
        this.mSvid = svid;
        // The retry count and route number are narrowed to one byte, so a value of 300 becomes 44.
        this.mRetryCount = (byte) retrycount;
        this.mRouterNumber = (byte) routenum;
        this.mTaskId = taskid;
    }

    public void SetFlags(int uFlags) {
        this.mFlags = uFlags;
    }

    public void EnableFlag(int uFlag) {
        this.mFlags |= uFlag;
    }

    void DisableFlag(int uFlag) {
        // uFlag ^ -1 is the bitwise complement, so only the bits of uFlag are cleared: flags 7
        // with TCP_RECONN_FLAG 1 becomes 6.
        this.mFlags &= uFlag ^ -1;
    }

    public boolean IsSet(int uFlag) {
        // This is true only when every bit of uFlag is set, so IsSet(3) on flags 1 is false.
        return (this.mFlags & uFlag) == uFlag;
    }

    public int size() {
        // The 17 bytes are uri 4, length 4, svid 4, task id 4 and retry count 1, and the extra 5
        // are router number 1 and flags 4. That gives 22 fixed bytes plus the data and the keys,
        // and mPacketData must be non-null.
        return ((this.mPacketData.length + 17) + 5) + IProtoHelper.calcMarshallSize(this.mVecKey);
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.mUri);
        out.putInt(this.mPacketData.length);
        out.put(this.mPacketData);
        ByteBuffer out2 = IProtoHelper.marshall(out, this.mVecKey, Integer.class);
        out2.putInt(this.mSvid);
        out2.put(this.mRetryCount);
        out2.put(this.mRouterNumber);
        out2.putInt(this.mTaskId);
        out2.putInt(this.mFlags);
        return out2;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            this.mUri = in.getInt();
            int datalen = in.getInt();
            // Rejects a negative or oversized length before allocating, so a length of 1,000,000
            // with 20 bytes left becomes InvalidProtocolData instead of a huge array.
            if (datalen < 0 || datalen > in.remaining()) {
                throw new BufferUnderflowException();
            }
            this.mPacketData = new byte[datalen];
            in.get(this.mPacketData);
            IProtoHelper.unMarshall(in, this.mVecKey, Integer.class);
            this.mSvid = in.getInt();
            this.mRetryCount = in.get();
            this.mRouterNumber = in.get();
            this.mTaskId = in.getInt();
            this.mFlags = in.getInt();
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        } catch (InvalidProtocolData e2) {
            throw e2;
        }
    }
}
