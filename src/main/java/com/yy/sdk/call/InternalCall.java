/*
 * Holds the state of one call and implements the public Call interface. Getters expose the stored
 * fields. User actions such as answer, hangup, video requests and info exchange are passed to an
 * InternalCallListener supplied by the owner, with this call as argument. The owner updates
 * session fields through the setters as the call progresses, and reset clears ids and media info
 * afterwards. Without a listener, those actions do nothing.
 */
package com.yy.sdk.call;

import com.yy.sdk.call.data.CallDetails;
import com.yy.sdk.call.data.CallDirection;
import com.yy.sdk.call.data.CallStartAVInfo;
import com.yy.sdk.call.data.CallState;
import com.yy.sdk.call.data.CallType;
import com.yy.sdk.outlet.AudioController;
import com.yy.sdk.outlet.Call;
import com.yy.sdk.outlet.CallListener;
import com.yy.sdk.outlet.HangupReason;
import com.yy.sdk.outlet.VideoController;
import com.yy.sdk.proto.call.PYYMediaServerInfo;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public class InternalCall implements Call {
	/**
	 * Callbacks the owner implements to carry out actions; each one receives the call that
	 * triggered it.
	 */
	public interface InternalCallListener {
		public void answer(Call call, CallType callType);

		public void exchangeInfo(Call call, String key, String value);

		public void handup(Call call, HangupReason hangupReason);

		public void reqRemoteCloseVideo(Call call);

		public void reqRemoteOpenVideo(Call call);

	}

	AudioController mAudioController;

	CallDetails mCallDetails;
	CallDirection mCallDirection;
	CallStartAVInfo mCallStartAVInfo;
	CallState mCallState;
	CallType mCallType;

	CallType mInitCallType;

	InternalCallListener mInternalCallListener;

	PYYMediaServerInfo mYYMediaServerInfo;

	HashSet<CallListener> mCallListeners;
	/**
	 * Backs getCallId; reset sets it to -1.
	 */
	AtomicInteger mSsrcId;
	String mRemoteUserName;
	int mRemoteUid;
	int mSid;

	VideoController mVideoController;
	int mRemoteDSrcid;

	/**
	 * The defaults assigned first are mostly replaced by the arguments; state stays UNKNOWN, sid
	 * -1 and the remote dsrc id 0 until the setters change them.
	 */
	public InternalCall(int ssrcid, int to, String peerUsr, CallType calltype,
			CallType inittype, CallDirection direction,
			InternalCallListener internalCallListener,
			AudioController audioController, VideoController videoController) {
		this.mCallDirection = CallDirection.OUTGOING;
		this.mCallState = CallState.UNKNOWN;
		this.mCallType = CallType.AUDIO_ONLY;
		this.mInitCallType = CallType.AUDIO_ONLY;
		this.mCallDetails = new CallDetails();
		this.mCallListeners = new HashSet();
		this.mSsrcId = new AtomicInteger();
		this.mRemoteUserName = "";
		this.mRemoteUid = -1;
		this.mSid = -1;
		this.mRemoteDSrcid = 0;
		this.mSsrcId.set(ssrcid);
		this.mRemoteUid = to;
		this.mRemoteUserName = peerUsr;
		this.mInternalCallListener = internalCallListener;
		this.mAudioController = audioController;
		this.mVideoController = videoController;
		this.mCallType = calltype;
		this.mInitCallType = inittype;
		this.mCallDirection = direction;
	}

	public void setState(final CallState callState) {
		this.mCallState = callState;
	}

	public void setSid(int sid) {
		this.mSid = sid;
	}

	public int getSid() {
		return this.mSid;
	}

	public void setRemoteUid(int uid) {
		this.mRemoteUid = uid;
	}

	public int getRemoteUid() {
		return this.mRemoteUid;
	}

	public void setRemoteDSrcId(int dsrcid) {
		this.mRemoteDSrcid = dsrcid;
	}

	public int getRemoteDSrcId() {
		return this.mRemoteDSrcid;
	}

	public void setMediaSdkInfo(final CallStartAVInfo avinfo,
			final PYYMediaServerInfo mediaserverInfo) {
		this.mCallStartAVInfo = avinfo;
		this.mYYMediaServerInfo = mediaserverInfo;
	}

	public PYYMediaServerInfo getPYYMediaServerInfo() {
		return this.mYYMediaServerInfo;
	}

	public CallStartAVInfo getCallStartAVInfo() {
		return this.mCallStartAVInfo;
	}

	/**
	 * Only ids and media info go back to their sentinels, after which getCallId returns -1; type,
	 * state, direction, remote name and listeners are kept.
	 */
	public void reset() {
		this.mRemoteUid = -1;
		this.mSid = -1;
		this.mRemoteDSrcid = 0;
		this.mSsrcId.set(-1);
		this.mYYMediaServerInfo = null;
		this.mCallStartAVInfo = null;
	}

	@Override
	public void answer(CallType arg2) {

		if (this.mInternalCallListener != null) {
			// An audio-video call can be narrowed to the requested type: current AUDIO_VIDEO with
			// arg2 AUDIO_ONLY gives AUDIO_ONLY. Current AUDIO_ONLY with arg2 AUDIO_VIDEO stays
			// AUDIO_ONLY.
			if (this.mCallType != arg2 && this.mCallType == CallType.AUDIO_VIDEO) {
				this.mCallType = arg2;

			}
			// The listener gets the type after that adjustment; with no listener, mCallType is
			// left unchanged.
			this.mInternalCallListener.answer(this, this.mCallType);
			return;
		}

	}

	@Override
	public void hangup(HangupReason hangupReason) {
		if (this.mInternalCallListener != null) {
			// The call is passed to the listener's handup method.
			this.mInternalCallListener.handup(this, hangupReason);
			return;
		}
	}

	@Override
	public void addCallListener(CallListener callListener) {

		Object obj = this.mCallListeners;

		// The set itself is the lock, so any code that iterates it should hold the same monitor.
		synchronized (obj) {
			this.mCallListeners.add(callListener);
		}

	}

	@Override
	public void removeCallListener(CallListener callListener) {

		Object obj = this.mCallListeners;

		synchronized (obj) {
			this.mCallListeners.remove(callListener);
		}

	}

	@Override
	public int getCallId() {

		return this.mSsrcId.get();

	}

	@Override
	public CallType getCallType() {
		return this.mCallType;
	}

	@Override
	public CallType getInitCallType() {
		return this.mInitCallType;
	}

	@Override
	public CallState getState() {
		return this.mCallState;
	}

	@Override
	public CallDirection getDirection() {
		return this.mCallDirection;
	}

	@Override
	public CallDetails getDetails() {
		return this.mCallDetails;
	}

	@Override
	public String getRemoteUserId() {
		return this.mRemoteUserName;
	}

	public void setCallType(CallType callType) {
		this.mCallType = callType;
	}

	public void setInitCallType(CallType initCallType) {
		this.mInitCallType = initCallType;
	}

	@Override
	public AudioController getAudioController() {
		return this.mAudioController;
	}

	@Override
	public VideoController getVideoController() {
		// Audio-only calls return null, so callers must null-check before using video.
		if (this.mCallType == CallType.AUDIO_ONLY) {
			return null;
		}
		return this.mVideoController;

	}

	@Override
	public void reqRemoteOpenVideo() {
		if (this.mInternalCallListener != null) {
			this.mInternalCallListener.reqRemoteOpenVideo(this);
			return;
		}
	}

	@Override
	public void reqRemoteCloseVideo() {
		if (this.mInternalCallListener != null) {
			this.mInternalCallListener.reqRemoteCloseVideo(this);
			return;
		}
	}

	@Override
	public void exchangeInfo(String key, String value) {
		if (this.mInternalCallListener != null) {
			this.mInternalCallListener.exchangeInfo(this, key, value);
			return;
		}
	}
}
