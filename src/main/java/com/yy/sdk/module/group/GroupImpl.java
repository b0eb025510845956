/*
 * Holds the client-side view of one group chat (id, number, name, alias, extension, state, the
 * current user's role and the member list) and implements Group by passing each user request to
 * the shared GroupController, which it looks up from the stored Context. Results come back through
 * the public notify* methods. These update local state where needed and then report the event to
 * every registered IGroupListener while holding the listener set's monitor. Usernames from callers
 * are turned into uids through SDKCache on the way out, and uids back into names on the way in.
 * kickOff records its target uids so that the later kick result can remove them from the member
 * list.
 */
package com.yy.sdk.module.group;

import android.content.Context;
import android.os.RemoteException;

import com.yy.sdk.SDKCache;
import com.yy.sdk.YYMobileSDK;
import com.yy.sdk.module.group.call.InternalGroupCall;
import com.yy.sdk.module.msg.datatypes.YYMessage;
import com.yy.sdk.outlet.Group;
import com.yy.sdk.outlet.GroupCall;
import com.yy.sdk.outlet.IGroupListener;
import com.yy.sdk.outlet.YYGlobals;
import com.yy.sdk.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class GroupImpl implements Group{
	
	private static final String TAG="GroupImpl";
	/**
	 * Key for the pull requests below. It holds the default 0 until setGroupId is called, and the
	 * constructor does not set it.
	 */
	private long mGroupId;
	private List<GroupMember> mGroupMembers = new ArrayList<GroupMember>();
	/**
	 * Every access in this class holds this set's monitor, so add and remove wait for any notify
	 * loop in progress. A listener that adds or removes listeners from inside a callback changes
	 * the set mid-iteration, except in the leave-result loop, which iterates a copy.

	 */
	private HashSet<IGroupListener> mGroupListeners = new HashSet<IGroupListener>();
	private int mGroupNo;
	private GroupState mGroupState = GroupState.GROUP_ST_NORMAL;
	private GroupMember.GroupRole mGroupRole = GroupMember.GroupRole.ROLE_UNKNOWN;
	/**
	 * Uids from the most recent kickOff, read and then cleared by notifyKickGroupResult. A second
	 * kickOff before the first result arrives replaces this list.
	 */
	private List<Integer> mKickMembers = new ArrayList<Integer>();
	private Context mContext;	
	private String mGroupName;
	private String mAlias;
	
	public String getExtension() {
		return mExtension;
	}

	public void setExtension(String mExtension) {
		this.mExtension = mExtension;
	}

	private String mExtension;
	
	public String getGroupName() {
		return mGroupName;
	}

	public void setGroupName(String mGroupName) {
		this.mGroupName = mGroupName;
	}

	/**
	 * Copies the given members and appends the current user, with a name from SDKCache, when no
	 * entry has that uid. For example, members 5 and 7 with myUid 9 give 5, 7, 9. A null or empty
	 * list leaves the group empty and does not add the current user. myUid() is called once per
	 * member and once more for the append.
	 */
	public GroupImpl(Context context,List<GroupMember> membersUids,int groupNo){
		mContext = context;
		mGroupNo = groupNo;
		if (membersUids != null && membersUids.size() > 0) {
			boolean containMe = false;
			for (GroupMember one : membersUids) {
				mGroupMembers.add(one);
				if (one.mUserUid == myUid()) {
					containMe = true;
				}
			}

			// make sure the current user is part of the member list
			if (!containMe) {
				GroupMember member = new GroupMember();
				member.mUserUid = myUid();
				member.mUserName = SDKCache.getInstance().getUsernameByUid(myUid());
				mGroupMembers.add(member);
			}
		}
	}

	/**
	 * Reads the current uid from the client config through a remote call. If that call throws
	 * RemoteException, it returns 0, so the callers' uid comparisons then match only a member
	 * whose uid is 0.
	 */
	private int myUid() {
		int uid = 0;
		try {

			uid = YYGlobals.client().config().uid();

		} catch (RemoteException e) {

			e.printStackTrace();

		}
		return uid;
	}
	
	@Override
	public long getGroupId() {		
		return mGroupId;
	}
	
	public void setGroupId(long gid){
		mGroupId = gid;
	}
	
	/**
	 * Changes member state only and notifies no listener.
	 */
	public void resetAllGroupMembersState(){
		for(GroupMember one : mGroupMembers){
			one.mMemberState = GroupMember.MemberState.MEMBER_ST_NOT_IN_CALL;
		}
	}
	
	/**
	 * Stores the caller's list reference itself, so later removals by the kick and leave handlers
	 * change that same list. Uids are logged as unsigned, so -2 appears as 4294967294.
	 */
	public void updateGroupMembers(List<GroupMember> members){
		int i =0;
		mGroupMembers = members;
		for(GroupMember one : mGroupMembers){
			Log.i(TAG, "updateGroupMembers("+i+")uid("+(one.mUserUid & 0xffffffffL)+")name("+one.mUserName+")state("+one.mMemberState+")");
			i++;
		}
	}

	
	public void updateGroupState(GroupState st){
		mGroupState = st;
		Log.verbose(TAG, this, "group state = "+st.toString());
	}
	
	@Override
	public int getGroupNo() {
		return mGroupNo;
	}
	
	@Override
	public void pullGroupName(){
		// The controller takes an array of group ids, so this group's id is sent as a one-element
		// array.
		long[] gids = new long[1];
		gids[0] = this.mGroupId;
		GroupController.instance(mContext).pullGroupName(gids);
	}
	
	@Override
	public List<GroupMember> getGroupMembers() {
		// Returns the live list that the notify handlers edit, not a snapshot.
		return mGroupMembers;
	}

	@Override
	public void leave() {
		GroupController.instance(mContext).leave(this);
	}

	@Override
	public int invite(List<String> members,byte[] groupName) {
		// Each name is mapped to a uid through SDKCache before the controller call. The return
		// value is whatever the controller reports.
		List<Integer> uids = new ArrayList<Integer>();
		for(String one : members){
			uids.add(SDKCache.getInstance().getUidByUserName(one));
		}
		return GroupController.instance(mContext).invite(this,uids,groupName);
	}

	@Override
	public void kickOff(List<String> members) {
		List<Integer> uids = new ArrayList<Integer>();
		for(String one : members){
			uids.add(SDKCache.getInstance().getUidByUserName(one));
		}
		// Kept so that notifyKickGroupResult knows which members to drop once the server answers.
		mKickMembers = uids;
		GroupController.instance(mContext).kickOff(this, uids);
	}
	
	@Override
	public void updateGroupName(String name) {
		GroupController.instance(mContext).updateGroupName(this, name);
	}
	
	@Override
	public GroupState getGroupState(){
		return mGroupState;
	}
	
	@Override
	public GroupMember.GroupRole getMyRole(){
		return mGroupRole;
	}
	
	@Override
	public void pullMyRole(){
		// Asks the server only while the role is still unknown. After setMyRole stores any other
		// role, this method does nothing.
		if (mGroupRole == GroupMember.GroupRole.ROLE_UNKNOWN) {
			GroupController.instance(mContext).pullMyRole(mGroupId);
		}
	}
	
	/**
	 * Updates both the group-level role and the current user's own member entry. Only the first
	 * entry with a matching uid is changed, and nothing changes in the list if the user is absent.
	 */
	public void setMyRole(GroupMember.GroupRole role) {
		mGroupRole = role;
		for (GroupMember member : mGroupMembers) {
			if (member.mUserUid == myUid()) {
				member.mRole = role;
				break;
			}
		}
	}
	
	@Override
	public GroupCall getIncomingCall(){
		InternalGroupCall call = GroupController.instance(mContext).getCurGroupCall(this);
		// Returns the controller's current call only when it passes isVaild() and belongs to this
		// exact instance, by reference. A call held for a different GroupImpl object yields null.
		if(call != null && call.isVaild() && call.getGroupImpl() == this){
			return call;
		}else{
			return null;
		}
	}
	
	@Override
	public GroupCall call(List<Integer> Callees) {
		return GroupController.instance(mContext).call(this, Callees);
	}
	
	@Override
	public void addGroupListener(IGroupListener l) {
		synchronized (mGroupListeners) {
			Log.v(TAG, "[GroupImpl] addGroupListener chatId:" + getGroupId());
			mGroupListeners.add(l);
		}
	}

	@Override
	public void removeGroupListener(IGroupListener l) {
		synchronized (mGroupListeners) {
			Log.v(TAG, "[GroupImpl] removeGroupListener chatId:" + getGroupId());
			mGroupListeners.remove(l);
		}
	}

	public void notifyCreateGroupRes(boolean isSuc,int groupid,int numberLimit){
	}
	
	public void notifyInviteGroupRes(boolean isSuc,int inviteid,List<Integer> members,int numberLimit){
		// Names are resolved before the lock is taken, so SDKCache lookups do not run while
		// listener changes are blocked.
		List<String> names = new ArrayList<String>();
		for(Integer uid : members){
			names.add(new String(SDKCache.getInstance().getUsernameByUid(uid)));
		}
		synchronized (mGroupListeners) {
			for (Iterator<IGroupListener> iterator = mGroupListeners.iterator(); iterator.hasNext(); ){
			    IGroupListener l = iterator.next(); 
				l.onInviteGroupResult(this,isSuc,inviteid,names,numberLimit);
			}
		}
	}
	
	public void notifyJoinGroupRes(boolean isSuc){
		synchronized (mGroupListeners) {
			for (IGroupListener l : mGroupListeners){
				l.onJoinGroupResult(this,isSuc);
			}
		}
	}

	public void notifyLeaveGroupRes(boolean isSuc,int reason){
		synchronized (mGroupListeners) {
			for (IGroupListener l : new ArrayList<IGroupListener>(mGroupListeners)){
				l.onLeaveGroupResult(this,isSuc,reason);
			}
		}
	}
		
	public void notifyKickGroupResult(boolean isSuc,int reason){
		// On success with a reason other than 1, each recorded uid loses its first matching member
		// entry, and uids not found are skipped. For example, kicked 5 and 8 from members 5, 7, 8
		// leaves 7.
		if(isSuc && reason != 1){
			for(Integer one : mKickMembers){
				GroupMember toDelMember = null;
				for(GroupMember curmember : mGroupMembers){
					if(one.intValue() == curmember.mUserUid){
						toDelMember = curmember;
						break;
					}	
				}

				if(toDelMember != null){
					mGroupMembers.remove(toDelMember);
				}
			}
		}
		
		// Cleared whatever the outcome, so a later result cannot reapply an old kick list.
		// Listeners still get the original isSuc and reason.
		mKickMembers.clear();
		
		synchronized (mGroupListeners) {
			for (IGroupListener l : mGroupListeners){
				l.onKickGroupResult(this,isSuc,reason);
			}
		}
	}
	
	public void notifyGetMyRoleResult(GroupMember.GroupRole role) {
		synchronized (mGroupListeners) {
			for (IGroupListener l : mGroupListeners) {
				l.onGetMyRoleResult(this, role);
			}
		}
	}
	
	public void notifyOnNotifyKickedUser(int kickedUid){
		// Removes the kicked user's entry. If the uid is not a member, it returns without
		// notifying anyone. Listeners receive the stored member name rather than the uid.
		GroupMember toDelMember = null;
		for (GroupMember curmember : mGroupMembers) {
			if (kickedUid == curmember.mUserUid) {
				toDelMember = curmember;
				break;
			}
		}
		if(toDelMember != null){
			mGroupMembers.remove(toDelMember);
		} else {
			return;
		}
		
		synchronized (mGroupListeners) {
			for (Iterator<IGroupListener> iterator = mGroupListeners.iterator(); iterator.hasNext(); ) {
			    IGroupListener l = iterator.next();
			    l.onNotifyKickedUser(this,toDelMember.mUserName);
			}
		}	
	}
	public void notifyOnUpdateNameRes(boolean isSuc,int reason) {
		synchronized (mGroupListeners) {
			for (IGroupListener l : mGroupListeners){
				l.onUpdateNameRes(this,isSuc, reason);;
			}
		}
	}
	
	public void notifyOnUpdateNameNotify() {
		synchronized (mGroupListeners) {
			for (IGroupListener l : mGroupListeners){
				l.onUpdateNameNotify(this);
			}
		}
	}
	
	public void notifyOnPulledMembersRes(boolean isSuc,int reason){
		synchronized (mGroupListeners) {
			for (IGroupListener l : mGroupListeners){
				l.onPulledMembersRes(this,isSuc, reason);;
			}
		}
	}
	
	public void notifyOnMembersChange(){
		synchronized (mGroupListeners) {
			for (IGroupListener l : mGroupListeners){
				l.onMembersChange(this);;
			}
		}
	}
	
	public void notifyOnGroupStateChange(){
		synchronized (mGroupListeners) {
			for (IGroupListener l : mGroupListeners){
				l.onGroupStateChange(this);;
			}
		}
	}

	@Override
	public void pullMembers() {
		GroupController.instance(mContext).pullGroupUserList(mGroupId);
	}
	
	@Override
	public void pullGroupInfo() {
		GroupController.instance(mContext).pullGroupStatus(mGroupId);
	}

	@Override
	public void pullMediaGroupInfo() {
		
	}
	
	@Override
	public void updateGroupFlag(GroupFlag flag,GroupFlagOpType opType,String[] names){
		// Each name becomes a uid through SDKCache, in the same order as the names.
		int[] uids = new int[names.length];
		for(int i=0;i<names.length;i++){
			uids[i] = SDKCache.getInstance().getUidByUserName(names[i]);
		}
		// The operation code is 0 for ADD and 1 for DEL. Any other op type keeps the initial 0,
		// the same as ADD.
		short op = 0;
		if (opType == GroupFlagOpType.ADD){
			op = 0;
		}else if (opType == GroupFlagOpType.DEL){
			op = 1;
		}
		
		GroupController.instance(mContext).updateGroupFlag(this,flag.intValue(),op,uids);
	}
	
	public void notifyOnUpdateGroupFlagRes(boolean isSuc,int reason,int flag,int opType,int[] uids){
		// Uids from the result are turned back into names, in the same order, for the listeners.
		List<String> names = new ArrayList<String>();
		for(int one : uids){
			names.add(new String(SDKCache.getInstance().getUsernameByUid(one)));
		}
		synchronized (mGroupListeners) {
			for (IGroupListener l : mGroupListeners){
				l.onUpdateGroupFlagRes(this, isSuc, reason, flag, opType, names);
			}
		}
	}
	
	@Override
	public void updateGroupAlias(String groupAlias){
		GroupController.instance(mContext).updateGroupAlias(this,groupAlias);
	}
	
	public void notifyOnUpdateGroupAliasRes(boolean isSuc,int reason,String groupAlias){
		synchronized (mGroupListeners) {
			for (IGroupListener l : mGroupListeners){
				l.onUpdateGroupAliasRes(this,isSuc,reason,groupAlias);
			}
		}	
	}
	
	@Override
	public void requestJoin(){
		GroupController.instance(mContext).requsestJoin(this);
	}
	
	@Override
	public String toString() {
		return "GroupImpl [mGroupNo="+ mGroupNo + ", mGroupId=" + mGroupId + ", mGroupState="
				+ mGroupState + ", mGroupRole=" + mGroupRole + ", mGroupName="
				+ mGroupName + ", mExtension="
				+ mExtension + "]";
	}

	/**
	 * Removes the first member whose uid equals the leaver and reports that member's stored name.
	 * An unknown uid changes nothing and notifies no one.
	 */
	public void notifyUserLeave(int mLeaver) {
		GroupMember toDel = null;
		for(Iterator<GroupMember> iterator = mGroupMembers.iterator();iterator.hasNext();){
			GroupMember member = iterator.next();
			if(member.mUserUid == mLeaver){
				toDel = member;
				break;
			}
		}
		if(null != toDel){
			mGroupMembers.remove(toDel);
		
			String name = toDel.mUserName;
			
			synchronized(mGroupListeners){				
				for(Iterator<IGroupListener> iterator = mGroupListeners.iterator();iterator.hasNext();)
				{
					IGroupListener l = iterator.next();
					l.onNotifyUserLeave(this, name);
				}				
			}
		}
	}
	
	public void notifyGroupFlagChange(){
		synchronized (mGroupListeners) {
			for (IGroupListener l : mGroupListeners){
				l.onNotifyGroupFlagChange(this);
			}
		}
	}
	
	/**
	 * Sets the group-level alias and also the current user's own member entry, first match only.
	 */
	public void setGroupAlias(String alias){
		mAlias = alias;
		int uid = myUid();
		for (GroupMember member : mGroupMembers) {
			if (member.mUserUid == uid) {
				member.mAlias = alias;
				break;
			}
		}
	}
	
	@Override
	public String getGroupAlias(){
		return mAlias;
	}	
	
	@Override
	public void updateGroupExtension(String extension){
		GroupController.instance(mContext).updateGroupExtension(this,extension);
	}
	
	/**
	 * Listeners receive whatever mExtension holds at this moment, not a value passed in, so the
	 * field must be set first for them to see a new extension. The sender is given by name,
	 * resolved from the uid.
	 */
	public void notifyGroupExtensionChange(int from){
		String user = SDKCache.getInstance().getUsernameByUid(from);
		synchronized (mGroupListeners) {
			for (IGroupListener l : mGroupListeners){
				l.onNotifyGroupExtensionChange(this,user,mExtension);
			}
		}
	}
	
	/**
	 * Reports the current mExtension field along with the result code.
	 */
	public void notifyUpdateGroupExtensionRes(boolean isSuc,int reason){
		synchronized (mGroupListeners) {
			for (IGroupListener l : mGroupListeners){
				l.onUpdateGroupExtensionRes(this,isSuc,reason,mExtension);
			}
		}
	}
	
	public void notifyPullGroupExtensionRes(boolean isSuc,int reason){
		synchronized (mGroupListeners) {
			for (IGroupListener l : mGroupListeners){
				l.onGetGroupExtensionRes(this,isSuc,reason,mExtension);
			}
		}
	}

	public void notifyMessageEvent(YYMessage msg,YYMobileSDK.MSG_DIRECTION dir,YYMobileSDK.MSG_FAILED_REASON reason){
		// The sender uid is resolved to a username once for all listeners. The content is logged
		// only when it is shorter than 50 bytes.
		String from = SDKCache.getInstance().getUsernameByUid(msg.uid);
		if(msg.content.length < 50)
			Log.verbose(TAG, this, "msg content<" + new String(msg.content) + "><"+msg.time+">");
		synchronized (mGroupListeners) {
			for (IGroupListener l : mGroupListeners) {
				l.onMessageEvent(this,from, msg.content, msg.time, dir,reason);
			}
		}
	}

	@Override
	public long sendMessage(byte[] payload){
		// A null or empty payload returns 0 without reaching the controller. Otherwise the
		// controller's return value is passed back.
		if (payload == null || payload.length == 0)  {
			return 0;
		}else{
			return GroupController.instance(mContext).sendMessage(this,payload);
		}
	}

	@Override
	public GroupCall requestJoinGroupCall() {
		return GroupController.instance(mContext).requsestJoinGroupCall(this);
	}
}
