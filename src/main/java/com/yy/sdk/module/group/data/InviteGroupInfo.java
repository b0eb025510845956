/*
 * Carries a group invitation across a Parcel: group id, sid, timestamp, two long times, the
 * inviting uid and its user name, the invited friends' uids and names, and the group name.
 * writeToParcel and readFromParcel use one field order, with the group name last in both. toString
 * builds a single log line that lists each friend uid next to its name.
 */
package com.yy.sdk.module.group.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class InviteGroupInfo implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mGid);
    	dest.writeInt(mSid);
    	dest.writeInt(mTimeStamp);
    	// Both times are longs; each readLong must sit at the same place on read, or every later
    	// field is misread.
    	dest.writeLong(mPreTime);
    	dest.writeLong(mSendTime);
    	dest.writeInt(mInvitor);
    	dest.writeString(mInvitorUserName);
    	dest.writeList(mFriendUids);
    	dest.writeList(mFriendUserNames);
    	dest.writeString(mGroupName);
	}
	
	public void readFromParcel(Parcel in) {
    	mGid = in.readLong();
    	mSid = in.readInt();
    	mTimeStamp = in.readInt();
    	mPreTime = in.readLong();
    	mSendTime = in.readLong();
    	mInvitor = in.readInt();
    	mInvitorUserName = in.readString();
    	// Fresh lists are made before readList, which appends; Integer and String need only the
    	// null loader.
    	mFriendUids = new ArrayList<Integer>();
    	in.readList(mFriendUids, null);
    	mFriendUserNames = new ArrayList<String>();
    	in.readList(mFriendUserNames, null);
    	mGroupName = in.readString();
    }
	
	public static final Parcelable.Creator<InviteGroupInfo> CREATOR = new Parcelable.Creator<InviteGroupInfo>() {
        public InviteGroupInfo createFromParcel(Parcel in) {   
            return new InviteGroupInfo(in);   
        }   
  
        public InviteGroupInfo[] newArray(int size) {
            return new InviteGroupInfo[size];   
        }   
    };   
	
	public InviteGroupInfo() {}
	
	private InviteGroupInfo(Parcel in) {   
        readFromParcel(in);   
    }
	
	@Override
	public String toString() {
		String output = "gid=" + (mGid & 0xffffffffffffffffL) + ", sid=" + (mSid & 0xffffffff) + ", timestamp=" + (mTimeStamp & 0xffffffff);
		output += ", pretime=" + (mPreTime & 0xffffffffffffffffL) + ", sendtime=" + (mSendTime & 0xffffffffffffffffL);
		output += ", groupName=" + mGroupName + ", invitor=" + mInvitor + ", invitorUserName=" + mInvitorUserName; 
		output += ", friendSize=" + mFriendUids.size();
		// Takes each friend's name from mFriendUserNames at the uid's index, so that list must be
		// at least as long as mFriendUids; a null Integer in mFriendUids throws on unboxing.
		for (int i = 0; i < mFriendUids.size(); i++) {
			output += ", friend[" + i + "]=[" + (mFriendUids.get(i) & 0xffffffff) + ", " + mFriendUserNames.get(i) + "]";
		}
		return output;
	}
	
	public long mGid;
	public int mSid;
	public int mTimeStamp;
	public long mPreTime;
	public long mSendTime;
	public int mInvitor;
	public String mInvitorUserName;
	public String mGroupName;
	
	/**
	 * Start empty so toString and writeToParcel work on a new object.
	 */
	public List<Integer> mFriendUids = new ArrayList<Integer>();
	public List<String> mFriendUserNames = new ArrayList<String>();
}
