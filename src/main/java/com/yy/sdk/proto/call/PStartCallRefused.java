/*
 * Refusal of a call start, identified by mUri 11720, that is only decoded; size() and marshall
 * throw UnsupportedOperationException. unmarshall reads appId, srcUid and tarUid as ints, a
 * version byte, sid as an int, then buddyFlag and cause as shorts, 21 bytes in all.
 */
package com.yy.sdk.proto.call;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PStartCallRefused implements Marshallable {
    
    /**
     * Named cause codes 1 to 3; unmarshall stores the raw short in cause without checking it
     * against them.
     */
    public static final int REFUSE_EXCEED_C = 1;
    public static final int REFUSE_INTER_ERROR = 2;
    public static final int REFUSE_EXCEED_TOTAL_LIMITE=3; 

    public static final int mUri = 11720;

    public int appId, srcUid, tarUid, sid;
    public short buddyFlag, cause;
    public byte version;



    public int size() {
        throw new UnsupportedOperationException();
    }

    public ByteBuffer marshall(ByteBuffer bb) {
        throw new UnsupportedOperationException();
    }

    public void unmarshall(ByteBuffer bb) throws InvalidProtocolData {
        try {
            appId = bb.getInt();
            srcUid = bb.getInt();
            tarUid = bb.getInt();
            version = bb.get();
            sid = bb.getInt();
            buddyFlag = bb.getShort();
            cause = bb.getShort();
        } catch (BufferUnderflowException e) {
            throw new InvalidProtocolData(e);
        }
    }

    /**
     * The uids and sid print as unsigned through the mask; for example, a srcUid of -2 prints as
     * 4294967294.
     */
    public String toString() {
        String s0 = "appId(" + appId + ") ";
        String s1 = "srcUid(" + (srcUid & 0xFFFFFFFFL) + ") ";
        String s2 = "tarUid(" + (tarUid & 0xFFFFFFFFL) + ") ";
        String s3 = "version(" + version + ") ";
        String s4 = "sid(" + (sid & 0xFFFFFFFFL) + ") ";
        String s5 = "buddyFlag(" + (buddyFlag & 0xFFFFFFFFL) + ") ";
        String s6 = "cause(" + cause + ") ";
        return s0 + s1 + s2 + s3 + s4 + s5 + s6;
    }

}
