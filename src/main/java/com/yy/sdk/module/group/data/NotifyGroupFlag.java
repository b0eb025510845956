/*
 * Carries a uid, an int flag and a remark string across a Parcel, and prints all three in
 * toString.
 */
package com.yy.sdk.module.group.data;

import android.os.Parcel;
import android.os.Parcelable;

public class NotifyGroupFlag implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(uid);
    	dest.writeInt(flag);
    	// A null remark is written and read back as null, and toString then prints the text null.
    	dest.writeString(remark);
	}
	
	public void readFromParcel(Parcel in) {
    	uid = in.readInt();
    	flag = in.readInt();
    	remark = in.readString();
    }
	
	public static final Parcelable.Creator<NotifyGroupFlag> CREATOR = new Parcelable.Creator<NotifyGroupFlag>() {   
        public NotifyGroupFlag createFromParcel(Parcel in) {   
            return new NotifyGroupFlag(in);   
        }   
  
        public NotifyGroupFlag[] newArray(int size) {   
            return new NotifyGroupFlag[size];   
        }   
    };   
	
	/**
	 * Leaves uid and flag at 0 and remark null until set or read.
	 */
	public NotifyGroupFlag() {}
	
	private NotifyGroupFlag(Parcel in) {   
        readFromParcel(in);   
    }

	@Override
	public String toString() {
		return "NotifyGroupFlag [uid=" + uid + ", flag=" + flag + ", remark="
				+ remark + "]";
	}
	
	public int uid;
	public int flag;
	public String remark;

}
