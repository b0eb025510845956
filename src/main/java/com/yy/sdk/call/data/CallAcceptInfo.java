/*
 * Carries a call-accept notice through an Android Parcel, for example between processes or inside
 * an Intent. writeToParcel and readFromParcel go through the fields in one fixed order, and
 * CREATOR rebuilds an instance from that stream through the private constructor.
 */
package com.yy.sdk.call.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CallAcceptInfo implements Parcelable {
    public boolean mAccept;
    public int mRemoteW;
    public int mRemoteH;
    public int mFromUid;
    public int mSSrcId;
    public long mTimeStamp;
    public int mNetworkType;
    public int mCallAcceptType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is sent as an int, 1 or 0. readFromParcel treats any positive int as true,
        // and zero or a negative value as false.
        dest.writeInt(mAccept ? 1 : 0);
        dest.writeInt(mRemoteW);
        dest.writeInt(mRemoteH);
        dest.writeInt(mFromUid);
        dest.writeInt(mSSrcId);
        // Reordering or inserting a write here without the same change in readFromParcel shifts
        // every later field.
        dest.writeLong(mTimeStamp);
        dest.writeInt(mNetworkType);
        dest.writeInt(mCallAcceptType);
    }

    public void readFromParcel(Parcel in) {
        mAccept = in.readInt() > 0;
        mRemoteW = in.readInt();
        mRemoteH = in.readInt();
        mFromUid = in.readInt();
        mSSrcId = in.readInt();
        mTimeStamp = in.readLong();
        mNetworkType = in.readInt();
        mCallAcceptType = in.readInt();
    }

    public CallAcceptInfo() {
    }

    private CallAcceptInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<CallAcceptInfo> CREATOR = new Parcelable.Creator<CallAcceptInfo>() {
        public CallAcceptInfo createFromParcel(Parcel in) {
            return new CallAcceptInfo(in);
        }

        public CallAcceptInfo[] newArray(int size) {
            return new CallAcceptInfo[size];
        }
    };
}
