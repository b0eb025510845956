/*
 * Carries an invite result across a Parcel: group id, sid, timestamp and number limit, then three
 * uid lists each followed by its user-name list. writeToParcel and readFromParcel share one order,
 * and CREATOR rebuilds through the private constructor.
 */
package com.yy.sdk.module.group.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class InviteGroupResInfo implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mGid);
    	dest.writeInt(mSid);
    	dest.writeInt(mTimeStamp);
    	dest.writeInt(mNumberLimit);
    	
    	// The six lists go out in a fixed order and must be read back in that order; swapping two
    	// reads would put names into a uid field, since each list brings its own element types
    	// with it.
    	dest.writeList(mFriendUids);
    	dest.writeList(mFriendUserNames);
    	dest.writeList(mNotFriendUids);
    	dest.writeList(mNotFriendUserNames);
    	dest.writeList(mBlackUids);
    	dest.writeList(mBlackUserNames);
	}
	
	public void readFromParcel(Parcel in) {
    	mGid = in.readLong();
    	mSid = in.readInt();
    	mTimeStamp = in.readInt();
    	mNumberLimit = in.readInt();
    	
    	// A new list is made before readList because readList adds to the list it is given, so
    	// reusing the field would append to old content.
    	mFriendUids = new ArrayList<Integer>();
    	in.readList(mFriendUids, null);
    	
    	mFriendUserNames = new ArrayList<String>();
    	in.readList(mFriendUserNames, null);
    	
    	mNotFriendUids = new ArrayList<Integer>();
    	in.readList(mNotFriendUids, null);
    	
    	mNotFriendUserNames = new ArrayList<String>();
    	in.readList(mNotFriendUserNames, null);
    	
    	mBlackUids = new ArrayList<Integer>();
    	in.readList(mBlackUids, null);
    	
    	mBlackUserNames = new ArrayList<String>();
    	in.readList(mBlackUserNames, null);
    }
	
	public static final Parcelable.Creator<InviteGroupResInfo> CREATOR = new Parcelable.Creator<InviteGroupResInfo>() {   
        public InviteGroupResInfo createFromParcel(Parcel in) {   
            return new InviteGroupResInfo(in);   
        }   
  
        public InviteGroupResInfo[] newArray(int size) {
            return new InviteGroupResInfo[size];   
        }   
    };   
	
	public InviteGroupResInfo() {}
	
	private InviteGroupResInfo(Parcel in) {   
        readFromParcel(in);   
    }
	
	public long mGid;
	public int mSid;
	public int mTimeStamp;
	public int mNumberLimit;
	/**
	 * Empty by default, so writing a new object sends six empty lists rather than nulls.
	 */
	public List<Integer> mFriendUids = new ArrayList<Integer>();
	public List<String> mFriendUserNames = new ArrayList<String>();
	public List<Integer> mNotFriendUids = new ArrayList<Integer>();
	public List<String> mNotFriendUserNames = new ArrayList<String>();
	public List<Integer> mBlackUids = new ArrayList<Integer>();
	public List<String> mBlackUserNames = new ArrayList<String>();
}
