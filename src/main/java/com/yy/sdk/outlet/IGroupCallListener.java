/*
 * Callbacks for one GroupCall's connection lifecycle, speaker and member changes; every method
 * receives the GroupCall concerned, and the volume event also carries a boolean flag.
 */
package com.yy.sdk.outlet;

public interface IGroupCallListener {
    void onGroupCallSpeakerVolumeChange(GroupCall groupCall, boolean bStart);
    void onGroupCallPeerNotAliveChange(GroupCall groupCall);
    void onGroupCallEnd(GroupCall groupCall);
    void onGroupCallReConnecting(GroupCall groupCall);
    void onGroupCallConnecting(GroupCall groupCall);
    void onGroupCallEstablished(GroupCall groupCall);
    void onGroupCallSpeakersChange(GroupCall groupCall);
    void onGroupCallMemberStateChange(GroupCall groupCall);
}
