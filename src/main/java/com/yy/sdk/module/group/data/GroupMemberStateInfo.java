/*
 * Carries a group's member states across a Parcel: group id, sid, a flag, a list of
 * GroupMemberInner, a list of Short statuses and the group name. The member list and status list
 * are written and read as two separate lists, and toString pairs them back up by index.
 */
package com.yy.sdk.module.group.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberStateInfo implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mGid);
    	dest.writeInt(mSid);
    	dest.writeInt(mFlag);
    	dest.writeList(mMembers);
    	dest.writeList(mStatus);
    	dest.writeString(mGroupName);
	}
	
	public void readFromParcel(Parcel in) {
    	mGid = in.readLong();
    	mSid = in.readInt();
    	mFlag = in.readInt();
    	mMembers = new ArrayList<GroupMemberInner>();
    	// GroupMemberInner is an app class, so this class's loader is passed to let readList find
    	// its CREATOR; the framework loader that a null argument selects may not resolve it.
    	in.readList(mMembers, getClass().getClassLoader());
    	mStatus = new ArrayList<Short>();
    	in.readList(mStatus, null);
    	mGroupName = in.readString();
    }
	
	public static final Parcelable.Creator<GroupMemberStateInfo> CREATOR = new Parcelable.Creator<GroupMemberStateInfo>() {   
        public GroupMemberStateInfo createFromParcel(Parcel in) {   
            return new GroupMemberStateInfo(in);   
        }   
  
        public GroupMemberStateInfo[] newArray(int size) {   
            return new GroupMemberStateInfo[size];   
        }   
    };  
	
	public GroupMemberStateInfo() {}
	
	private GroupMemberStateInfo (Parcel in) {   
        readFromParcel(in);   
    }
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("gid(" + mGid + ") flag(" + mFlag + ")");
		// Reads mStatus at each member's index, so mStatus needs at least as many entries as
		// mMembers or get throws IndexOutOfBoundsException.
		for (int i = 0; i < mMembers.size(); i++) {
			sb.append("(" + mMembers.get(i).toString() + " : " + String.valueOf(mStatus.get(i)) + ")");
		}
		return sb.toString();
	}
	
	public long mGid;
	public int mSid;
	public int mFlag;
	public List<GroupMemberInner> mMembers = new ArrayList<GroupMemberInner>();
	public List<Short> mStatus = new ArrayList<Short>();
	/**
	 * Starts empty, but readFromParcel sets null if null was written.
	 */
	public String mGroupName = "";
}
