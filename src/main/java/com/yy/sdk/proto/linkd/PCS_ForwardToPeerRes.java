/*
 * Holds a server reply that carries a forwarded packet back to the client, and is only decoded:
 * size and marshall throw UnsupportedOperationException. The layout matches PCS_ForwardToPeer (a
 * CImForwardInfo header, an inner uri, and a payload with a 32-bit length prefix capped at 256
 * KiB), followed by an optional trailing app id.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCS_ForwardToPeerRes implements Marshallable {
    public static final int uri = 0xa24;    // 2596 -- 服务器回应客户端包

    public CImForwardInfo mForwardInfo;
    public int mUouri;
    public byte[] mPacketData;
    public int mAppId;

    @Override
    public int size(){
        throw new UnsupportedOperationException();
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            mForwardInfo = new CImForwardInfo();
            mForwardInfo.unmarshall(in);
            mUouri = in.getInt();

            int dataLen = in.getInt();
            // A negative or over-cap length is rejected before allocation, and an empty payload
            // decodes to null.
            if(dataLen < 0 || dataLen > 256 * 1024){
                throw new InvalidProtocolData(1);
            }
            if(dataLen > 0) {
                mPacketData = new byte[dataLen];
                in.get(mPacketData);
            }else{
                mPacketData = null;
            }
            // 老线上版本已经对外发布未打包此字段，后续更新需保证向下兼容
            if(in.remaining() >= 4) {
                // mAppId is read only when four or more bytes remain. Otherwise it keeps its
                // previous value, 0 on a new instance, rather than being reset.
                mAppId = in.getInt();
            }
        }catch (BufferUnderflowException e){
            e.printStackTrace();
            throw new InvalidProtocolData(e);
        }catch (InvalidProtocolData ive) {
            throw ive;
        }
    }
}
