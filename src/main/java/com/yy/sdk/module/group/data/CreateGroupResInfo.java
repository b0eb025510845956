/*
 * Carries a create-group result across a Parcel: group id, sid, timestamp, number limit, group
 * number and group name, then three pairs of uid and user-name lists. writeToParcel and
 * readFromParcel walk the fields in one shared order, and CREATOR rebuilds an object through the
 * private constructor, which delegates to readFromParcel.
 */
package com.yy.sdk.module.group.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupResInfo implements Parcelable {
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
    	dest.writeInt(mGroupNo);
    	dest.writeString(mGroupName);
    	
    	// writeList tags each element with its type, so values come back as Integer or String; a
    	// null list is written with count -1, and the reader then adds nothing, leaving the empty
    	// list allocated below.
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
    	mGroupNo = in.readInt();
    	mGroupName = in.readString();
    	
    	// A fresh list is made before each readList because readList appends; reusing the field
    	// would add the read items after what the object held. A null class loader is enough since
    	// Integer and String need no app class.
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
	
	public static final Parcelable.Creator<CreateGroupResInfo> CREATOR = new Parcelable.Creator<CreateGroupResInfo>() {
        public CreateGroupResInfo createFromParcel(Parcel in) {   
            return new CreateGroupResInfo(in);   
        }   
  
        public CreateGroupResInfo[] newArray(int size) {   
            return new CreateGroupResInfo[size];   
        }   
    };   
    
	public CreateGroupResInfo() {}
	
	private CreateGroupResInfo(Parcel in) {   
        readFromParcel(in);   
    }
	
	public long mGid;
	public int mSid;
	public int mTimeStamp;
	public int mNumberLimit;
	public int mGroupNo;
	public String mGroupName;
	
	/**
	 * Lists start empty so a newly built object can be written without any null list.
	 */
	public List<Integer> mFriendUids = new ArrayList<Integer>();
	public List<String> mFriendUserNames = new ArrayList<String>();
	public List<Integer> mNotFriendUids = new ArrayList<Integer>();
	public List<String> mNotFriendUserNames = new ArrayList<String>();
	public List<Integer> mBlackUids = new ArrayList<Integer>();
	public List<String> mBlackUserNames = new ArrayList<String>();
}
