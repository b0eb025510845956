/*
 * Carries a group id, a sid and an int result across a Parcel; the writes and reads keep the same
 * long, int, int order, so the private constructor can rebuild the object.
 */
package com.yy.sdk.module.group.data;

import android.os.Parcel;
import android.os.Parcelable;

public class KickUserResInfo implements Parcelable {
	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mGid);
    	dest.writeInt(mSid);
    	dest.writeInt(mRes);
	}
	
	public void readFromParcel(Parcel in) {
    	mGid = in.readLong();
    	mSid = in.readInt();
    	mRes = in.readInt();
    }
	
	public static final Parcelable.Creator<KickUserResInfo> CREATOR = new Parcelable.Creator<KickUserResInfo>() {   
        public KickUserResInfo createFromParcel(Parcel in) {   
            return new KickUserResInfo(in);   
        }   
  
        public KickUserResInfo[] newArray(int size) {   
            return new KickUserResInfo[size];   
        }   
    };   
	
	public KickUserResInfo() {}
	
	private KickUserResInfo(Parcel in) {   
        readFromParcel(in);   
    }
	
	public long mGid;
	public int mSid;
	public int mRes;
}
