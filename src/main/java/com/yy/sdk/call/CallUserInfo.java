/*
 * Holds the local and remote identities, channel ids, platform, versions and media server lists
 * for one call; CallSession reads it to address messages and copies mSid from it.
 */
package com.yy.sdk.call;

import com.yy.sdk.proto.IpInfo;
import com.yy.sdk.proto.call.PYYMediaServerInfo;

import java.util.Vector;

public class CallUserInfo {
	public CallUserInfo(int uid){
		mUid = uid;
	}
	
	public int     mUid;
	public int     mTargetUid;	
	public String  mTargetUserName;
	
	public int     mGid;
	public int     mSid;
	
	public int     mRemoteW;
	public int     mRemoteH;

	public int     mPlatform;
	
	/**
	 * Defaults to true; CallSession checks it before sending a missed-call message.
	 */
	public boolean mRemoteIsBuddy = true;

	public int mUVersion;
	public int mVersion;

	public Vector<PYYMediaServerInfo> msInfos;
	public Vector<IpInfo> mOnRegetMediaProxyInfo;
	public Vector<IpInfo> mOnRegetVideoProxyInfo;
		
	public int mNet;
	public int mInitCallType;
	public int mCallAcceptType;
	public int mCallType;
	
	public int mSSrcId;
	public int mDSrcId;
	
	@Override
	public String toString() {
		String toStr = "mUid:" + mUid;
		toStr += " mSid:" + mSid;
		toStr += " mTargetUid:" + mTargetUid;
		toStr += " mTargetUserName:" + mTargetUserName;
		// Appends each media server's own text after the list size, and only when the list is
		// non-empty.
		if (msInfos != null && msInfos.size() > 0) {
			toStr += " msInfos size:" + msInfos.size() + " ";
			for (PYYMediaServerInfo mediaSerInfo : msInfos) {
				toStr += mediaSerInfo.toString();
			}
		}
		toStr += " mVersion:" + mVersion;
		toStr += " network:" + mNet;
		toStr += " mPlatform:" + mPlatform;
		return toStr;
	}
}
