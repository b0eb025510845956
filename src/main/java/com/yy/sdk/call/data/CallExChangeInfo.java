/*
 * Passes mFromUid, mSSrcId and a map from Integer keys to String values through an Android Parcel,
 * in a fixed order that readFromParcel repeats. CREATOR builds instances from a Parcel.
 */
package com.yy.sdk.call.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class CallExChangeInfo implements Parcelable {

    public int mFromUid;
    public int mSSrcId;
    public Map<Integer, String> mInfo;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mFromUid);
        dest.writeInt(mSSrcId);
        dest.writeMap(mInfo);
    }

    public void readFromParcel(Parcel in) {
        mFromUid = in.readInt();
        mSSrcId = in.readInt();
        // A fresh HashMap replaces any earlier map, so the result is a HashMap whatever map type
        // was written. readMap then fills it entry by entry.
        mInfo = new HashMap<>();
        in.readMap(mInfo, null);
    }

    public CallExChangeInfo() {
    }

    private CallExChangeInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<CallExChangeInfo> CREATOR = new Parcelable.Creator<CallExChangeInfo>() {
        public CallExChangeInfo createFromParcel(Parcel in) {
            return new CallExChangeInfo(in);
        }

        public CallExChangeInfo[] newArray(int size) {
            return new CallExChangeInfo[size];
        }
    };
}
