package com.yy.sdk.outlet;

import java.util.List;

/**
 * Group handle; pull methods fetch from the server, and results come back through IGroupListener.
 */
public interface Group {

    /**
     * Group state.
     */
    static enum GroupState {
        GROUP_ST_UNKNOWN(0),
        GROUP_ST_NORMAL(1),
        GROUP_ST_INCHAT(2); // in chat state.

        private int eStates;

        private GroupState(int eCallState) {
            this.eStates = eCallState;
        }

        public int getValue() {
            return eStates;
        }
    }

    /**
     * The first three values are plain identities. The flag values sit above bit 16, e.g. IS_ADMIN
     * is 0x0002 << 16 = 131072, so they do not overlap the identity values.
     */
    static enum GroupFlag {
        IDENTITY_UNCONFIRM(0),
        OWNER(1),
        MEMBER(2),
        //Flag
        VIEW_ADBOOK(0x0001 << 16),
        IS_ADMIN(0x0002 << 16),
        IS_OW(0x0004 << 16);

        private int eflag;

        private GroupFlag(int flag) {
            this.eflag = flag;
        }

        public int intValue() {
            return eflag;
        }

        /**
         * Matches exact values only. A combined mask such as OWNER | IS_ADMIN = 131073 matches no
         * constant and falls back to IDENTITY_UNCONFIRM.
         */
        public static GroupFlag fromInt(int val) {
            for(GroupFlag state : GroupFlag.values()){
                if(state.intValue() == val)
                    return state;
            }
            return IDENTITY_UNCONFIRM;
        }

    }
    
    static enum GroupFlagOpType {
        ADD,
        DEL
    }
    
    /**
     *
     * Get the group id.
     * <p></p>
     *
     * @return group id  .
     */
    long getGroupId();

    /**
     *
     * Get the group number.
     *<p></p>
     *<p></p>
     * @return group number.
     */
    int getGroupNo();

    /**
     *
     * Get the group name.
     *<p></p>
     * @return group name.
     */
    String getGroupName();

    String getGroupAlias();

    GroupState getGroupState();

    /**
     * Refresh group name from server.
     */
    void pullGroupName();

    /**
     * Refresh group info from server.
     */
    void pullGroupInfo();

    /**
     * Refresh whole group members from server.
     */
    void pullMembers();

    void pullMediaGroupInfo();

    /**
     * Updates the given group name to the new name displayed to others
     * @param newName groupName.
     */
    void updateGroupName(String newName);

    /**
     * Get the group's all member users.
     * @return the snap shot of group's all members.
     */
    List<GroupMember> getGroupMembers();

    /**
     *
     * Get my role in the group.
     * <p></p>
     * @return GroupRole Group member's specific role.
     */
    GroupMember.GroupRole getMyRole();

    /**
     * @param users list of all users you're about to call
     */
    GroupCall call(List<Integer> users);

    /**
     * Returns a GroupCall for a call already running in the group, instead of starting a new one.
     */
    GroupCall requestJoinGroupCall(); // request to join group call
    
    void leave();

    void pullMyRole();
    void requestJoin();
    void kickOff(List<String> members);
    /**
     * Returns an int, unlike kickOff, so the caller gets an immediate result; the final outcome
     * arrives in onInviteGroupResult.
     */
    int invite(List<String> members, byte[] msg);

    /**
     * Update group's flag.
     * @see GroupFlagOpType
     */
    void updateGroupFlag(GroupFlag flag,GroupFlagOpType opType,String[] members);

    /**
     * Sends a message to the group.
     * @param msg message content
     */
    long sendMessage(byte[] msg);

    /**
     * Update group's extension .
     * @param groupExt new group's extension.
     */
    void updateGroupExtension(String groupExt);
    /**
         * Update group's alias .
         * @param alias group's new alias.
         */
        void updateGroupAlias(String alias);

    /**
     * @return return the group's extension.
     */
    String getExtension();


    void addGroupListener(IGroupListener l);

    void removeGroupListener(IGroupListener l);

    GroupCall getIncomingCall();

    static class GroupMember{
        public static enum GroupRole{
            ROLE_UNKNOWN(0),
            ROLE_CREATOR(1),
            ROLE_ADMIN(2),
            ROLE_ACTOR(3);

            private int eRole;

            private GroupRole(int role){
                this.eRole = role;
            }

            public int intValue() {
                return eRole;
            }

            /**
             * Any unknown value maps to ROLE_UNKNOWN, never null.
             */
            public static GroupRole fromInt(int val) {
                for(GroupRole role : GroupRole.values()){
                    if(role.intValue() == val)
                        return role;
                }
                return ROLE_UNKNOWN;
            }
        }

        public static enum MemberState{
            MEMBER_ST_NOT_IN_CALL (0),
            MEMBER_ST_CALL_CONNECTING (1),
            MEMBER_ST_CALL_WAIT_ACCEPT (2),
            MEMBER_ST_CALL_REJECT (3),
            MEMBER_ST_CALL_SIGNAl_ESTABLISHED (4),
            MEMBER_ST_CALL_TIMEOUT (5),
            MEMBER_ST_CALL_ACTIVE (6),
            MEMBER_ST_CALL_INACTIVE (7);

            private int eState;

            private MemberState(int state){
                this.eState = state;
            }

            public int intValue() {
                return eState;
            }

            /**
             * Unknown values map to MEMBER_ST_NOT_IN_CALL, which cannot be told apart from a real
             * 0.
             */
            public static MemberState fromInt(int val) {
                for(MemberState state : MemberState.values()){
                    if(state.intValue() == val)
                        return state;
                }
                return MEMBER_ST_NOT_IN_CALL;
            }
        }

        public int mUserUid;
        /**
         * Empty-string defaults keep toString and callers free of null checks on a new member.
         */
        public String mUserName = "";
        public String mAlias = "";
        public MemberState mMemberState = MemberState.MEMBER_ST_NOT_IN_CALL;
        public GroupRole mRole = GroupRole.ROLE_UNKNOWN;

        @Override
        public String toString() {
            // The uid is printed as unsigned, e.g. -1 prints as 4294967295.
            return "GroupMember [mUserUid=" + (mUserUid&0x0ffffffffl) + ", mUserName=" + mUserName +
                    ", mAlias=" + mAlias + ", mMemberState=" + mMemberState + ", mRole=" + mRole + "]";
        }
    }

}
