/*
 * Holds one call's timing and outcome, as elapsed-realtime milliseconds and an error code, written
 * directly by CallSession in the same package and read through getters.
 */
package com.yy.sdk.call;

public class CallStats {
	long mBeginTime = 0;
	long mEndTime = 0;
	long mChannelReqTs = 0;
	long mChannelResTs = 0;
	int  mCallType = 0;
	int  mErrReason = 0;
	boolean mAccept = false;
	int mUid = 0;
	int mTargtUid = 0;
	
	public CallStats(int uid, int targetUid) {
		mUid = uid;
		mTargtUid =targetUid;
		mBeginTime = 0;
		mEndTime = 0;
		mChannelReqTs = 0;
		mChannelResTs = 0;
		mAccept = false;
	}
	
    public int getLocalUid() {
        return mUid;
    }
    
    public int getRemoteUid() {
        return mTargtUid;
    }
	
	/**
	 * If the end has not been recorded yet, mEndTime is still 0, so a begin time of 5000 gives
	 * -5000.
	 */
	public long getDuringTime() {
		return mEndTime - mBeginTime;
	}
	
	public long getBegingTime() {
		return mBeginTime;
	}
	
	public long getEndTime() {
		return mEndTime;
	}
	
	public long getChannelReqTs() {
		return mChannelReqTs;
	}
	
	public long getChannelResTs() {
		return mChannelResTs;
	}
	
	public int getErrReason() {
		return mErrReason;
	}
}
