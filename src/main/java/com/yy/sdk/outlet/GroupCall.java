/*
 * Handle to one group call. It lets the app join, invite users by int id, answer and leave, each
 * reporting a boolean outcome. It exposes direction, state, speaker and member lists, the inviter,
 * call details, and the audio and video controllers. IGroupCallListener instances registered here
 * receive the call's events.
 */
package com.yy.sdk.outlet;

import com.yy.sdk.module.group.call.GroupCallDetails;

import java.util.List;

public interface GroupCall {
    boolean joinCall();
    boolean inviteCall(List<Integer> users);
    boolean answerCall(boolean accept);
    boolean leaveCall();

    /**
     * Whether this client started the group call or received it.
     */
    enum GroupCallDirection {
        GROUP_CALL_OUTGOING,
        GROUP_CALL_INCOMING
    }

    /**
     * Lifecycle states a group call passes through, ending in GROUP_CALL_ST_END.
     */
    enum GroupCallState {
        GROUP_CALL_ST_DAILING,
        GROUP_CALL_ST_RINING,
        GROUP_CALL_ST_CONNECTING,
        GROUP_CALL_ST_ESTABLISHED,
        GROUP_CALL_ST_RECONNECTING,
        GROUP_CALL_ST_END
    }

    // getter
    GroupCallDirection getGroupCallDirection();
    GroupCallState getGroupCallState();

    /**
     *
     * @return all speaker in the group call
     */
    List<Group.GroupMember> getGroupSpeakerMembers();

    /**
     *
     * @return all members in the group call
     */
    List<Group.GroupMember> getGroupCallMembers();
    void addGroupCallListener(IGroupCallListener l);
    void removeGroupCallListener(IGroupCallListener l);

    AudioController getAudioController();
    VideoController getVideoController();
    GroupCallDetails getCallDetails();

    /**
     * Returned as a plain int id, unlike the String uids used by group listener callbacks.
     */
    int getInviter();
}
