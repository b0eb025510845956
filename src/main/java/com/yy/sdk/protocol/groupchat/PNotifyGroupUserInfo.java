/*
 * Notification of per-user group entries: a gid, a map from Integer to PGroupUserInfo, then
 * preTime and sendTime. unmarshall fills the map created in the constructor, and the two times are
 * optional when decoding.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class PNotifyGroupUserInfo implements Marshallable {

    public static final int mUri = 522627;

    public long gid;
    public HashMap<Integer, PGroupUserInfo> infos;
    public long preTime;
    public long sendTime;
    public PNotifyGroupUserInfo() {
        infos = new HashMap<Integer, PGroupUserInfo>();
    }

    
    public int size() {
        // 8 bytes each for gid, preTime and sendTime; the map adds the helper's size.
        int size = 8;
        size += 8;
        size += 8;
        size += IProtoHelper.calcMarshallSize(infos);
        return size;
    }

    public ByteBuffer marshall(ByteBuffer out) {
        out.putLong(gid);
        IProtoHelper.marshall(out, infos, PGroupUserInfo.class);
        out.putLong(preTime);
        out.putLong(sendTime);
        return out;
    }

    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        try
        {
            gid = in.getLong();
            IProtoHelper.unMarshall(in, infos, Integer.class, PGroupUserInfo.class);
            // The times are read only if bytes remain, so a message that ends after the map still
            // decodes, with both times left at 0 on a fresh object; 1 to 15 trailing bytes
            // underflow into InvalidProtocolData.
            if(in.remaining() > 0) {
                preTime = in.getLong();
                sendTime = in.getLong();
            }
        } catch (BufferUnderflowException e) 
        {
            throw new InvalidProtocolData(e);
        }
    }
    
    public String toString() {
        String ret ="";
        ret += "gid=" + (0xFFFFFFFFFFFFFFFFL & gid);
        ret += ",preTime=" + (0xFFFFFFFFFFFFFFFFL & preTime);
        ret += ",sendTime=" + (0xFFFFFFFFFFFFFFFFL & sendTime);
        ret += ", infos.size=" + infos.size();
        ret += ", infos=" + infos.toString();
        return ret;
    }
}
