/*
 * Forwards group, media group call and message requests to an IGroupManager or IMsgManager fetched
 * from YYGlobals on each call, and turns each result into a plain return value. Most group methods
 * start from a default of 9, which stays when no manager is available or the remote call throws
 * RemoteException. Methods whose remote call returns nothing report 0 once it returns; the others
 * pass the manager's own value through. setGroupEventListener registers a binder stub that reposts
 * every incoming group event to the caller's listener on the main thread through one shared
 * Handler. Apart from that Handler and the log tag, the class keeps no state between calls.
 */
package com.yy.sdk.outlet;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.yy.sdk.module.group.IGroupEventListener;
import com.yy.sdk.module.group.IGroupManager;
import com.yy.sdk.module.group.data.BindGroupResInfo;
import com.yy.sdk.module.group.data.CreateGroupResInfo;
import com.yy.sdk.module.group.data.GroupMemberStateInfo;
import com.yy.sdk.module.group.data.GroupStateInfo;
import com.yy.sdk.module.group.data.InviteGroupInfo;
import com.yy.sdk.module.group.data.InviteGroupResInfo;
import com.yy.sdk.module.group.data.InviteMediaGroupInfo;
import com.yy.sdk.module.group.data.KickUserResInfo;
import com.yy.sdk.module.group.data.LeaveGroupInfo;
import com.yy.sdk.module.group.data.NotifyGroupFlag;
import com.yy.sdk.module.group.data.NotifyKickedInfo;
import com.yy.sdk.module.group.data.UserGroupInfo;
import com.yy.sdk.module.msg.IMsgManager;
import com.yy.sdk.module.msg.datatypes.YYMessage;
import com.yy.sdk.proto.call.PYYMediaServerInfo;
import com.yy.sdk.util.Log;

/**
 * these interface relative to group
 * 
 */
public class GroupLet {

	/**
	 * Log tag; only the two trace lines in onFetchMyGroupsRes use it.
	 */
	private static final String TAG = "GroupLet";

	/**
	 * Bound to the main looper when the class loads, so every listener callback posted below runs
	 * on the main thread; one Handler serves all registrations, and its queue runs posted
	 * runnables in posting order.
	 */
	private static Handler sUIHandler = new Handler(Looper.getMainLooper());

	/**
	 * Returns the remote createGroup's own value rather than a local 0, so callers see whatever
	 * code the manager reports; 9 appears only when no manager exists or a RemoteException is
	 * thrown.
	 */
	public static int createGroup(int requestId, byte[] groupName, int[] groupMembers) {
		// Default kept when the lookup returns null or the remote call throws.
		int result = 9;
		// The manager is looked up again on every call and never cached here, so a manager that
		// appears or is replaced later is used by the next request.
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				result = mGroupManager.createGroup(requestId, groupName, groupMembers);
			} catch (RemoteException e) {
				// The exception is only printed; the caller learns of it only through the
				// unchanged default of 9.
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Like createGroup, passes back the remote inviteGroup's own value; gid, groupName and invites
	 * are forwarded unchanged.
	 */
	public static int inviteGroup(long gid, byte[] groupName, int[] invites) {
		int result = 9;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				result = mGroupManager.inviteGroup(gid, groupName, invites);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The remote leaveGroup returns nothing, so the result here only distinguishes a delivered
	 * call from a missing manager or a RemoteException.
	 */
	public static int leaveGroup(long gid) {
		int result = 9;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				mGroupManager.leaveGroup(gid);
				// Reached only when leaveGroup returned normally; a RemoteException skips this and
				// leaves 9.
				result = 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Same pattern as leaveGroup: 0 when the call returned normally, 9 otherwise; no result about
	 * the join itself comes back here.
	 */
	public static int requestJoinGroup(long gid) {
		int result = 9;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				mGroupManager.requestJoinGroup(gid);
				result = 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * kickMembers is forwarded as given, with no check here for null or an empty array.
	 */
	public static int kickSomeOne(long gid, int[] kickMembers) {
		int result = 9;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				mGroupManager.kickSomeOne(gid, kickMembers);
				result = 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The name travels as raw bytes; no encoding or decoding happens in this class.
	 */
	public static int updateGroupName(long gid, byte[] groupName) {
		int result = 9;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				mGroupManager.updateGroupName(gid, groupName);
				result = 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static int getGroupRole(long gid) {
		int result = 9;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				// The role returned by the remote getGroupRole is discarded and 0 is reported once
				// the call returns; pullMyRole makes the same remote call but returns its value.
				mGroupManager.getGroupRole(gid);
				result = 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Reports only delivery; the listener stub's onStartMediaGroupCallRes callback is the one that
	 * carries a gid and sid for a started call.
	 */
	public static int startMediaGroupCall(long gid, int[] invites) {
		int result = 9;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				mGroupManager.startMediaGroupCall(gid, invites);
				result = 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * sid is forwarded with gid and invites unchanged; 0 means the remote call returned, 9 means
	 * no manager or a RemoteException.
	 */
	public static int inviteMediaGroupCall(long gid, int sid, int[] invites) {
		int result = 9;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				mGroupManager.inviteMediaGroupCall(gid, sid, invites);
				result = 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Same delivery-only status as the other void calls.
	 */
	public static int joinMediaGroupCall(long gid) {
		int result = 9;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				mGroupManager.joinMediaGroupCall(gid);
				result = 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Same delivery-only status; nothing here tracks whether a call was joined first.
	 */
	public static int leaveMediaGroupCall(long gid) {
		int result = 9;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				mGroupManager.leaveMediaGroupCall(gid);
				result = 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The accept or reject choice in acceptable passes straight through, and either choice yields
	 * 0 once the remote call returns.
	 */
	public static int answerMediaGroupCall(long gid, int sid, boolean acceptable) {
		int result = 9;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				mGroupManager.answerMediaGroupCall(gid, sid, acceptable);
				result = 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The only media call method here that takes no gid; it forwards sid with both member arrays
	 * unchanged.
	 */
	public static int bindMediaGroupCall(int sid, int[] invites, int[] members) {
		int result = 9;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				mGroupManager.bindMediaGroupCall(sid, invites, members);
				result = 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The stub's onJoinMediaChannelRes callback carries a PYYMediaServerInfo alongside res, gid
	 * and sid.
	 */
	public static int joinMediaChannel(long gid, int sid) {
		int result = 9;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				mGroupManager.joinMediaChannel(gid, sid);
				result = 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Takes the same arguments as joinMediaChannel; its stub counterpart is
	 * onRegetMediaChannelRes.
	 */
	public static int regetMediaChannel(long gid, int sid) {
		int result = 9;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				mGroupManager.regetMediaChannel(gid, sid);
				result = 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Same delivery-only status; gid and sid are forwarded unchanged.
	 */
	public static int leaveMediaChannel(long gid, int sid) {
		int result = 9;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				mGroupManager.leaveMediaChannel(gid, sid);
				result = 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * kickMembers goes through unchecked, as in kickSomeOne, but together with a sid.
	 */
	public static int kickMediaChannel(long gid, int sid, int[] kickMembers) {
		int result = 9;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				mGroupManager.kickMediaChannel(gid, sid, kickMembers);
				result = 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static int getIncomingGroupCallSid(long gid) {
		// Default is 0 here, not 9, so a missing manager or a RemoteException cannot be told apart
		// from a remote answer of 0.
		int result = 0;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				result = mGroupManager.getIncomingGroupCallSid(gid);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static int getIncomingGroupCallInviter(long gid) {
		// Same 0 default as getIncomingGroupCallSid, with the same ambiguity.
		int result = 0;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				result = mGroupManager.getIncomingGroupCallInviter(gid);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Delivery-only status; the pulled state is not returned here.
	 */
	public static int pullGroupStatus(long gid) {
		int result = 9;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				mGroupManager.pullGroupStatus(gid);
				result = 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Delivery-only status, as in pullGroupStatus.
	 */
	public static int pullMeidaGroupInfo(long gid) {
		int result = 9;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				mGroupManager.pullMeidaGroupInfo(gid);
				result = 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The whole gids array goes in one remote call and the manager's own value is returned; the
	 * stub's onPullGroupNameRes receives gids and groupNames arrays.
	 */
	public static int pullGroupName(long[] gids) {
		int result = 9;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				result = mGroupManager.pullGroupName(gids);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static int pullMyRole(long groupId) {
		int result = 9;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				// Unlike getGroupRole, the remote role value is returned directly, with 9 only as
				// the default when no manager exists or the call throws.
				result = mGroupManager.getGroupRole(groupId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Delivery-only status; the stub has a matching subscribeGroupCallRes callback.
	 */
	public static int subscribeGroupCall(long gid) {
		int result = 9;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				mGroupManager.subscribeGroupCall(gid);
				result = 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * last_updatetime is forwarded unchanged and the manager's own value returned; the stub's
	 * onFetchMyGroupsRes receives a UserGroupInfo array.
	 */
	public static int fetchMyGroups(long last_updatetime) {
		int result = 9;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				result = mGroupManager.fetchMyGroups(last_updatetime);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static boolean onUIPing(long gid) {
		// False covers three cases alike: no manager, a RemoteException, or a remote answer of
		// false.
		boolean result = false;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				result = mGroupManager.onUIPing(gid);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * op_type is a short here, while the stub's onUpdateGroupFlagRes callback receives opType as
	 * an int.
	 */
	public static int updateGroupFlag(long gid, int flag, short op_type, int[] uids) {
		int result = 9;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				mGroupManager.updateGroupFlag(gid, flag, op_type, uids);
				result = 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Takes the alias as a String, unlike updateGroupName's byte array; the value is forwarded
	 * with no null check here.
	 */
	public static int updateGroupAlias(long gid, String groupAlias) {
		int result = 9;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				mGroupManager.updateGroupAlias(gid, groupAlias);
				result = 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Same delivery-only status as updateGroupAlias, for the extension string.
	 */
	public static int updateGroupExtension(long gid, String extension) {
		int result = 9;
		IGroupManager mGroupManager = YYGlobals.groupManager();
		if (mGroupManager != null) {
			try {
				mGroupManager.updateGroupExtension(gid, extension);
				result = 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static long sendMessage(YYMessage msg) {
		// Uses the message manager instead of the group manager; 0 is returned when it is absent
		// or sendWithSeq throws, otherwise the long that sendWithSeq returns.
		long result = 0;
		IMsgManager mImsgManager = YYGlobals.msgManager();
		if (mImsgManager != null) {
			try {
				result = mImsgManager.sendWithSeq(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * group callback define here from IGroupEventListener.aidl;
	 * every event is forwarded to l on the UI thread
	 */
	public static void setGroupEventListener(final IGroupEventListener l) {
		IGroupManager mGroupManager = YYGlobals.groupManager();
		// With no group manager at call time nothing is registered and the method returns
		// silently; a later call once a manager exists is needed for events to flow.
		if (mGroupManager != null) {
			try {
				// A new stub wrapping l is built on every call; whether it replaces an earlier one
				// is up to the manager.
				mGroupManager.setGroupEventListener(new IGroupEventListener.Stub() {

					/**
					 * Group creat call back, single user processinvite,
					 * creatGroup call back it
					 */
					public void onCreatGroupRes(final int res, final CreateGroupResInfo createMsg)
							throws RemoteException {
						// A null l still gets a stub registered, but each event is then dropped at
						// this check and nothing is posted.
						if (l != null) {
							// Stub methods called from another process run on a binder thread;
							// posting hands the event to the main thread, and the final parameters
							// captured by the Runnable are passed to l as the same references.
							sUIHandler.post(new Runnable() {
								public void run() {
									// A RemoteException from l is printed and swallowed; other
									// runtime exceptions thrown by l are not caught here and
									// surface on the main thread.
									try {
										l.onCreatGroupRes(res, createMsg);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					/** 群组邀请通知 */
					public void onInviteGroup(final InviteGroupInfo res) throws RemoteException {
						// Invitations are relayed like every other event: checked for a null l,
						// then posted.
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onInviteGroup(res);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					/**
					 * Group invite callback, if group exism, then it's a invite
					 * call back message
					 */
					public void onInviteGroupRes(final int res, final InviteGroupResInfo inviteGroupRes)
							throws RemoteException {
						// res and the InviteGroupResInfo are posted together in one Runnable, so l
						// sees them as a single event.
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onInviteGroupRes(res, inviteGroupRes);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					/**
					 * invite member join group call this func int the cases of
					 * Group's owner invite a invalid member Group's public
					 * period
					 */
					public void onJoinGroupRes(final int res, final long gid) throws RemoteException {
						// res and gid are captured as finals before posting, so the values l
						// receives are those present when the event arrived.
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onJoinGroupRes(res, gid);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					/**
					 * single member leave group cas
					 */
					public void onLeaveGroup(final LeaveGroupInfo leaveInfo) throws RemoteException {
						// The LeaveGroupInfo object is handed to l as received; no copy is made
						// here.
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onLeaveGroup(leaveInfo);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					/**
					 * callback of kicking a member out of the group, success or
					 * not.
					 */
					public void onKickSomeRes(final int res, final KickUserResInfo kickedRes)
							throws RemoteException {
						// res and kickedRes are relayed together.
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onKickSomeRes(res, kickedRes);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					/**
					 * Notify me that I've been kicked out of the group
					 */
					public void onNotifyKicked(final NotifyKickedInfo notify) throws RemoteException {
						// Same null check and post as every other callback.
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onNotifyKicked(notify);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					/** update the group name */
					public void onUpdateGroupNameRes(final int res, final long gid, final String update)
							throws RemoteException {
						// The updated name arrives here as a String, while onUpdateNameNotify
						// carries it as raw bytes.
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onUpdateGroupNameRes(res, gid, update);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					/** Notify update group name */
					public void onUpdateNameNotify(final long gid, final byte[] groupName) throws RemoteException {
						// groupName reaches l as the same byte array received here; nothing is
						// decoded.
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onUpdateNameNotify(gid, groupName);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
                    /**call back after call pullGroupName**/
					public void onPullGroupNameRes(final int res, final long[] gids,
							final String[] groupNames) throws RemoteException {
						// Both arrays are handed to l as the same objects, with no copy and no
						// length check here.
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onPullGroupNameRes(res, gids, groupNames);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					public void onFetchMyGroupsRes(final int res, final UserGroupInfo[] groups)
							throws RemoteException {
						// Logged on the arriving thread before posting; with the log line inside
						// run, the pair shows when the event came in and when the main thread
						// handled it.
						Log.v(TAG, "GroupLet onFetchMyGroupsRes");
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										Log.v(TAG, "GroupLet l onFetchMyGroupsRes");
										l.onFetchMyGroupsRes(res, groups);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					// gid and role are relayed unchanged; this callback has no res parameter.
					public void onGetGroupRole(final long gid, final int role) throws RemoteException {
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onGetGroupRole(gid, role);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					// Carries the gid and sid for the call started through startMediaGroupCall.
					public void onStartMediaGroupCallRes(final int res, final long gid, final int sid)
							throws RemoteException {
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onStartMediaGroupCallRes(res, gid, sid);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					// Incoming invitations and invite results share the InviteMediaGroupInfo type
					// but arrive through separate callbacks.
					public void onInviteMediaGroupCall(final InviteMediaGroupInfo info) throws RemoteException {
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onInviteMediaGroupCall(info);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					// Same InviteMediaGroupInfo type as onInviteMediaGroupCall, with a res added.
					public void onInviteMediaGroupCallRes(final int res, final InviteMediaGroupInfo infoRes)
							throws RemoteException {
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onInviteMediaGroupCallRes(res, infoRes);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					// res, gid and sid are posted together.
					public void onJoinMediaGroupCallRes(final int res, final long gid, final int sid)
							throws RemoteException {
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onJoinMediaGroupCallRes(res, gid, sid);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					// The BindGroupResInfo object is passed to l as received.
					public void onBindMediaGroupCallRes(final int res, final BindGroupResInfo info)
							throws RemoteException {
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onBindMediaGroupCallRes(res, info);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					// Relayed under the same name on l.
					public void subscribeGroupCallRes(final int res, final long gid) throws RemoteException {
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.subscribeGroupCallRes(res, gid);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					// res and gid are relayed when a media group call ends.
					public void onMediaGroupCallEnd(final int res, final long gid) throws RemoteException {
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onMediaGroupCallEnd(res, gid);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					// The PYYMediaServerInfo object is handed to l as received.
					public void onJoinMediaChannelRes(final int res, final long gid, final int sid,
							final PYYMediaServerInfo info) throws RemoteException {
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onJoinMediaChannelRes(res, gid, sid, info);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					// Same shape as onJoinMediaChannelRes and relayed the same way.
					public void onRegetMediaChannelRes(final int res, final long gid, final int sid,
							final PYYMediaServerInfo info) throws RemoteException {
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onRegetMediaChannelRes(res, gid, sid, info);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					// The GroupStateInfo object is handed to l as received.
					public void onGroupStateChange(final GroupStateInfo info) throws RemoteException {
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onGroupStateChange(info);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					// The whole array is relayed in one post, not one post per member.
					public void onGroupCallMemberStateChange(final GroupMemberStateInfo[] infoArray)
							throws RemoteException {
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onGroupCallMemberStateChange(infoArray);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					// gid and sid are relayed unchanged.
					public void onSwitchToGroupCall(final long gid, final int sid) throws RemoteException {
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onSwitchToGroupCall(gid, sid);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					// Carries a single GroupMemberStateInfo, unlike the array in
					// onGroupCallMemberStateChange.
					public void onPullGroupMemberRes(final int res, final GroupMemberStateInfo info)
							throws RemoteException {
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onPullGroupMemberRes(res, info);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					// Only the gid is relayed; the stub keeps no record of pings sent through
					// onUIPing.
					public void onCallPingRes(final long gid) throws RemoteException {
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onCallPingRes(gid);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					// opType arrives as an int though updateGroupFlag sends op_type as a short;
					// members is handed over as received.
					public void onUpdateGroupFlagRes(final int res, final long gid, final int flag,
							final int opType, final int[] members) throws RemoteException {
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onUpdateGroupFlagRes(res, gid, flag, opType, members);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}

					}

					// Relays the result with the alias string as received.
					public void onUpdateGroupAliasRes(final int res, final long gid, final String groupAlias)
							throws RemoteException {
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onUpdateGroupAliasRes(res, gid, groupAlias);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					// Both arrays are handed to l as received, with no length check here.
					public void onUpdateUidNameCache(final int[] uids, final String[] aliases) throws RemoteException {
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onUpdateUidNameCache(uids, aliases);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					// The notify_list array is handed over whole in one post.
					public void onNotifyGroupFlag(final int res, final long gid, final NotifyGroupFlag[] notify_list)
							throws RemoteException {
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onNotifyGroupFlag(res, gid, notify_list);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					// Keyed by sid and status only; no gid is passed.
					public void onNotifyGroupChatStatusChange(final int sid, final int status) throws RemoteException {
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onNotifyGroupChatStatusChange(sid, status);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

					// Relays the result with the extension string as received.
					public void onUpdateGroupExtensionRes(final int res, final long gid, final String extension)
							throws RemoteException {
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onUpdateGroupExtensionRes(res, gid, extension);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

                     // Same null check and post as the other callbacks.
                     public void onPullGroupExtensionRes(final int res, final long gid, final String groupExtension)
                             throws RemoteException {
                         if (l != null) {
                             sUIHandler.post(new Runnable() {
                                 public void run() {
                                     try {
                                         l.onPullGroupExtensionRes(res, gid, groupExtension);
                                     } catch (RemoteException e) {
                                         e.printStackTrace();
                                     }
                                 }
                             });
                         }
                     }

					// Besides gid and extension, operatorId is relayed unchanged.
					public void onNotifyGroupExtensionRes(final long gid, final String extension,
							final int operatorId) throws RemoteException {
						if (l != null) {
							sUIHandler.post(new Runnable() {
								public void run() {
									try {
										l.onNotifyGroupExtensionRes(gid, extension, operatorId);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}

                    // Message events also flow through this group listener, with msg, dir and
                    // reason handed over unchanged.
                    public void onNotifyMessageEvent(final YYMessage msg, final int dir, final long reason)
                            throws RemoteException {
                        if (l != null) {
                            sUIHandler.post(new Runnable() {
                                public void run() {
                                    try {
                                        l.onNotifyMessageEvent(msg, dir, reason);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
				});
			} catch (RemoteException e) {
				// A failed registration is only printed; the caller gets no indication and l
				// receives no events.
				e.printStackTrace();
			}
		}
	}

}
