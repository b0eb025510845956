/*
 * Encodes one call's statistics into an outgoing packet. convert copies fields from a CallStat
 * into a header and two tag-keyed maps: one holds int values and the other holds byte-array
 * values. size predicts the encoded length, and marshall writes the fields in wire order. convert
 * must run before marshall, because the header fields and maps are only filled there. Until then
 * the maps are null, which size and marshall both encode as an empty count.
 */
package com.yy.sdk.stat;

import com.yy.sdk.proto.InvalidProtocolData;
import com.yy.sdk.proto.Marshallable;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class PClientCallStaticPkg implements Marshallable {
    /**
     * Tags for mCallStatMap entries: the stop reason uses 0 and the rest use 100 to 120. Entries
     * from CallStat.extras share this key space and replace any built-in entry that has the same
     * tag.
     */
    public static final short CALL_STAT_ALERT_TIME = (short) 103;
    public static final short CALL_STAT_ALL_TIME = (short) 110;
    public static final short CALL_STAT_APP_VERSION = (short) 116;
    public static final short CALL_STAT_BROKEN_COUNT = (short) 109;
    public static final short CALL_STAT_BROKEN_TIME = (short) 108;
    public static final short CALL_STAT_CALLED_PRESS_ACCEPT_OR_REJECT = (short) 120;
    public static final short CALL_STAT_DEVICE_TYPE = (short) 115;
    public static final short CALL_STAT_FIRST_VOICE_TIME = (short) 107;
    public static final short CALL_STAT_IMLINKD_CONNECTED = (short) 113;
    public static final short CALL_STAT_IS_CALLER = (short) 114;
    public static final short CALL_STAT_IS_DEBUG = (short) 117;
    public static final short CALL_STAT_JOIN_REQID = (short) 118;
    public static final short CALL_STAT_JOIN_TIME = (short) 105;
    public static final short CALL_STAT_LOGIN_MS_TIME = (short) 106;
    public static final short CALL_STAT_NET_CONNECTED = (short) 112;
    public static final short CALL_STAT_PEER_STATUS = (short) 111;
    public static final short CALL_STAT_REQ_TIME = (short) 101;
    public static final short CALL_STAT_START_CALL_RES_TIME = (short) 104;
    public static final short CALL_STAT_START_CALL_TIME = (short) 102;
    public static final short CALL_STAT_START_REQ_TIME = (short) 100;
    public static final short CALL_STAT_STOP_REASON = (short) 0;
    public static final short CALL_STAT_VIDEO_DURATION = (short) 119;
    /**
     * Message type passed to IProtoHelper.protoToByteBuffer when StatManager encodes this packet.
     */
    public static final int URI = 512200;
    private int mAppType;
    /**
     * Int statistics keyed by the CALL_STAT_* tags or by extra tags; null until convert runs.
     */
    private HashMap<Short, Integer> mCallStatMap;
    private int mFromUid;
    /**
     * Variable-length entries copied from CallStat.infoMap; on the wire each value's length is
     * written as a short before its bytes.
     */
    private HashMap<Short, byte[]> mInfoMap;
    private short mMediaType;
    private short mNetType;
    private short mPeerNetType;
    private int mSequence;
    private int mSid;

    public PClientCallStaticPkg() {
    }

    public void convert(CallStat stat) {
        this.mFromUid = stat.uid;
        this.mSid = stat.sid;
        this.mAppType = stat.appType;
        this.mMediaType = stat.mediaType;
        this.mNetType = stat.netType;
        this.mPeerNetType = stat.peerNetType;
        this.mCallStatMap = new HashMap<>();
        this.mCallStatMap.put(CALL_STAT_STOP_REASON, Integer.valueOf(stat.stopCallReason));
        // Callers and callees record different setup stages. A caller gets the five request and
        // call-start timings, while a callee gets only the join time and, further down, its
        // accept-or-reject value.
        if (stat.isCaller) {
            this.mCallStatMap.put(CALL_STAT_START_REQ_TIME, Integer.valueOf(stat.callStartReqTime));
            this.mCallStatMap.put(CALL_STAT_REQ_TIME, Integer.valueOf(stat.callReqChannTime));
            this.mCallStatMap.put(CALL_STAT_START_CALL_TIME, Integer.valueOf(stat.callStartCallTime));
            this.mCallStatMap.put(CALL_STAT_ALERT_TIME, Integer.valueOf(stat.callRecvAlertTime));
            this.mCallStatMap.put(CALL_STAT_START_CALL_RES_TIME, Integer.valueOf(stat.callStartCallResTime));
        } else {
            this.mCallStatMap.put(CALL_STAT_JOIN_TIME, Integer.valueOf(stat.callJoinChannTime));
        }
        this.mCallStatMap.put(CALL_STAT_LOGIN_MS_TIME, Integer.valueOf(stat.callLoginMSTime));
        this.mCallStatMap.put(CALL_STAT_FIRST_VOICE_TIME, Integer.valueOf(stat.callFirstVoiceTime));
        this.mCallStatMap.put(CALL_STAT_BROKEN_TIME, Integer.valueOf(stat.callBrokenTime));
        this.mCallStatMap.put(CALL_STAT_BROKEN_COUNT, Integer.valueOf(stat.callBrokenCount));
        this.mCallStatMap.put(CALL_STAT_ALL_TIME, Integer.valueOf(stat.callAllTime));
        this.mCallStatMap.put(CALL_STAT_PEER_STATUS, Integer.valueOf(stat.peerOnlineStatus));
        // Booleans are stored as 1 or 0 because every map value is an int.
        this.mCallStatMap.put(Short.valueOf(CALL_STAT_NET_CONNECTED), Integer.valueOf(stat.isNetworkAvailable ? 1 : 0));
        this.mCallStatMap.put(Short.valueOf(CALL_STAT_IMLINKD_CONNECTED), Integer.valueOf(stat.isLinkdConnected ? 1 : 0));
        this.mCallStatMap.put(Short.valueOf(CALL_STAT_IS_CALLER), Integer.valueOf(stat.isCaller ? 1 : 0));
        // The device type is always written as 1 here.
        this.mCallStatMap.put(Short.valueOf(CALL_STAT_DEVICE_TYPE), Integer.valueOf(1));
        this.mCallStatMap.put(Short.valueOf(CALL_STAT_APP_VERSION), Integer.valueOf(stat.appVersion));
        // The debug and join-request entries are added only when their flag is set; otherwise the
        // tag is left out of the map entirely.
        if (stat.isDebug) {
            this.mCallStatMap.put(Short.valueOf(CALL_STAT_IS_DEBUG), Integer.valueOf(1));
        }
        if (stat.isJoinFail) {
            this.mCallStatMap.put(Short.valueOf(CALL_STAT_JOIN_REQID), Integer.valueOf(stat.joinFailReqId));
        }
        this.mCallStatMap.put(Short.valueOf(CALL_STAT_VIDEO_DURATION), Integer.valueOf(stat.videoDuration));
        if (!stat.isCaller) {
            this.mCallStatMap.put(Short.valueOf(CALL_STAT_CALLED_PRESS_ACCEPT_OR_REJECT), Integer.valueOf(stat.callPressAcceptOrReject));
        }
        // Extras are put after all built-in entries, so an extra using a built-in tag overwrites
        // that entry.
        for (Map.Entry<Short, Integer> entry : stat.extras.entrySet()) {
            this.mCallStatMap.put(entry.getKey(), entry.getValue());
        }
        this.mInfoMap = new HashMap<>();
        // Only the map is new; the byte arrays are the same objects held by the CallStat.
        for (Map.Entry<Short, byte[]> entry2 : stat.infoMap.entrySet()) {
            this.mInfoMap.put(entry2.getKey(), entry2.getValue());
        }
        this.mSequence = stat.mSequence;
    }

    /**
     * Returns the exact byte count that marshall writes. That is 18 fixed header bytes, 4 for the
     * stat count plus 6 per entry (short tag, int value), 4 for the info count plus 4 per entry
     * (short tag, short length) and its bytes, and 4 for the sequence. For example, 3 stats and
     * one 5-byte info value give 18 + 22 + 13 + 4 = 57.
     */
    public int size() {
        int size;
        if (this.mCallStatMap == null || this.mCallStatMap.size() <= 0) {
            size = 4;
        } else {
            size = 4 + (this.mCallStatMap.size() * 6);
        }
        // fixed header fields: uid, sid, appType, mediaType, netType, peerNetType
        size = 18 + size;
        int infoSize = 4;
        if (this.mInfoMap != null && this.mInfoMap.size() > 0) {
            for (byte[] value : this.mInfoMap.values()) {
                infoSize = (infoSize + 4) + value.length;
            }
        }
        // trailing sequence
        return size + infoSize + 4;
    }

    /**
     * Writes a fixed layout that size must match: uid, sid and appType as ints, then mediaType,
     * the counted stat entries, netType, the counted info entries, peerNetType and the sequence.
     * Map entries go out in HashMap iteration order, each with its own tag.
     */
    public ByteBuffer marshall(ByteBuffer out) {
        out.putInt(this.mFromUid);
        out.putInt(this.mSid);
        out.putInt(this.mAppType);
        out.putShort(this.mMediaType);
        // A null or empty map still writes a zero count, which is why size reserves 4 bytes for it
        // in both cases.
        if (this.mCallStatMap == null || this.mCallStatMap.size() <= 0) {
            out.putInt(0);
        } else {
            out.putInt(this.mCallStatMap.size());
            for (Map.Entry<Short, Integer> entry : this.mCallStatMap.entrySet()) {
                out.putShort(((Short) entry.getKey()).shortValue());
                out.putInt(((Integer) entry.getValue()).intValue());
            }
        }
        out.putShort(this.mNetType);
        if (this.mInfoMap == null || this.mInfoMap.size() <= 0) {
            out.putInt(0);
        } else {
            out.putInt(this.mInfoMap.size());
            for (Map.Entry<Short, byte[]> entry2 : this.mInfoMap.entrySet()) {
                out.putShort(((Short) entry2.getKey()).shortValue());
                byte[] value = (byte[]) entry2.getValue();
                out.putShort((short) value.length);
                out.put(value);
            }
        }
        out.putShort(this.mPeerNetType);
        out.putInt(this.mSequence);
        return out;
    }

    /**
     * Always throws UnsupportedOperationException, so this packet can only be encoded.
     */
    public void unmarshall(ByteBuffer in) throws InvalidProtocolData {
        throw new UnsupportedOperationException();
    }
}
