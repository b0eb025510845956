/*
 * Holds the reply to a channel join and is only ever decoded: size and marshall throw
 * UnsupportedOperationException, so this object cannot be sent. unmarshall reads a 16-bit result
 * code, the request and source ids, the channel and user ids, a cookie, two timestamps and the
 * game string, then two IpInfo lists, in that fixed order.
 */
package com.yy.sdk.proto.group;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.IpInfo;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

public class PJoinChannelStringRes implements Marshallable {
    public static final int URI = 11464;
    public int uid;
    public int sid;
    public byte[] cookie;
    public int timestamp;
    public Vector<IpInfo> mediaProxyInfo = new Vector<IpInfo>();
    public Vector<IpInfo> videoProxyInfo = new Vector<IpInfo>();
    public byte[] gameString;
    public int reqid;
    public int srcid;
    public int sidTimestamp;
    public short resCode;



    public int size(){
        throw new UnsupportedOperationException();
    }

    public ByteBuffer marshall(ByteBuffer out){
        throw new UnsupportedOperationException();
    }

    /**
     * The wire layout is set by the read order here, not by the order the fields are declared:
     * resCode comes first, then reqid and srcid, and sid is read before uid.
     */
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try{
            resCode = in.getShort();
            reqid = in.getInt();
            srcid = in.getInt();
            sid = in.getInt();
            uid = in.getInt();
            cookie = IProtoHelper.unMarshallByteArray(in);
            timestamp = in.getInt();
            sidTimestamp = in.getInt();
            gameString = IProtoHelper.unMarshallByteArray(in);
            // Media proxies come before video proxies on the wire. Swapping these two lines would
            // silently put each list into the other field.
            IProtoHelper.unMarshall(in, mediaProxyInfo, IpInfo.class);
            IProtoHelper.unMarshall(in, videoProxyInfo, IpInfo.class);
        }catch (BufferUnderflowException e){
            e.printStackTrace();
            throw new InvalidProtocolData(e);
        }
    }

}
