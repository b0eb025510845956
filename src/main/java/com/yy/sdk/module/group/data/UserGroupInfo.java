/*
 * Carries a user's group across a Parcel: group id, sid, timestamp, attribute, group name and a
 * list of GroupMemberInner members. writeToParcel and readFromParcel share one order with the
 * member list last. toString prints the scalar fields and the name but not the members.
 */
package com.yy.sdk.module.group.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class UserGroupInfo implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mGid);
    	dest.writeInt(mSid);
    	dest.writeInt(mTimeStamp);
    	dest.writeInt(mGroupAttr);
    	dest.writeString(mGroupName);
    	dest.writeList(mMemberList);
	}
	
	public void readFromParcel(Parcel in) {
    	mGid = in.readLong();
    	mSid = in.readInt();
    	mTimeStamp = in.readInt();
    	mGroupAttr = in.readInt();
    	mGroupName = in.readString();
    	mMemberList = new ArrayList<GroupMemberInner>();
    	// GroupMemberInner is an app class, so this class's loader is passed for readList to find
    	// its CREATOR; the list is replaced first because readList appends.
    	in.readList(mMemberList, getClass().getClassLoader());
    }
	
	public static final Parcelable.Creator<UserGroupInfo> CREATOR = new Parcelable.Creator<UserGroupInfo>() {   
        public UserGroupInfo createFromParcel(Parcel in) {   
            return new UserGroupInfo(in);   
        }   
  
        public UserGroupInfo[] newArray(int size) {   
            return new UserGroupInfo[size];   
        }   
    };   
	
	public UserGroupInfo() {}
	
	private UserGroupInfo(Parcel in) {   
        readFromParcel(in);   
    }


	@Override
	public String toString() {
		return "UserGroupInfo [mGid=" + mGid + ", mSid=" + mSid + ", mTimeStamp=" + mTimeStamp
				 + ", mGroupAttr=" + mGroupAttr + ", mGroupName=" + mGroupName+"]";
	}
	
	public long mGid;
	public int mSid;
	public int mTimeStamp;
	public int mGroupAttr;
	public String mGroupName;
	/**
	 * Empty by default, so a new object writes an empty member list and not null.
	 */
	public List<GroupMemberInner> mMemberList = new ArrayList<GroupMemberInner>();
}
