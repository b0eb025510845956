/*
 * Holds the statistics of one call: identifiers, app and network types, a series of timing values,
 * flags and two keyed maps. It crosses process boundaries as a Parcelable, using a fixed field
 * order shared by writeToParcel and readFromParcel. It is also Serializable, so CurrentCall can
 * store it with Java serialization. toString renders a multi-line dump for logs.
 */
package com.yy.sdk.stat;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CallStat implements Serializable, Parcelable {
    /**
     * Saved records with a different serialVersionUID fail to deserialize, and CurrentCall deletes
     * its file when loading fails, so changing this discards any stored call.
     */
    private static final long serialVersionUID = 2L;

    /**
     * Values for appType; appType itself defaults to 0, which matches none of them.
     */
    public static final int APP_TYPE_MILIAO = 1;
    public static final int APP_TYPE_IMP2P = 2;
    public static final int APP_TYPE_YYCALL = 3;
    public static final int APP_TYPE_HAOJIXING = 4;

    /**
     * Values for mediaType, whose default 0x02 equals MEDIA_TYPE_AUDIO.
     */
    public static final int MEDIA_TYPE_AUDIO = 2;
    public static final int MEDIA_TYPE_AUDIO_VIDEO = 3;
    public static final int MEDIA_TYPE_GROUP_AUDIO = 6;
    
    /**
     * Values for callPressAcceptOrReject, whose default 0 equals CALLED_PRESS_NONE.
     */
    public static final int CALLED_PRESS_NONE = 0;
    public static final int CALLED_PRESS_ACCEPT = 1;
    public static final int CALLED_PRESS_REJECT = 2;

    public long timestamp = 0;
    public int uid = 0;
    public int sid = 0;
    public int appType = 0;

    /**
     * These three short fields travel through a Parcel as ints and are narrowed back with a cast
     * on read.
     */
    public short mediaType = 0x02;
    public short netType = 0x05;
    public short peerNetType = 0x05;
    public int appVersion = 0;

    /**
     * Parcelled with writeMap and read back as a raw HashMap; toString prints extras but not
     * infoMap.
     */
    public HashMap<Short, Integer> extras = new HashMap<Short, Integer>();
    public HashMap<Short, byte[]> infoMap = new HashMap<Short, byte[]>();

    public int callStartReqTime = 0;
    public int callReqChannTime = 0;
    public int callStartCallTime = 0;
    public int callRecvAlertTime = 0;
    public int callStartCallResTime = 0;
    public int callJoinChannTime = 0;
    public int callLoginMSTime = 0;
    public int callFirstVoiceTime = 0;
    public int callBrokenTime = 0;
    public int callBrokenCount = 0;
    public int callAllTime = 0;
    public int stopCallReason = 0;

    public boolean isCaller = false;

    public int peerOnlineStatus = 0;
    public boolean isLinkdConnected = true;
    public boolean isNetworkAvailable = true;
    public boolean isDebug = true;
    public boolean isJoinFail = false;

    /**
     * Starts at -1, while the other int fields start at 0.
     */
    public int joinFailReqId = -1;
    public int videoDuration = 0;
    public int callPressAcceptOrReject = 0;

    public int mSequence;

    public CallStat() {
    }

    /**
     * Used only by CREATOR; all state comes from the parcel.
     */
    private CallStat(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("===== call stat =====\n");
        // Masking with 0xFFFFFFFFL prints the int as unsigned, so an int of -1 shows as
        // 4294967295; sid and mSequence are printed the same way.
        sb.append("# uid:").append(uid & 0xFFFFFFFFL).append("\n");
        sb.append("# appType:").append(appType).append(", mediaType:")
                .append(mediaType).append(", netType:").append(netType)
                .append("\n");
        sb.append("# appVersion:").append(appVersion).append("\n");
        sb.append("# peer online:").append(peerOnlineStatus)
                .append(", peer netType:").append(peerNetType).append("\n");
        sb.append("# sid:").append(sid & 0xFFFFFFFFL).append("\n");
        sb.append("# is caller:").append(isCaller).append("\n");
        sb.append("# start req time:").append(callStartReqTime).append("\n");
        sb.append("# channel req time:").append(callReqChannTime).append("\n");
        sb.append("# start call time:").append(callStartCallTime).append("\n");
        sb.append("# recv alerting time:").append(callRecvAlertTime)
                .append("\n");
        sb.append("# recv startcall res time:").append(callStartCallResTime)
                .append("\n");
        sb.append("# callee join channel time:").append(callJoinChannTime)
                .append("\n");
        sb.append("# login ms time:").append(callLoginMSTime).append("\n");
        sb.append("# recv first voice time:").append(callFirstVoiceTime)
                .append("\n");
        sb.append("# broken time:").append(callBrokenTime).append("\n");
        sb.append("# broken count:").append(callBrokenCount).append("\n");
        sb.append("# whole call time:").append(callAllTime).append("\n");
        sb.append("# stop call reason:").append(stopCallReason).append("\n");

        sb.append("@ linkd connected:").append(isLinkdConnected)
                .append(", network avail:").append(isNetworkAvailable)
                .append("\n");
        sb.append("@ is debug:").append(isDebug).append("\n");
        sb.append("@ is joinfail:").append(isJoinFail).append("\n");
        sb.append("@ joinReqId:").append(joinFailReqId).append("\n");
        sb.append("@ videoDuration:").append(videoDuration).append("\n");
        sb.append("@ callPressAcceptOrReject:").append(callPressAcceptOrReject).append("\n");
        sb.append("@ mSequence:").append(mSequence & 0xFFFFFFFFL).append("\n");


        // Entries follow HashMap iteration order, which is not sorted by key.
        sb.append("@ -- extra information --\n");
        for (Map.Entry<Short, Integer> extra : extras.entrySet()) {
            sb.append("@ ").append(extra.getKey()).append(" = ")
                    .append(extra.getValue()).append("\n");
        }

        return sb.toString();
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that readFromParcel must mirror exactly; adding,
        // removing or reordering a field here without the same change there shifts every later
        // read.
        dest.writeLong(timestamp);
        dest.writeInt(uid);
        dest.writeInt(sid);
        dest.writeInt(appType);
        dest.writeInt(mediaType);
        dest.writeInt(netType);
        dest.writeInt(peerNetType);
        dest.writeInt(appVersion);
        dest.writeInt(callStartReqTime);
        dest.writeInt(callReqChannTime);
        dest.writeInt(callStartCallTime);
        dest.writeInt(callRecvAlertTime);
        dest.writeInt(callStartCallResTime);
        dest.writeInt(callJoinChannTime);
        dest.writeInt(callLoginMSTime);
        dest.writeInt(callFirstVoiceTime);
        dest.writeInt(callBrokenTime);
        dest.writeInt(callBrokenCount);
        dest.writeInt(callAllTime);
        dest.writeInt(stopCallReason);


        // Each boolean is encoded as int 1 or 0, and readFromParcel treats only 1 as true.
        if ( isCaller )
            dest.writeInt(1);
        else
            dest.writeInt(0);

        dest.writeInt(peerOnlineStatus);

        if ( isLinkdConnected )
            dest.writeInt(1);
        else
            dest.writeInt(0);

        if ( isNetworkAvailable )
            dest.writeInt(1);
        else
            dest.writeInt(0);

        if ( isDebug )
            dest.writeInt(1);
        else
            dest.writeInt(0);

        if ( isJoinFail )
            dest.writeInt(1);
        else
            dest.writeInt(0);

        dest.writeInt(joinFailReqId);
        dest.writeInt(videoDuration);
        dest.writeInt(callPressAcceptOrReject);
        dest.writeInt(mSequence);
        // The maps go last, after mSequence, matching the read order.
        dest.writeMap(extras);
        dest.writeMap(infoMap);
    }

    /**
     * Public so an existing instance can be refilled; it expects exactly the layout written by
     * writeToParcel and overwrites every field, replacing both maps.
     */
    public void readFromParcel(Parcel in) {
        timestamp = in.readLong();

        uid = in.readInt();
        sid = in.readInt();
        appType = in.readInt();
        // Values are narrowed back to short here; writeToParcel sends these three from short
        // fields, so they fit.
        mediaType = (short)in.readInt();
        netType = (short)in.readInt();
        peerNetType = (short)in.readInt();
        appVersion = in.readInt();
        callStartReqTime = in.readInt();
        callReqChannTime = in.readInt();
        callStartCallTime = in.readInt();
        callRecvAlertTime = in.readInt();
        callStartCallResTime = in.readInt();
        callJoinChannTime = in.readInt();
        callLoginMSTime = in.readInt();
        callFirstVoiceTime = in.readInt();
        callBrokenTime = in.readInt();
        callBrokenCount = in.readInt();
        callAllTime = in.readInt();
        stopCallReason = in.readInt();

        isCaller = (in.readInt() == 1);
        peerOnlineStatus = in.readInt();
        isLinkdConnected = in.readInt() == 1;
        isNetworkAvailable = in.readInt() == 1;
        isDebug = in.readInt() == 1;
        isJoinFail = in.readInt() == 1;
        joinFailReqId = in.readInt();
        videoDuration = in.readInt();
        callPressAcceptOrReject = in.readInt();
        mSequence = in.readInt();
        // readHashMap returns a raw HashMap, and its keys and values are taken as written, without
        // type checks.
        extras = in.readHashMap(HashMap.class.getClassLoader());
        infoMap = in.readHashMap(HashMap.class.getClassLoader());
    }

    /**
     * Parcelable requires this static CREATOR: createFromParcel rebuilds through the private
     * constructor, and newArray sizes arrays for bulk reads.
     */
    public static final Parcelable.Creator<CallStat> CREATOR = new Parcelable.Creator<CallStat>() {
        public CallStat createFromParcel(Parcel in) {
            return new CallStat(in);
        }

        public CallStat[] newArray(int size) {
            return new CallStat[size];
        }
    };

}
