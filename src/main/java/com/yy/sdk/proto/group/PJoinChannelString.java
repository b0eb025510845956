/*
 * Encodes a channel join request for the wire. marshall writes the request id, the source id, two
 * length-prefixed byte arrays, a 16-bit flag, a 32-bit IP, a one-byte client type and the app id,
 * and unmarshall reads them back in that same order. size must match marshall byte for byte so
 * callers can allocate the buffer first. Any change to a field's order or width has to be made in
 * all three methods together.
 */
package com.yy.sdk.proto.group;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PJoinChannelString implements Marshallable {
    public static final int URI = 11208;
    public byte[] mGameStr;
    public int mAppId;
    public byte[] mClientMac;
    public byte mClientType;
    public short mFlag;
    public int mIp;
    public int mReqId;
    public int mSrcId;

    /**
     * The fixed fields total 19 bytes (4+4+2+4+1+4). The two arrays add whatever
     * IProtoHelper.calcMarshallSize reports for their prefix and contents.
     */
    public int size(){
        int size = 0;
        size += 4; // mReqId
        size += 4; // mSrcId
        size += IProtoHelper.calcMarshallSize(mGameStr);
        size += IProtoHelper.calcMarshallSize(mClientMac);
        size += 2; // mFlag
        size += 4; // mIp
        size += 1; // mClientType
        size += 4; // mAppId
        return size;
    }

    public ByteBuffer marshall(ByteBuffer out){
        out.putInt(mReqId);
        out.putInt(mSrcId);
        IProtoHelper.marshall(out, mGameStr);
        IProtoHelper.marshall(out, mClientMac);
        out.putShort(mFlag);
        out.putInt(mIp);
        out.put(mClientType);
        out.putInt(mAppId);
        return out;
    }

    /**
     * A truncated buffer raises BufferUnderflowException, which is wrapped in InvalidProtocolData.
     * Fields read before the failure keep their new values.
     */
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try{
            mReqId = in.getInt();
            mSrcId = in.getInt();
            mGameStr = IProtoHelper.unMarshallByteArray(in);
            mClientMac = IProtoHelper.unMarshallByteArray(in);
            mFlag  = in.getShort();
            mIp = in.getInt();
            mClientType = in.get();
            mAppId = in.getInt();
        }catch (BufferUnderflowException e){
            e.printStackTrace();
            throw new InvalidProtocolData(e);
        }
    }

}
