/*
 * Carries a call-end notice's fields, including whether the whole call ended, through an Android
 * Parcel. Writes and reads follow one matching order, and CREATOR builds instances from a Parcel.
 */
package com.yy.sdk.call.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CallEndInfo implements Parcelable {
    public int mReason;
    public int mFromUid;
    public boolean mAllEnd;
    public int mSSrcId;
    public long mTimeStamp;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mReason);
        dest.writeInt(mFromUid);
        // mAllEnd is written as 1 or 0. The reader treats any positive int as true, and zero or a
        // negative value as false.
        dest.writeInt(mAllEnd ? 1 : 0);
        dest.writeInt(mSSrcId);
        dest.writeLong(mTimeStamp);
    }

    public void readFromParcel(Parcel in) {
        mReason = in.readInt();
        mFromUid = in.readInt();
        mAllEnd = in.readInt() > 0 ;
        mSSrcId = in.readInt();
        mTimeStamp = in.readLong();
    }

    /**
     * Leaves all fields at their defaults until they are set or read.
     */
    public CallEndInfo() {
    }

    private CallEndInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<CallEndInfo> CREATOR = new Parcelable.Creator<CallEndInfo>() {
        public CallEndInfo createFromParcel(Parcel in) {
            return new CallEndInfo(in);
        }

        public CallEndInfo[] newArray(int size) {
            return new CallEndInfo[size];
        }
    };
}
