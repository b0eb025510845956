/*
 * Forwards an opaque payload to users. The message has a CForwardInfo header, then an inner uri,
 * then a payload with a 16-bit length prefix. marshall has the header write itself first, and
 * unmarshall decodes a new CForwardInfo before reading the rest.
 */
package com.yy.sdk.proto.linkd;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PCS_ForwardToUser implements Marshallable {
    public static final int uri = 0x7D124; // 512292 -- 室内广播

    public CForwardInfo forwardInfo;
    public int uOUri;
    public byte[] packetData;


    @Override
    public int size() {
        // The total is the header size plus 4 for uOUri, 2 for the length prefix and the payload
        // bytes. A null payload counts only the 2-byte prefix.
        int size = 0;
        size += 4;  //uOUri
        size += 2; //packetData.length
        size += forwardInfo.size();
        if(packetData != null){
            size += packetData.length;
        }
        return size;
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        ByteBuffer out1 = forwardInfo.marshall(out);
        out1.putInt(uOUri);

        if (packetData == null) {
            out1.putShort((short) 0);
        } else {
            out1.putShort((short) packetData.length);
            out1.put(packetData);
        }
        return out1;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try{
            forwardInfo = new CForwardInfo();
            forwardInfo.unmarshall(in);
            uOUri = in.getInt();


            // The length is read as a signed short, so any prefix from 0x8000 upward arrives
            // negative and is rejected by the check below.
            int dataLen = in.getShort();
            if(dataLen < 0 || dataLen > 256 * 1024){
                throw new InvalidProtocolData(1);
            }
            // A zero length leaves packetData null, the same case that marshall writes as a 0
            // prefix.
            if(dataLen > 0) {
                packetData = new byte[dataLen];
                in.get(packetData);
            }else{
                packetData = null;
            }
        }catch (BufferUnderflowException e){
            e.printStackTrace();
            throw new InvalidProtocolData(e);
        }catch (InvalidProtocolData ive) {
            throw ive;
        }
    }


}
