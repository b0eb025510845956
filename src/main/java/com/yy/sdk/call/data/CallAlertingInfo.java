/*
 * Moves a call-alerting notice's six fields through an Android Parcel. A Parcel holds no field
 * names, so writeToParcel and readFromParcel must list the fields in the same order. CREATOR
 * builds new instances by calling readFromParcel on the stream.
 */
package com.yy.sdk.call.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CallAlertingInfo implements Parcelable {
    public int mFromUid;
    public int mVersion;
    public int mSSrcId;
    public long mTimeStamp;
    public int mPeerPlatform;
    public int mPeerUVersion;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mFromUid);
        dest.writeInt(mVersion);
        dest.writeInt(mSSrcId);
        // mTimeStamp goes as a long between int slots. Reading it with readInt instead would
        // misalign mPeerPlatform and mPeerUVersion.
        dest.writeLong(mTimeStamp);
        dest.writeInt(mPeerPlatform);
        dest.writeInt(mPeerUVersion);
    }

    /**
     * Can also refill an existing object, overwriting every field.
     */
    public void readFromParcel(Parcel in) {
        mFromUid = in.readInt();
        mVersion = in.readInt();
        mSSrcId = in.readInt();
        mTimeStamp = in.readLong();
        mPeerPlatform = in.readInt();
        mPeerUVersion = in.readInt();
    }

    public CallAlertingInfo() {
    }

    private CallAlertingInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<CallAlertingInfo> CREATOR = new Parcelable.Creator<CallAlertingInfo>() {
        public CallAlertingInfo createFromParcel(Parcel in) {
            return new CallAlertingInfo(in);
        }

        public CallAlertingInfo[] newArray(int size) {
            return new CallAlertingInfo[size];
        }
    };
}
