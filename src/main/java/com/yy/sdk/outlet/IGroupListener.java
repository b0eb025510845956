package com.yy.sdk.outlet;

import com.yy.sdk.YYMobileSDK;

import java.util.List;

/**
 * IGroupListener Callbacks. 
 */
public interface IGroupListener {
    /**
     * Callbacks named Res or Result answer this client's own requests; Notify callbacks report
     * changes made by others.
     */
    void onUpdateNameRes(Group group, boolean isSuc, int reason);

    void onUpdateNameNotify(Group group);

    void onCreateGroupResult(Group group, boolean isSuc, int reason, int limit);

    void onJoinGroupResult(Group group, boolean isSuc);

    void onLeaveGroupResult(Group group, boolean isSuc, int failedReason);

    void onInviteGroupResult(Group group, boolean isSuc, int failedReason, List<String> faileduids, int limit);

    void onGetMyRoleResult(Group group, Group.GroupMember.GroupRole role);

    void onPulledMembersRes(Group group, boolean isSuc, int reason);

    void onMembersChange(Group group);

    void onNotifyKickedUser(Group group, String kickedUid);

    void onNotifyGroupFlagChange(Group group);

    /**
     * Flag and opType arrive as ints; GroupFlag.fromInt converts the flag, and opType follows the
     * GroupFlagOpType order.
     */
    void onUpdateGroupFlagRes(Group group,boolean isSuc, int failedReason, int flag,int opType,List<String> faileduids);

    void onNotifyGroupJoin(Group group, List<String> uid);

    void onNotifyUserLeave(Group group, String uid);

    void onKickGroupResult(Group group, boolean isSuc, int failedReason);

    /**
     * Notifies a group state change.
     * @param group
     */
    void onGroupStateChange(Group group);

    /**
     * Update group alias result callback.
     * @param group
     * @param isSuc
     * @param groupAlias
     */
    void onUpdateGroupAliasRes(Group group, boolean isSuc, int res, String groupAlias);

    /**
     * Get the group messages callback.
     * @see YYMobileSDK
     * @param group {@link Group}
     * @param from the uid
     * @param msg the body of group's message.
     * @param direction yymobile msg direction {@link YYMobileSDK.MSG_DIRECTION}
     * @param failReason yymobile msg failed reason {@link YYMobileSDK.MSG_FAILED_REASON}
     */
    void onMessageEvent(Group group, String from, byte[] msg, long time, YYMobileSDK.MSG_DIRECTION direction, YYMobileSDK.MSG_FAILED_REASON failReason);
    
    /**
     * It indicates whether the group extension update succeed or not.
     *@param group Group
     * @param isSuc whether the update succeeded.
     * @param reason res reason
     * @param extension the group extension
     */
    void onUpdateGroupExtensionRes(Group group, boolean isSuc, int reason, String extension);
    
    /**
     * It indicates whether fetching the group extension succeeded or not.
     *@param group Group
     * @param isSuc whether the fetch succeeded.
     * @param reason res reason
     * @param extension the group extension
     */
    void onGetGroupExtensionRes(Group group, boolean isSuc, int reason, String extension);

    /**
     * Notify the group extension change.
     * @param group {@link Group}
     * @param from who changed the group extension.
     * @param extension the new group extension.
     */
    void onNotifyGroupExtensionChange(Group group, String from, String extension);
}
