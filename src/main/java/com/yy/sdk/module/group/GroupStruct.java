/*
 * Holds one group's protocol-level details plus helpers that read per-member permission bits from
 * GroupUserInfo.flag in a map keyed by uid. The flag masks are single bits (0x10000 view address
 * book, 0x20000 admin, 0x40000 owner), tested with bitwise AND. setMyRole turns the owner bit of
 * one uid into the role codes declared first.
 */
package com.yy.sdk.module.group;

import com.yy.sdk.protocol.groupchat.GroupUserInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class GroupStruct {
	public static final int GROUP_IDENTITY_UNCONFIRM = 0;
	public static final int GROUP_OWNER = 1;
	public static final int GROUP_MEMBER = 2;
	
	public static final int GROUP_NOT_VIEW_ADBOOK = 0;
	public static final int GROUP_VIEW_ADBOOK = 65536;		 		//允许查看通讯录
		
	
	/**
	 * Bits can combine. For example, flag 0x50000 has the owner and view bits but not the admin
	 * bit.
	 */
	public static final int GROUP_FLAG_VIEW_ADBOOK = 0x10000;	 //是否允许查看通讯录  Is it allowed to view address book
	public static final int GROUP_FLAG_IS_ADMIN = 0x20000;		 //设置管理员         Setup Administrator
	public static final int GROUP_FLAG_IS_OW = 0x40000;			//设置群主  	      Set Group Master
	public static final int GROUP_DEFAULT_VIEW_ADBOOK = 0x10000;	//默认允许看通讯录 	 Default Allow View Address Book
	
	public int mSid;
	public int mTimeStamp;
	public String mGroupName;
	public boolean mIsPrivate;
	public long mLastTextMsgTime;
	/**
	 * One of the three identity codes above, written by setMyRole.
	 */
	public int mRole;
	public HashMap<Integer, GroupUserInfo> mUidGroupUserInfoMap = 
			new HashMap<Integer, GroupUserInfo>();
	
	/**
	 * Reflects only mRole as last set by setMyRole. The default 0 means unconfirmed, so this
	 * returns false before setMyRole runs.
	 */
	public boolean isCreator() {
		return this.mRole == GROUP_OWNER;
	}
	
	/**
	 * False for an empty map or an unknown uid.
	 */
	public boolean isCreator(int uid) {
		boolean isCreator = false;
		if (mUidGroupUserInfoMap != null && !mUidGroupUserInfoMap.isEmpty()) {
			GroupUserInfo userInfo = mUidGroupUserInfoMap.get(uid);
			if (userInfo != null) {
				isCreator = (userInfo.flag & GroupStruct.GROUP_FLAG_IS_OW) != 0;
			}
		}
		return isCreator; 
	}
	
	/**
	 * Returns the key of the first entry with the owner bit in HashMap iteration order, which is
	 * unspecified if several entries have it. Returns 0 when the map is empty or no entry has the
	 * bit.
	 */
	public int getOwner() {
		int owner = 0;
		if (mUidGroupUserInfoMap != null && !mUidGroupUserInfoMap.isEmpty()) {
			Iterator<Entry<Integer, GroupUserInfo>> iter = mUidGroupUserInfoMap.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<Integer, GroupUserInfo> entry = iter.next();
				GroupUserInfo userInfo = entry.getValue();
				if ((userInfo.flag & GroupStruct.GROUP_FLAG_IS_OW) != 0) {
					owner = entry.getKey();
					break;
				}
			}
		}
		return owner;
	}
	
	/**
	 * An empty map or an unknown uid gives unconfirmed, and the owner bit gives owner. Every other
	 * known uid, admins included, becomes member.
	 */
	public void setMyRole(int uid) {
		if (mUidGroupUserInfoMap == null || mUidGroupUserInfoMap.isEmpty()) {
			mRole = GROUP_IDENTITY_UNCONFIRM;
		} else {
			GroupUserInfo userInfo = mUidGroupUserInfoMap.get(uid);
			if (userInfo == null) {
				mRole = GROUP_IDENTITY_UNCONFIRM;
			} else if ((userInfo.flag & GroupStruct.GROUP_FLAG_IS_OW) != 0) {
				mRole = GROUP_OWNER;
			} else {
				mRole = GROUP_MEMBER;
			}
		}
	}
	
	public boolean isAdmin(int uid) {
		boolean isAdmin = false;
		if (mUidGroupUserInfoMap != null && !mUidGroupUserInfoMap.isEmpty()) {
			GroupUserInfo userInfo = mUidGroupUserInfoMap.get(uid);
			if (userInfo != null) {
				isAdmin = (userInfo.flag & GroupStruct.GROUP_FLAG_IS_ADMIN) != 0;
			}
		}
		return isAdmin; 
	}
	
	public boolean canViewAddBook(int uid) {
		boolean canView = false;
		if (mUidGroupUserInfoMap != null && !mUidGroupUserInfoMap.isEmpty()) {
			GroupUserInfo userInfo = mUidGroupUserInfoMap.get(uid);
			if (userInfo != null) {
				// GROUP_VIEW_ADBOOK and GROUP_FLAG_VIEW_ADBOOK are both 0x10000, so this equals
				// testing that bit. For example, flag 0x30000 gives true.
				canView = ((userInfo.flag & GroupStruct.GROUP_FLAG_VIEW_ADBOOK) == GroupStruct.GROUP_VIEW_ADBOOK); 
			}
		}
		return canView; 
	}
	
	public String toString() {
		// Masking with 0xffffffffL prints ints as unsigned, so -1 prints as 4294967295. The long
		// mLastTextMsgTime shows only its low 32 bits.
		String str = "mSid=" + (mSid & 0xffffffffL);
		str += ", mTimeStamp=" + (mTimeStamp & 0xffffffffL);
		str += ", mGroupName=" + mGroupName;
		str += ", mIsPrivate=" + mIsPrivate;
		str += ", mLastTextMsgTime=" + (mLastTextMsgTime & 0xffffffffL);
		str += ", mRole=" + mRole;
		str += ", mUidGroupUserInfoMap.size="+mUidGroupUserInfoMap.size();
		Iterator<Entry<Integer, GroupUserInfo>> iter = mUidGroupUserInfoMap.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<Integer, GroupUserInfo> entry = iter.next();
			GroupUserInfo userInfo = entry.getValue();
			str += ", [uid="+ (entry.getKey() & 0xffffffffL) + ", groupUserInfo="+userInfo.toString()+"]";
		}
		return str;
	}
}
