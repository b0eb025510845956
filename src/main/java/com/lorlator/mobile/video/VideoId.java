package com.lorlator.mobile.video;

public class VideoId {
	
	public int uid;
	public int sid;
	public int subSid;
	public int appid;
	public int miId;   //localId
	public int reId;   //remoteId
	public int loginStamp;
	/**
	 * For miId 1 and reId 2, streamId is 0x0000000200000001 and myStreamId is 0x0000000100000002.
	 */
	public long streamId; //peerStreamId = reId<<32|miId
	public long myStreamId; //myStreamId = miId<<32|reId
	public String networkDomain;
	public int minRate;
	public int maxRate;
	public int curRate;
	
	public byte[] cookies;
	public void saveInfo(
			int uid, 
			int sid, 
			int miId, 
			int reId, 
			int loginStamp, 
			byte[] cookies){
		this.uid = uid;
		this.sid = sid;
		// subSid starts equal to sid on every saveInfo call.
		this.subSid = sid;
		this.loginStamp = loginStamp;
		this.cookies = cookies;
		this.miId = miId;
		this.reId = reId;
		// A negative int sign-extends when cast to long, so the low id is masked to 32 bits
		// before the OR.

		this.myStreamId = ((long)(miId))<<32 | (((long)(reId)) & 0xFFFFFFFFL);
		this.streamId = ((long)(reId))<<32 | (((long)(miId)) & 0xFFFFFFFFL);
		return;
	}
	
	public void saveUidSid(int uid, int sid){
		this.uid = uid;
		this.sid = sid;
		return;
	}
}
