/*
 * Carries a media-group invite across a Parcel: group id, sid, inviting uid, then member uids and
 * member names as two lists, read back in the order they were written.
 */
package com.yy.sdk.module.group.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class InviteMediaGroupInfo implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mGid);
    	dest.writeInt(mSid);
    	dest.writeInt(mInvitor);
    	dest.writeList(mMembers);
    	dest.writeList(mMemberNames);
	}
	
	public void readFromParcel(Parcel in) {
    	mGid = in.readLong();
    	mSid = in.readInt();
    	mInvitor = in.readInt();
    	// Each list is replaced before readList, which appends; Integer and String values need
    	// only the null loader.
    	mMembers = new ArrayList<Integer>();
    	in.readList(mMembers, null);
    	mMemberNames = new ArrayList<String>();
    	in.readList(mMemberNames, null);
    }
	
	public static final Parcelable.Creator<InviteMediaGroupInfo> CREATOR = new Parcelable.Creator<InviteMediaGroupInfo>() {
        public InviteMediaGroupInfo createFromParcel(Parcel in) {   
            return new InviteMediaGroupInfo(in);   
        }   
  
        public InviteMediaGroupInfo[] newArray(int size) {   
            return new InviteMediaGroupInfo[size];   
        }   
    };   
    
	public InviteMediaGroupInfo() {}
	
	private InviteMediaGroupInfo(Parcel in) {   
        readFromParcel(in);   
    }
	
	public long mGid;
	public int mSid;
	public int mInvitor;
	public int mCallType;
	/**
	 * Both lists start empty, so a new object writes two empty lists, and a null list written by a
	 * sender reads back as empty.
	 */
	public List<Integer> mMembers = new ArrayList<Integer>();
	public List<String> mMemberNames = new ArrayList<String>();
}
