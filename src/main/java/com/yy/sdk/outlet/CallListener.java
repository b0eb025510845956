/*
 * Receives call lifecycle and video events, each carrying the Call concerned, plus exchanged
 * action/data strings; attached and detached with Call.addCallListener and removeCallListener.
 */
package com.yy.sdk.outlet;

/**
 * All Call state changed related callbacks.
 */
public interface CallListener {
    
    void onCallReconnecting(Call c);

    void onCallEstablished(Call c);

    void onCallEnd(Call c);

    void onCallAlerting(Call c);

    void onCallAccept(Call c);

    void onCallReject(Call c);

    void onVideoFirstFrameArrived(Call c);

    void onCallRemoteEnd(Call c);

    void onVideoRemoteReqOpen(Call c);

    void onVideoRemoteReqClose(Call c);

    void onCallExchangeInfo(String action, String data);
}
