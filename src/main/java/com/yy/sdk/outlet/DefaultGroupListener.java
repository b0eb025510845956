/*
 * Implements every IGroupListener callback with an empty body, so a client can subclass it and
 * override only the events it cares about. Each method ignores its arguments and returns at once,
 * so nothing reaches a subclass unless it overrides that callback.
 */
package com.yy.sdk.outlet;

import com.yy.sdk.YYMobileSDK;

import java.util.List;

/**
 * This DefaultGroupListener  class is just default implement of {@link IGroupListener}. You can override some callbacks
 * when you need.
 */
public class DefaultGroupListener implements IGroupListener {

    /**
     * Empty by default: a subclass that needs to react to GroupState changes must override this,
     * since nothing here records the new state.
     */
    @Override
    public void onGroupStateChange(Group group) {
    }

    @Override
    public void onJoinGroupResult(Group group, boolean isSuc) {
    }

    /**
     * res and limit are passed on unread; the default keeps no record of whether group creation
     * succeeded.
     */
    @Override
    public void onCreateGroupResult(Group group, boolean isSuc, int res, int limit) {

    }

    // group members changed
    @Override
    public void onMembersChange(Group group) {
    }

    // group members fetched done
    @Override
    public void onPulledMembersRes(Group group, boolean isSuc, int res) {
    }

    @Override
    public void onUpdateNameRes(Group group, boolean isSuc, int res) {
    }

    @Override
    public void onUpdateNameNotify(Group group) {
    }

    /**
     * The role delivered here is a GroupRole enum value, so an override receives the mapped role
     * rather than a raw int.
     */
    @Override
    public void onGetMyRoleResult(Group group, Group.GroupMember.GroupRole role) {
    }

    public void onNotifyKickedUser(Group group, int kickedUid) {
    }

    @Override
    public void onUpdateGroupAliasRes(Group group, boolean isSuc, int res, String groupAlias) {

    }

    @Override
    public void onLeaveGroupResult(Group group, boolean isSuc, int failedReason) {

    }

    @Override
    public void onKickGroupResult(Group group, boolean isSuc, int failedReason) {

    }

    /**
     * The failed uids list and limit are dropped here; an override must copy the list if it needs
     * it after returning.
     */
    @Override
    public void onInviteGroupResult(Group group, boolean isSuc, int failedReason, List<String> faileduids,int limit) {

    }

    @Override
    public void onNotifyGroupJoin(Group group, List<String> uid) {

    }

    @Override
    public void onNotifyUserLeave(Group group, String uid) {

    }

    @Override
    public void onNotifyKickedUser(Group group, String kickedUid) {

    }

    /**
     * This is the List<String> form that IGroupListener declares; its empty body discards the flag
     * result along with any failed uids.
     */
    @Override
    public void onUpdateGroupFlagRes(Group group, boolean isSuc, int failedReason,int flag,int opType,List<String> faileduids) {
    }

    @Override
    public void onNotifyGroupFlagChange(Group group) {

    }

    /**
     * Group messages arrive here as raw bytes with the sender, time, and YYMobileSDK direction and
     * failure-reason enums. The default drops them, so a subclass must override this method to see
     * any group message.
     */
    @Override
    public void onMessageEvent(Group group, String from, byte[] message, long time, YYMobileSDK.MSG_DIRECTION direction,
            YYMobileSDK.MSG_FAILED_REASON failReason) {

    }

    @Override
    public void onUpdateGroupExtensionRes(Group group,boolean isSuc, int reason, String extension) {

    }
    
    @Override
    public void onGetGroupExtensionRes(Group group,boolean isSuc, int reason, String extension) {
    
    }

    /**
     * Empty by default, so a changed group extension is not reported anywhere unless a subclass
     * overrides this.
     */
    @Override
    public void onNotifyGroupExtensionChange(Group group, String from, String extension) {

    }

    public void onUpdateGroupFlagRes(Group group, boolean isSuc, int res, int flag, int opType, int[] faileduids) {

    }


}
