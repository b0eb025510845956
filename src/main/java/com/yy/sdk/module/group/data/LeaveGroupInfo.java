/*
 * Carries a group id, sid, leaving uid and two long times across a Parcel. The fields mix longs
 * and ints, so readFromParcel must match writeToParcel field for field.
 */
package com.yy.sdk.module.group.data;

import android.os.Parcel;
import android.os.Parcelable;

public class LeaveGroupInfo implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mGid);
    	dest.writeInt(mSid);
    	dest.writeInt(mLeaver);
    	// The two times are longs; reading either with readInt would shift every later field.
    	dest.writeLong(mPreTime);
    	dest.writeLong(mSendTime);
	}
	
	public void readFromParcel(Parcel in) {
    	mGid = in.readLong();
    	mSid = in.readInt();
    	mLeaver = in.readInt();
    	mPreTime = in.readLong();
    	mSendTime = in.readLong();
    }
	
	public static final Parcelable.Creator<LeaveGroupInfo> CREATOR = new Parcelable.Creator<LeaveGroupInfo>() {   
        public LeaveGroupInfo createFromParcel(Parcel in) {   
            return new LeaveGroupInfo(in);   
        }   
  
        public LeaveGroupInfo[] newArray(int size) {   
            return new LeaveGroupInfo[size];   
        }   
    };   
	
	public LeaveGroupInfo() {}
	
	private LeaveGroupInfo(Parcel in) {   
        readFromParcel(in);   
    }
	
	public long mGid;
	public int mSid;
	public int mLeaver;
	public long mPreTime;
	public long mSendTime;
}
