/*
 * Holds a pushed call-start record and converts it to and from a ByteBuffer through the
 * Marshallable contract. size() gives the byte count that marshall writes, so a caller can
 * allocate the buffer first. marshall and unmarshall walk the same field order: five ints and a
 * short, then the attender map through IProtoHelper, then PeerInfo. Decoding replaces attenderInfo
 * and peerInfo with new objects, and a buffer that runs out surfaces as InvalidProtocolData.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class PPushStartCall implements Marshallable {
    public int srcUid;
    public int terUid;
    public int sid;
    public int timestamp;
    public short flag;
    public int seqId;
    public Map<Integer, String> attenderInfo;
    public PeerInfo peerInfo;

    @Override
    public int size() {
        // 22 covers the fixed fields: srcUid, terUid, sid, timestamp and seqId at 4 bytes each,
        // plus the 2-byte flag.
        return 22 + IProtoHelper.calcMarshallSize(attenderInfo) + peerInfo.size(); 
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(srcUid);
        out.putInt(terUid);
        out.putInt(sid);
        out.putInt(timestamp);
        out.putShort(flag);

        out.putInt(seqId);
        
        IProtoHelper.marshall(out, attenderInfo, String.class);

        // When peerInfo is null, nothing is written after the map.
        if(peerInfo != null) {
            return peerInfo.marshall(out);
        }
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            srcUid = in.getInt();
            terUid = in.getInt();
            sid = in.getInt();
            timestamp = in.getInt();
            flag = in.getShort();
            seqId = in.getInt();
            
            // A fresh map and PeerInfo are created on every decode, so entries from an earlier
            // message are not carried over.
            attenderInfo = new HashMap<Integer, String>();
            IProtoHelper.unMarshall(in, attenderInfo, Integer.class, String.class);
            peerInfo = new PeerInfo();
            peerInfo.unmarshall(in);          
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }

    }

    @Override
    public String toString() {
        String ret = "";
        ret += "srcUid:" + srcUid;
        ret += " terUid:" + terUid;
        ret += " sid:" + sid;
        ret += " timestamp:" + timestamp;
        ret += " flag:" + flag;
        ret += " seqId:" + seqId;
        
        // The null checks let toString run on an object that was never decoded.
        if(attenderInfo != null) {
            ret += " attendInfo:" + attenderInfo.toString();
        }
        if(peerInfo != null) {
            ret += " peerInfo:" + peerInfo.toString();
        }

        return ret;
    }


}
