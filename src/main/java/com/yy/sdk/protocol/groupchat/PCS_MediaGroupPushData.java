/*
 * Pushes changes to a media group's members. It holds gid, then three maps keyed by Integer (users
 * added, users changed, and removed users mapped to a Short), then transId last. marshall and
 * unmarshall follow this order, and size adds the three map sizes to the fixed 16 bytes. Unlike
 * the info reply, transId sits after the maps, so all three maps must decode fully before transId
 * can be read.
 */
package com.yy.sdk.protocol.groupchat;

import com.yy.sdk.proto.IProtoHelper;
import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class PCS_MediaGroupPushData implements Marshallable {
    /**
     * Each USER_STATUS value is a single distinct bit, from 1 up to 1024, so several can be OR-ed
     * into one int and tested with a mask. For example, 4 | 8 = 12 holds both SIGNAl_WORKING and
     * AUDIO_WORKING.
     */
    public static final int USER_STATUS_ABNORMAL_EXIT = 1024;
    public static final int USER_STATUS_AUDIO_FAIL = 256;
    public static final int USER_STATUS_AUDIO_WORKING = 8;
    public static final int USER_STATUS_CONNECTING = 1;
    public static final int USER_STATUS_EXIT = 128;
    public static final int USER_STATUS_REJECT = 32;
    public static final int USER_STATUS_SIGNAl_WORKING = 4;
    public static final int USER_STATUS_TIMEOUT = 64;
    public static final int USER_STATUS_VIDEO_FAIL = 512;
    public static final int USER_STATUS_VIDEO_WORKING = 16;
    public static final int USER_STATUS_WAIT_ACCEPT = 2;
    /**
     * gid 8 plus transId 8. Everything else is variable-length.
     */
    private static final int FixLength = (8 + 8);
    public Map<Integer, PMediaUserInfo> addUser = new HashMap();
    public Map<Integer, PMediaUserInfo> changeUser = new HashMap();
    public Map<Integer, Short> delUser = new HashMap();
    public long gid;
    public long transId;

    @Override
    public int size() {
        return ((FixLength + IProtoHelper.calcMarshallSize(this.addUser)) + IProtoHelper.calcMarshallSize(this.changeUser)) + IProtoHelper.calcMarshallSize(this.delUser);
    }

    @Override
    public ByteBuffer marshall(ByteBuffer out) {
        out.putLong(this.gid);
        IProtoHelper.marshall(out, this.addUser, PMediaUserInfo.class);
        IProtoHelper.marshall(out, this.changeUser, PMediaUserInfo.class);
        IProtoHelper.marshall(out, this.delUser, Short.class);
        out.putLong(this.transId);
        return out;
    }

    @Override
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        // A failure in any map stops the decode before transId is read, which leaves transId
        // unchanged.
        try {
            this.gid = in.getLong();
            IProtoHelper.unMarshall(in, this.addUser, Integer.class, PMediaUserInfo.class);
            IProtoHelper.unMarshall(in, this.changeUser, Integer.class, PMediaUserInfo.class);
            IProtoHelper.unMarshall(in, this.delUser, Integer.class, Short.class);
            this.transId = in.getLong();
        } catch (InvalidProtocolData e) {
            throw e;
        } catch (BufferUnderflowException e2) {
            throw new InvalidProtocolData(e2);
        }
    }

    public String toString() {
        return "PCS_MediaGroupPushData[gid:" + this.gid + ", transId:" + this.transId + ", addUser.size():" + this.addUser.size() + ", changeUser.size():" + this.changeUser.size() + ", delUser:" + this.delUser.size() + "]";
    }
}
