/*
 * Carries a bind-group result (a long group id, an int sid and an int member array) across an
 * Android Parcel; writeToParcel and readFromParcel must keep the same long, int, array order,
 * because a Parcel holds no field names.
 */
package com.yy.sdk.module.group.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BindGroupResInfo implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mGid);
    	dest.writeInt(mSid);
    	// A null mMembers is written as length -1, and createIntArray gives back null, so null
    	// survives the round trip.
    	dest.writeIntArray(mMembers);
	}
	
	public void readFromParcel(Parcel in) {
    	mGid = in.readLong();
    	mSid = in.readInt();
    	mMembers = in.createIntArray();
    }
	
	/**
	 * Android finds this static field by name when unmarshalling, and createFromParcel rebuilds
	 * through the private constructor.
	 */
	public static final Parcelable.Creator<BindGroupResInfo> CREATOR = new Parcelable.Creator<BindGroupResInfo>() {   
        public BindGroupResInfo createFromParcel(Parcel in) {
            return new BindGroupResInfo(in);   
        }   
  
        public BindGroupResInfo[] newArray(int size) {   
            return new BindGroupResInfo[size];   
        }   
    };   
	
	public BindGroupResInfo() {}
	
	private BindGroupResInfo(Parcel in) {   
        readFromParcel(in);   
    }
	
	public long mGid;
	public int mSid;
	public int[] mMembers;
}
