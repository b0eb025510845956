/*
 * Carries a group id, sid, kicked uid, admin uid and two long times across a Parcel. The same
 * long, int, int, int, long, long order is used by writeToParcel and readFromParcel, since a
 * Parcel holds no field names.
 */
package com.yy.sdk.module.group.data;

import android.os.Parcel;
import android.os.Parcelable;

public class NotifyKickedInfo implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mGid);
    	dest.writeInt(mSid);
    	dest.writeInt(mKickedUid);
    	dest.writeInt(mAdmin);
    	// Writing one of the times with writeInt would shift the reads of every field after it.
    	dest.writeLong(mPreTime);
    	dest.writeLong(mSendTime);
	}
	
	public void readFromParcel(Parcel in) {
    	mGid = in.readLong();
    	mSid = in.readInt();
    	mKickedUid = in.readInt();
    	mAdmin = in.readInt();
    	mPreTime = in.readLong();
    	mSendTime = in.readLong();
    }
	
	public static final Parcelable.Creator<NotifyKickedInfo> CREATOR = new Parcelable.Creator<NotifyKickedInfo>() {   
        public NotifyKickedInfo createFromParcel(Parcel in) {   
            return new NotifyKickedInfo(in);   
        }   
  
        public NotifyKickedInfo[] newArray(int size) {   
            return new NotifyKickedInfo[size];   
        }   
    };   
	
	/**
	 * Leaves every field at 0 until set or read.
	 */
	public NotifyKickedInfo() {}
	
	private NotifyKickedInfo(Parcel in) {   
        readFromParcel(in);   
    }
	
	public long mGid;
	public int mSid;
	public int mKickedUid;
	public int mAdmin;
	public long mPreTime;
	public long mSendTime;
}
