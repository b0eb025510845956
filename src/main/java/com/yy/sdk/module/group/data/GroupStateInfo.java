/*
 * Carries a group id, a sid and an int state across a Parcel; the writes and reads follow the same
 * long, int, int order, which is what lets the private constructor rebuild the object.
 */
package com.yy.sdk.module.group.data;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupStateInfo implements Parcelable {
	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mGid);
    	dest.writeInt(mSid);
    	dest.writeInt(mState);
	}
	
	public void readFromParcel(Parcel in) {
    	mGid = in.readLong();
    	mSid = in.readInt();
    	mState = in.readInt();
    }
	
	public static final Parcelable.Creator<GroupStateInfo> CREATOR = new Parcelable.Creator<GroupStateInfo>() {   
        public GroupStateInfo createFromParcel(Parcel in) {
            return new GroupStateInfo(in);   
        }   
  
        public GroupStateInfo[] newArray(int size) {   
            return new GroupStateInfo[size];   
        }   
    };   
	
	public GroupStateInfo() {}
	
	private GroupStateInfo(Parcel in) {   
        readFromParcel(in);   
    }
	
	public long mGid;
	public int mSid;
	public int mState;
}
