/*
 * Carries a call-rejection notice, made up of mReason, mFromUid, mSSrcId and mTimeStamp, through
 * an Android Parcel. The write and read methods keep one order, and CREATOR rebuilds objects
 * through the private constructor.
 */
package com.yy.sdk.call.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CallRejectInfo implements Parcelable {
    public int mReason;
    public int mFromUid;
    public int mSSrcId;
    public long mTimeStamp;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The stream holds three ints and then one long. readFromParcel must read the same types
        // in this order, or every field after the first mismatch comes back wrong.
        dest.writeInt(mReason);
        dest.writeInt(mFromUid);
        dest.writeInt(mSSrcId);
        dest.writeLong(mTimeStamp);
    }

    public void readFromParcel(Parcel in) {
        mReason = in.readInt();
        mFromUid = in.readInt();
        mSSrcId = in.readInt();
        mTimeStamp = in.readLong();
    }

    public CallRejectInfo() {
    }

    private CallRejectInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<CallRejectInfo> CREATOR = new Parcelable.Creator<CallRejectInfo>() {
        public CallRejectInfo createFromParcel(Parcel in) {
            return new CallRejectInfo(in);
        }

        public CallRejectInfo[] newArray(int size) {
            return new CallRejectInfo[size];
        }
    };

}
