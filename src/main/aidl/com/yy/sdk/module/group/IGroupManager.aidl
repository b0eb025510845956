package com.yy.sdk.module.group;

import com.yy.sdk.module.group.IGroupEventListener;

/** Groups and group calls (GroupManager); results come back through IGroupEventListener. */
interface IGroupManager {
    int createGroup(int groupNo, in byte[] name, in int[] uids);
    int inviteGroup(long gid, in byte[] name, in int[] uids);
    int leaveGroup(long gid);
    int requestJoinGroup(long gid);
    int kickSomeOne(long gid, in int[] uids);
    int updateGroupName(long gid, in byte[] name);
    int getGroupRole(long gid);
    int pullGroupName(in long[] gids);
    int fetchMyGroups(long gid);
    void pullGroupStatus(long gid);
    void pullMeidaGroupInfo(long gid);
    void subscribeGroupCall(long gid);
    int startMediaGroupCall(long gid, in int[] uids);
    int inviteMediaGroupCall(long gid, int sid, in int[] uids);
    int joinMediaGroupCall(long gid);
    int leaveMediaGroupCall(long gid);
    int answerMediaGroupCall(long gid, int sid, boolean accept);
    int bindMediaGroupCall(int sid, in int[] uids, in int[] inviters);
    int joinMediaChannel(long gid, int sid);
    int regetMediaChannel(long gid, int sid);
    int leaveMediaChannel(long gid, int sid);
    int kickMediaChannel(long gid, int sid, in int[] uids);
    int getIncomingGroupCallSid(long gid);
    int getIncomingGroupCallInviter(long gid);
    boolean onUIPing(long gid);
    int updateGroupFlag(long gid, int flag, int opType, in int[] uids);
    int updateGroupAlias(long gid, String alias);
    int updateGroupExtension(long gid, String extension);
    void setGroupEventListener(IGroupEventListener l);
}
