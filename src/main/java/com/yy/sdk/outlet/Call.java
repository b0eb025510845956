/*
 * Handle to a single call. It exposes the current and initial CallType, direction, state, details,
 * id and remote user, plus the call's audio and video controllers. The app can answer with a
 * chosen CallType, hang up with a HangupReason, exchange action/value strings and ask the remote
 * side to open or close video. Registered CallListener instances receive the call's events.
 */
package com.yy.sdk.outlet;

import com.yy.sdk.call.data.CallDetails;
import com.yy.sdk.call.data.CallDirection;
import com.yy.sdk.call.data.CallState;
import com.yy.sdk.call.data.CallType;

public interface Call {
    CallType getCallType();

    CallDirection getDirection();
    
    CallType getInitCallType();

    CallDetails getDetails();

    AudioController getAudioController();

    VideoController getVideoController();

    String getRemoteUserId();
    
    void reqRemoteOpenVideo();
    
    void reqRemoteCloseVideo();

    int getCallId();

    CallState getState();

    void exchangeInfo(String action, String value);
    
    public void answer(CallType answer_call_type);
    
    public void hangup(HangupReason reason);
    
    public void addCallListener(CallListener l);
    
    public void removeCallListener(CallListener l);
    
}
