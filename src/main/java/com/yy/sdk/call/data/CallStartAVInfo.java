/*
 * Carries mSid, mSSrcId, three long timestamps and the peer's platform and version through an
 * Android Parcel, in an order that readFromParcel repeats. CREATOR rebuilds instances from that
 * stream.
 */
package com.yy.sdk.call.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CallStartAVInfo implements Parcelable {
    public int mSid;
    public int mSSrcId;

    public long mBeginTs;
    public long mReqTs;
    public long mResTs;

    public int mPeerPlatform;
    public int mPeerUVersion;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mSid);
        dest.writeInt(mSSrcId);
        // mBeginTs, mReqTs and mResTs are three consecutive longs of the same type. Swapping any
        // two here without the same change in the reader would silently exchange their values.
        dest.writeLong(mBeginTs);
        dest.writeLong(mReqTs);
        dest.writeLong(mResTs);
        dest.writeInt(mPeerPlatform);
        dest.writeInt(mPeerUVersion);
    }

    public void readFromParcel(Parcel in) {
        mSid = in.readInt();
        mSSrcId = in.readInt();
        mBeginTs = in.readLong();
        mReqTs = in.readLong();
        mResTs = in.readLong();
        mPeerPlatform = in.readInt();
        mPeerUVersion = in.readInt();
    }

    /**
     * This empty constructor lets fields be filled by hand before writing.
     */
    public CallStartAVInfo() {
    }

    private CallStartAVInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<CallStartAVInfo> CREATOR = new Parcelable.Creator<CallStartAVInfo>() {
        public CallStartAVInfo createFromParcel(Parcel in) {
            return new CallStartAVInfo(in);
        }

        public CallStartAVInfo[] newArray(int size) {
            return new CallStartAVInfo[size];
        }
    };
}
