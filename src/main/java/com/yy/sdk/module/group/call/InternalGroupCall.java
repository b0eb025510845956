/*
 * Holds the client-side state of one group call: session id, inviter, media server info, audio and
 * video controllers, state, direction, details and member lists. Join, leave, answer and invite
 * requests are forwarded to the GroupController instance for the stored context. The onGroupCall
 * methods take progress events, update mGroupCallState where they represent a transition, and fan
 * the event out to the registered IGroupCallListener set. Member data arrives through
 * setGroupCallMembers, which also pushes member states into the owning GroupImpl, and
 * setGroupCallSpeakerMembers, which picks speakers out of the current member list. Once the state
 * is GROUP_CALL_ST_END the member getters return empty lists.
 */
package com.yy.sdk.module.group.call;

import android.content.Context;

import com.yy.sdk.module.group.GroupController;
import com.yy.sdk.module.group.GroupImpl;
import com.yy.sdk.outlet.AudioController;
import com.yy.sdk.outlet.Group.GroupMember;
import com.yy.sdk.outlet.GroupCall;
import com.yy.sdk.outlet.IGroupCallListener;
import com.yy.sdk.outlet.VideoController;
import com.yy.sdk.proto.call.PYYMediaServerInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class InternalGroupCall implements GroupCall  {

    public static interface InternalGroupCallListener{
        public boolean joinCall(GroupCall groupCall) ;

        public boolean leaveCall(GroupCall groupCall);

        public boolean answerCall(GroupCall groupCall, boolean send);

        public boolean inviteCall(GroupCall groupCall, List<Integer> mGroupCallMembers);
    }

    Context mContext;
    int mSid;
    int mInviter;
    PYYMediaServerInfo mYYMediaServerInfo;
    GroupImpl mGroupImpl;
    /**
     * A new call starts dialing and outgoing; isVaild already treats this initial state as a live
     * call.
     */
    GroupCallState mGroupCallState = GroupCallState.GROUP_CALL_ST_DAILING;
    GroupCallDirection mGroupCallDirection = GroupCallDirection.GROUP_CALL_OUTGOING;
    AudioController mAudioController;
    VideoController mVideoController;
    GroupCallDetails mGroupCallDetails = new GroupCallDetails();
    HashSet<IGroupCallListener> mGroupCallListeners = new HashSet<IGroupCallListener>();

    /**
     * Holds the same GroupMember objects as mGroupCallMembers, not copies, chosen by uid.
     */
    List<GroupMember> mGroupCallSpearkerMembers = new ArrayList<>();
    List<GroupMember> mGroupCallMembers = new ArrayList<>();

    public InternalGroupCall(GroupImpl groupImpl, Context context, AudioController audioController, VideoController videoController) {
        mGroupImpl = groupImpl;
        mContext = context;
        mAudioController = audioController;
        mVideoController = videoController;
    }

    public void setSid(int sid) {
        mSid = sid;
    }

    public int getSid() {
        return mSid;
    }

    public void setInviter(int uid) {
        mInviter = uid;
    }

    public int getInviter() {
        return mInviter;
    }

    public void setPYYMediaServerInfo(PYYMediaServerInfo info) {
        mYYMediaServerInfo = info;
    }

    public PYYMediaServerInfo getPYYMediaServerInfo() {
        return mYYMediaServerInfo;
    }

    public GroupImpl getGroupImpl(){
        return mGroupImpl;
    }

    /**
     * Only uids found in the current mGroupCallMembers are kept, so setGroupCallMembers has to run
     * first. Order follows the speakers list: with speakers [7, 3] and member uids [3, 5, 7] the
     * result is [member 7, member 3], and an unknown uid such as 9 is dropped.
     */
    public void setGroupCallSpeakerMembers(List<Integer> speakers){
        mGroupCallSpearkerMembers.clear();
        for(int i = 0; i < speakers.size(); i++){
            for(int j = 0; j < mGroupCallMembers.size(); j ++){
                if(speakers.get(i) == mGroupCallMembers.get(j).mUserUid){
                    mGroupCallSpearkerMembers.add(mGroupCallMembers.get(j));
                }
            }
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy. The speaker list is not rebuilt here and
     * can still hold entries from the previous member list until setGroupCallSpeakerMembers runs
     * again.
     */
    public void setGroupCallMembers(List<GroupMember> members){
        mGroupCallMembers = members;
        updateGroupMemberStateForGroup();
    }

    /**
     * For each call member, copies its mMemberState onto every group member with the same uid;
     * group members absent from the call keep their state. The full list is then handed back
     * through updateGroupMembers.
     */
    private void updateGroupMemberStateForGroup(){
        List<GroupMember> curGroupMembers = mGroupImpl.getGroupMembers();
        for (GroupMember one : mGroupCallMembers) {
            for (int i=0;i<curGroupMembers.size();++i)
            {
                if (one.mUserUid==curGroupMembers.get(i).mUserUid)
                {
                    curGroupMembers.get(i).mMemberState=one.mMemberState;
                }
            }
        }
        mGroupImpl.updateGroupMembers(curGroupMembers);
    }

    /**
     * True for every state except GROUP_CALL_ST_END, including dialing and reconnecting.
     */
    public boolean isVaild()
    {
        return (mGroupCallState!=GroupCallState.GROUP_CALL_ST_END);
    }
    public void setGroupCallState(GroupCallState state) {
        mGroupCallState = state;
    }

    @Override
    public GroupCallState getGroupCallState() {
        return mGroupCallState;
    }

    public void setGroupCallDirection(GroupCallDirection direction) {
        mGroupCallDirection = direction;
    }

    @Override
    public GroupCallDirection getGroupCallDirection() {
        return mGroupCallDirection;
    }

    /**
     * State and direction change only when the controller accepts the join, and a successful join
     * marks the call outgoing even if it arrived as incoming.
     */
    @Override
    public boolean joinCall() {
        boolean ret = GroupController.instance(mContext).joinCall(this);
        if (ret) {
            mGroupCallDirection = GroupCallDirection.GROUP_CALL_OUTGOING;
            mGroupCallState = GroupCallState.GROUP_CALL_ST_CONNECTING;
        }
        return ret;
    }

    /**
     * The call is marked ended and its controllers, server info and sid are cleared before the
     * controller is asked to leave, so this holds whatever leaveCall returns; afterwards the audio
     * and video getters return null.
     */
    @Override
    public boolean leaveCall() {
        mGroupCallState = GroupCallState.GROUP_CALL_ST_END;
        mAudioController = null;
        mVideoController = null;
        mYYMediaServerInfo = null;
        mSid = 0;
        return GroupController.instance(mContext).leaveCall(this);
    }

    /**
     * Only delegates; state is not changed here and is left to the event methods.
     */
    @Override
    public boolean answerCall(boolean accept) {
        return GroupController.instance(mContext).answerCall(this, accept);
    }

    @Override
    public boolean inviteCall(List<Integer> peerUids) {
        return GroupController.instance(mContext).inviteCall(this, peerUids);
    }

    @Override
    public GroupCallDetails getCallDetails() {
        return mGroupCallDetails;
    }

    @Override
    public AudioController getAudioController() {
        return mAudioController;
    }

    @Override
    public VideoController getVideoController() {
        return mVideoController;
    }

    @Override
    public void addGroupCallListener(IGroupCallListener listener) {
        // Every access to the listener set locks on the set itself. Fan-outs iterate over a copy,
        // so a listener may add or remove listeners from inside a callback.
        synchronized (mGroupCallListeners) {
            mGroupCallListeners.add(listener);
        }
    }

    @Override
    public void removeGroupCallListener(IGroupCallListener listener) {
        synchronized (mGroupCallListeners) {
            mGroupCallListeners.remove(listener);
        }
    }

    /**
     * Each transition event fires only when the state actually changes, so a repeated connecting
     * event reaches listeners once. Listeners run while the set lock is held, so add or remove
     * from another thread waits until the fan-out ends.
     */
    public void onGroupCallConnecting() {
        if (mGroupCallState!= GroupCallState.GROUP_CALL_ST_CONNECTING) {
            mGroupCallState = GroupCallState.GROUP_CALL_ST_CONNECTING;
            synchronized (mGroupCallListeners) {
                for (IGroupCallListener one : new ArrayList<IGroupCallListener>(mGroupCallListeners)) {
                    one.onGroupCallConnecting(this);
                }
            }
        }
    }

    public void onGroupCallEstablished() {
        if(mGroupCallState!= GroupCallState.GROUP_CALL_ST_ESTABLISHED) {
            mGroupCallState = GroupCallState.GROUP_CALL_ST_ESTABLISHED;
            synchronized (mGroupCallListeners) {
                for (IGroupCallListener one : new ArrayList<IGroupCallListener>(mGroupCallListeners)) {
                    one.onGroupCallEstablished(this);
                }
            }
        }
    }


    public void onGroupCallReConnecting() {
        if(mGroupCallState!= GroupCallState.GROUP_CALL_ST_RECONNECTING) {
            mGroupCallState = GroupCallState.GROUP_CALL_ST_RECONNECTING;
            synchronized (mGroupCallListeners) {
                for (IGroupCallListener one : new ArrayList<IGroupCallListener>(mGroupCallListeners)) {
                    one.onGroupCallReConnecting(this);
                }
            }
        }
    }

    /**
     * Unlike the transition events, this neither checks nor sets the state, so it notifies
     * listeners on every call; reaching GROUP_CALL_ST_END is left to leaveCall or
     * setGroupCallState.
     */
    public void onGroupCallEnd() {
        synchronized (mGroupCallListeners) {
            for (IGroupCallListener one : new ArrayList<IGroupCallListener>(mGroupCallListeners)) {
                one.onGroupCallEnd(this);
            }
        }
    }

    /**
     * Member, speaker and peer-not-alive events are dropped once the call has ended.
     */
    public void onGroupCallMemberStateChange() {
        if(mGroupCallState != GroupCallState.GROUP_CALL_ST_END) {
            synchronized (mGroupCallListeners) {
                for (IGroupCallListener one : new ArrayList<IGroupCallListener>(mGroupCallListeners)) {
                    one.onGroupCallMemberStateChange(this);
                }
            }
        }
    }

    public void onGroupCallSpeakersChange() {
        if(mGroupCallState != GroupCallState.GROUP_CALL_ST_END) {
            synchronized (mGroupCallListeners) {
                for (IGroupCallListener one : new ArrayList<IGroupCallListener>(mGroupCallListeners)) {
                    one.onGroupCallSpeakersChange(this);
                }
            }
        }
    }
    public void onGroupCallPeerNotAliveChange() {
        if(mGroupCallState != GroupCallState.GROUP_CALL_ST_END) {
            synchronized (mGroupCallListeners) {
                for (IGroupCallListener one : new ArrayList<IGroupCallListener>(mGroupCallListeners)) {
                    one.onGroupCallPeerNotAliveChange(this);
                }
            }
        }
    }

    /**
     * The volume is reduced to whether anyone is speaking: 0 passes false, any other value such as
     * 35 passes true. This event is sent even after the call has ended.
     */
    public void onGroupCallSpeakerVolumeChange(int volume){
        synchronized (mGroupCallListeners) {
            for (IGroupCallListener one : new ArrayList<IGroupCallListener>(mGroupCallListeners)) {
                one.onGroupCallSpeakerVolumeChange(this,volume!=0);
            }
        }
    }

    /**
     * Builds a new list holding call members whose state is active or signal-established and whose
     * uid is still in the group's member list; for example an active member who has left the group
     * is omitted. With no GroupImpl or an ended call the result is an empty list.
     */
    @Override
    public List<GroupMember> getGroupCallMembers() {
        List<GroupMember> members;
        if(mGroupImpl != null && isVaild()) {
            members = new ArrayList<>();
            for (GroupMember one :mGroupCallMembers ) {
                if(one.mMemberState == GroupMember.MemberState.MEMBER_ST_CALL_ACTIVE || one.mMemberState == GroupMember.MemberState.MEMBER_ST_CALL_SIGNAl_ESTABLISHED ) {

                    boolean contain = false;
                    List<GroupMember> groupmembers = mGroupImpl.getGroupMembers();
                    for (GroupMember groupOne:groupmembers)
                    {
                        if(groupOne.mUserUid == one.mUserUid) {
                            contain = true;
                            break;
                        }
                    }
                    if(contain) {
                        members.add(one);
                    }
                }
            }
        }else{
            members= new ArrayList<>();
        }
        return members;
    }

    /**
     * Returns the internal speaker list itself, so changes made by the caller alter this call's
     * speakers; only the empty fallback is a fresh list.
     */
    @Override
    public List<GroupMember> getGroupSpeakerMembers() {
        List<GroupMember> members;
        if(mGroupImpl != null && isVaild()) {
            members = mGroupCallSpearkerMembers;
        }else {
            members = new ArrayList<>();
        }
        return members;
    }
}
