/*
 * Carries one group member (uid, user name, alias, member state and role) across a Parcel,
 * flattening the two enums to ints with intValue and rebuilding them with fromInt.
 * GroupMemberStateInfo and UserGroupInfo hold it in lists.
 */
package com.yy.sdk.module.group.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.yy.sdk.outlet.Group;

public class GroupMemberInner implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mUserUid);
		dest.writeString(mUserName);
    	dest.writeString(mAlias);
    	// Both enums must be non-null here or intValue throws NullPointerException; the field
    	// defaults keep them set on a new object.
    	dest.writeInt(mMemberState.intValue());
    	dest.writeInt(mRole.intValue());
	}
	
	public void readFromParcel(Parcel in) {
    	mUserUid = in.readInt();
    	mUserName = in.readString();
    	mAlias = in.readString();
    	mMemberState = Group.GroupMember.MemberState.fromInt(in.readInt());
    	mRole = Group.GroupMember.GroupRole.fromInt(in.readInt());
    }
	
	public static final Parcelable.Creator<GroupMemberInner> CREATOR = new Parcelable.Creator<GroupMemberInner>() {   
        public GroupMemberInner createFromParcel(Parcel in) {   
            return new GroupMemberInner(in);   
        }   
  
        public GroupMemberInner[] newArray(int size) {   
            return new GroupMemberInner[size];   
        }   
    };  
	
	public GroupMemberInner() {}
	
	private GroupMemberInner (Parcel in) {   
        readFromParcel(in);   
    }
	
	public int mUserUid;
	public String mUserName ="";
	public String mAlias = "";
	/**
	 * Defaults keep a freshly built member writable without a null enum.
	 */
	public Group.GroupMember.MemberState mMemberState = Group.GroupMember.MemberState.MEMBER_ST_NOT_IN_CALL;
	public Group.GroupMember.GroupRole mRole = Group.GroupMember.GroupRole.ROLE_UNKNOWN;
	
	@Override
	public String toString() {
		// Masking with 0xffffffffL prints the uid as unsigned, so a uid of -1 shows as 4294967295.
		return "GroupMemberInner [mUserUid=" + (mUserUid & 0xffffffffL) + ", mUserName=" + mUserName + ", mAlias="
				+ mAlias + ", mMemberState=" + mMemberState + ", mRole=" + mRole + "]";
	}
}
