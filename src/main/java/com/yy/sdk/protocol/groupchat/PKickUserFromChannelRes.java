/*
 * Read-only reply to the channel kick request: reqId, srcId, sid and timestamp as ints, then a
 * one-byte opRes; size and marshall throw.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PKickUserFromChannelRes implements Marshallable {
    public static final int URI = 6344;

    public int reqId;
    public int srcId;
    public int sid;
    public int timestamp;
    public byte opRes;

    @Override
    public int size() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try {
            // The read order must match the sender's layout.
            reqId = in.getInt();
            srcId  = in.getInt();
            sid = in.getInt();
            timestamp = in.getInt();
            // opRes is a single signed byte, so the reply body is 17 bytes; anything shorter
            // raises InvalidProtocolData.
            opRes = in.get();
        } catch (BufferUnderflowException ex) {
            throw new InvalidProtocolData(ex);
        }
    }
    
    public String toString() {
    	// reqId prints under the label seqId; the ints show unsigned and opRes signed.
    	String str = "sid(" + (0xFFFFFFFFL&sid) 
    		+ ") timestamp(" + (0xFFFFFFFFL&timestamp)
    		+ ") seqId(" + (0xFFFFFFFFL&reqId)
    		+ ") srcId(" + (0xFFFFFFFFL&srcId)
    		+ ") opRes(" + opRes
    		+ ")";
    	return str;
    }
}
