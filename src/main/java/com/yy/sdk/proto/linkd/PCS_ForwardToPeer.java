/*
 * Wraps an opaque payload for forwarding to a peer: a CImForwardInfo header, an inner uri, and a
 * byte array with a 32-bit length prefix. marshall has the header write itself first and then adds
 * the uri and the payload. unmarshall reads the same sequence into a newly created header.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCS_ForwardToPeer implements Marshallable{
    public static final int uri = 0x924;    // 2340 -- 发到客户端

    public CImForwardInfo mForwardInfo;
    public int mUouri;
    public byte[] mPacketData;

    @Override
    public int size(){
        int size = 0;
        // Example: a 20-byte header, 8 bytes for the uri and length, and a 100-byte payload give
        // 128. mForwardInfo must be non-null or this throws.
        size += 8; //mUouri + mPacketData.length
        if(mPacketData != null) {
            size += mPacketData.length;
        }
        size += mForwardInfo.size();
        return size;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out){
        ByteBuffer out1 = mForwardInfo.marshall(out);
        out1.putInt(mUouri);
        if(mPacketData == null) {
            out1.putInt(0);
        }else{
            out1.putInt(mPacketData.length);
            out1.put(mPacketData);
        }
        return out1;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            mForwardInfo = new CImForwardInfo();
            mForwardInfo.unmarshall(in);
            mUouri = in.getInt();

            int dataLen = in.getInt();
            // Lengths outside 0 to 262144 bytes are rejected before the array is allocated, so a
            // corrupt length cannot request a huge array.
            if(dataLen < 0 || dataLen > 256 * 1024){
                throw new InvalidProtocolData(1);
            }
            // A zero length yields null rather than an empty array, matching marshall, which
            // writes 0 for a null payload.
            if(dataLen > 0) {
                mPacketData = new byte[dataLen];
                in.get(mPacketData);
            }else{
                mPacketData = null;
            }
        }catch (BufferUnderflowException e){
            e.printStackTrace();
            throw new InvalidProtocolData(e);
        }catch (InvalidProtocolData ive) {
            throw ive;
        }
    }
}
