/*
 * Carries a call's setup fields, including mRemoteUserName, through an Android Parcel.
 * writeToParcel emits twelve ints and one String, and readFromParcel reads them back in the same
 * order. CREATOR rebuilds instances from a Parcel.
 */
package com.yy.sdk.call.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CallStartUIInfo implements Parcelable {
    public int mGid;
    public int mUid;
    public int mSid;
    public int mCalltype;
    public int mInitCalltype;
    public int mWidth;
    public int mHeight;
    public int mVersion;
    public int mSsrcid;
    public int mDsrcid;
    public String mRemoteUserName;
    public int mNetworkType;
    public int mIsMissed;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mGid);
        dest.writeInt(mUid);
        dest.writeInt(mSid);
        dest.writeInt(mCalltype);
        dest.writeInt(mInitCalltype);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mVersion);
        dest.writeInt(mSsrcid);
        dest.writeInt(mDsrcid);
        // The stream order differs from the field declaration order: mNetworkType is written
        // before mRemoteUserName, and readFromParcel matches this. Any change must follow the
        // write order, not the field order.
        dest.writeInt(mNetworkType);
        // writeString accepts null, and readString then returns null, so an unset name survives
        // the round trip.
        dest.writeString(mRemoteUserName);
        dest.writeInt(mIsMissed);
    }

    public void readFromParcel(Parcel in) {
        mGid = in.readInt();
        mUid = in.readInt();
        mSid = in.readInt();
        mCalltype = in.readInt();
        mInitCalltype = in.readInt();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mVersion = in.readInt();
        mSsrcid = in.readInt();
        mDsrcid = in.readInt();
        mNetworkType = in.readInt();
        mRemoteUserName = in.readString();
        // mIsMissed travels as a plain int, not a boolean, so its exact value comes back
        // unchanged.
        mIsMissed = in.readInt();
    }

    public CallStartUIInfo() {
    }

    private CallStartUIInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<CallStartUIInfo> CREATOR = new Parcelable.Creator<CallStartUIInfo>() {
        public CallStartUIInfo createFromParcel(Parcel in) {
            return new CallStartUIInfo(in);
        }

        public CallStartUIInfo[] newArray(int size) {
            return new CallStartUIInfo[size];
        }
    };

}
