/*
 * Carries group, media-call and message events from one process to a listener, which may be local
 * or in another process, over Android Binder. Stub.asInterface wraps a remote IBinder in Proxy.
 * Each Proxy method writes the interface token and its arguments into a pooled Parcel and sends it
 * as a one-way transaction with a fixed code. On the receiving side, Stub.onTransact checks the
 * token, reads the arguments back in the same order and calls the matching method of the concrete
 * subclass. For each code, Proxy's write order and onTransact's read order form the wire contract,
 * so the two must always change together.
 */
package com.yy.sdk.module.group;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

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
import com.yy.sdk.module.msg.datatypes.YYMessage;
import com.yy.sdk.proto.call.PYYMediaServerInfo;

/**
 * Every method declares RemoteException because Proxy forwards it over Binder, while a local Stub
 * subclass is called directly. Every method returns void, which matches the one-way transactions:
 * they carry no reply.
 */
public interface IGroupEventListener extends IInterface {
    /**
     * Sent as code 18. The result int comes first, then a presence marker and, when the info is
     * non-null, its parceled fields.
     */
    void onBindMediaGroupCallRes(int res, BindGroupResInfo info) throws RemoteException;

    void onCallPingRes(long gid) throws RemoteException;

    void onCreatGroupRes(int res, CreateGroupResInfo resInfo) throws RemoteException;

    /**
     * Sent as code 11. The array is written with writeTypedArray, so both the array and each
     * element may be null on the wire.
     */
    void onFetchMyGroupsRes(int res, UserGroupInfo[] infos) throws RemoteException;

    void onGetGroupRole(long gid, int role) throws RemoteException;

    /**
     * Sent as code 25. The array is the only argument, and it is written and read as a typed
     * array.
     */
    void onGroupCallMemberStateChange(GroupMemberStateInfo[] infos) throws RemoteException;

    void onGroupStateChange(GroupStateInfo info) throws RemoteException;

    void onInviteGroup(InviteGroupInfo info) throws RemoteException;

    void onInviteGroupRes(int res, InviteGroupResInfo resInfo) throws RemoteException;

    void onInviteMediaGroupCall(InviteMediaGroupInfo info) throws RemoteException;

    void onInviteMediaGroupCallRes(int res, InviteMediaGroupInfo info) throws RemoteException;

    void onJoinGroupRes(int res, long gid) throws RemoteException;

    /**
     * Sent as code 22. The server info may be null; in that case only a 0 marker follows the three
     * leading primitives.
     */
    void onJoinMediaChannelRes(int errorCode, long gid, int sid, PYYMediaServerInfo serverInfo) throws RemoteException;

    void onJoinMediaGroupCallRes(int res, long gid, int sid) throws RemoteException;

    void onKickSomeRes(int res, KickUserResInfo resInfo) throws RemoteException;

    void onLeaveGroup(LeaveGroupInfo info) throws RemoteException;

    void onMediaGroupCallEnd(int reason, long gid) throws RemoteException;

    void onNotifyGroupChatStatusChange(int type, int status) throws RemoteException;

    void onNotifyGroupExtensionRes(long gid, String extension, int fromUid) throws RemoteException;

    void onNotifyGroupFlag(int res, long gid, NotifyGroupFlag[] notify) throws RemoteException;

    void onNotifyKicked(NotifyKickedInfo info) throws RemoteException;

    /**
     * Sent as code 35. The message is the only argument written before the primitives, so event
     * and param follow its parceled bytes.
     */
    void onNotifyMessageEvent(YYMessage msg, int event, long param) throws RemoteException;

    void onPullGroupExtensionRes(int res, long gid, String extension) throws RemoteException;

    void onPullGroupMemberRes(int res, GroupMemberStateInfo info) throws RemoteException;

    /**
     * Sent as code 10. The two arrays are written separately, so nothing in the transport ties
     * their lengths together.
     */
    void onPullGroupNameRes(int res, long[] gids, String[] groupNames) throws RemoteException;

    void onRegetMediaChannelRes(int errorCode, long gid, int sid, PYYMediaServerInfo serverInfo) throws RemoteException;

    void onStartMediaGroupCallRes(int res, long gid, int sid) throws RemoteException;

    void onSwitchToGroupCall(long gid, int sid) throws RemoteException;

    void onUpdateGroupAliasRes(int res, long gid, String groupAlias) throws RemoteException;

    void onUpdateGroupExtensionRes(int res, long gid, String extension) throws RemoteException;

    /**
     * Sent as code 27. It has four primitives followed by an int array, which may be null.
     */
    void onUpdateGroupFlagRes(int res, long gid, int flag, int optype, int[] opUids) throws RemoteException;

    void onUpdateGroupNameRes(int res, long gid, String groupName) throws RemoteException;

    /**
     * Sent as code 9. The name travels as raw bytes rather than a String, and a null array arrives
     * as null.
     */
    void onUpdateNameNotify(long gid, byte[] name) throws RemoteException;

    /**
     * Sent as code 29. uids and names travel as two independent length-prefixed arrays, as in
     * onPullGroupNameRes.
     */
    void onUpdateUidNameCache(int[] uids, String[] names) throws RemoteException;

    void subscribeGroupCallRes(int res, long gid) throws RemoteException;

    /**
     * Receiving-side base class. A subclass implements the interface methods, and handing its
     * Binder to the sender lets that side reach them through Proxy, or directly when both sides
     * share a process.
     */
    public static abstract class Stub extends Binder implements IGroupEventListener {
        /**
         * Written first into every request parcel and checked by enforceInterface on arrival. It
         * is also the key that attachInterface and queryLocalInterface use, so sender and receiver
         * must use the identical string.
         */
        private static final String DESCRIPTOR = "com.yy.sdk.module.group.IGroupEventListener";
        /**
         * Transaction codes, one per interface method. The literal codes that Proxy passes to
         * transact, and the case labels in onTransact, equal these values. Changing a code on one
         * side only would route a call to a different method, which would then read the parcel
         * with the wrong layout.
         */
        static final int TRANSACTION_onBindMediaGroupCallRes = 18;
        static final int TRANSACTION_onCallPingRes = 21;
        static final int TRANSACTION_onCreatGroupRes = 1;
        static final int TRANSACTION_onFetchMyGroupsRes = 11;
        static final int TRANSACTION_onGetGroupRole = 12;
        static final int TRANSACTION_onGroupCallMemberStateChange = 25;
        static final int TRANSACTION_onGroupStateChange = 24;
        static final int TRANSACTION_onInviteGroup = 2;
        static final int TRANSACTION_onInviteGroupRes = 3;
        static final int TRANSACTION_onInviteMediaGroupCall = 16;
        static final int TRANSACTION_onInviteMediaGroupCallRes = 15;
        static final int TRANSACTION_onJoinGroupRes = 4;
        static final int TRANSACTION_onJoinMediaChannelRes = 22;
        static final int TRANSACTION_onJoinMediaGroupCallRes = 17;
        static final int TRANSACTION_onKickSomeRes = 6;
        static final int TRANSACTION_onLeaveGroup = 5;
        static final int TRANSACTION_onMediaGroupCallEnd = 20;
        static final int TRANSACTION_onNotifyGroupChatStatusChange = 31;
        static final int TRANSACTION_onNotifyGroupExtensionRes = 34;
        static final int TRANSACTION_onNotifyGroupFlag = 30;
        static final int TRANSACTION_onNotifyKicked = 7;
        static final int TRANSACTION_onNotifyMessageEvent = 35;
        static final int TRANSACTION_onPullGroupExtensionRes = 33;
        static final int TRANSACTION_onPullGroupMemberRes = 13;
        static final int TRANSACTION_onPullGroupNameRes = 10;
        static final int TRANSACTION_onRegetMediaChannelRes = 23;
        static final int TRANSACTION_onStartMediaGroupCallRes = 14;
        static final int TRANSACTION_onSwitchToGroupCall = 26;
        static final int TRANSACTION_onUpdateGroupAliasRes = 28;
        static final int TRANSACTION_onUpdateGroupExtensionRes = 32;
        static final int TRANSACTION_onUpdateGroupFlagRes = 27;
        static final int TRANSACTION_onUpdateGroupNameRes = 8;
        static final int TRANSACTION_onUpdateNameNotify = 9;
        static final int TRANSACTION_onUpdateUidNameCache = 29;
        static final int TRANSACTION_subscribeGroupCallRes = 19;

        /**
         * Sender-side implementation used when the target Binder is not a local Stub. Its only
         * state is the remote handle, and each call obtains and recycles its own Parcel.
         */
        private static class Proxy implements IGroupEventListener {
            /**
             * Handle to the receiving Stub; every Proxy call goes through its transact.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the wrapped remote handle, not this Proxy object.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Every Proxy method follows this pattern. It obtains a pooled Parcel, writes the
             * token and the arguments, then calls transact with flag 1 (IBinder.FLAG_ONEWAY) and
             * no reply parcel, and finally recycles the parcel. Because the call is one-way, it
             * does not wait for the listener to run, and an exception thrown inside the listener
             * is not reported back to this caller.
             */
            public void onCreatGroupRes(int res, CreateGroupResInfo resInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(res);
                    // Nullable Parcelables are written as a 1 marker followed by the object's
                    // fields, or as a 0 marker with nothing after it. Case 1 reads the marker to
                    // decide whether to call the CREATOR. For example, res 5 with a null resInfo
                    // yields the token, then 5, then 0.
                    if (resInfo != null) {
                        _data.writeInt(1);
                        // Flag 0 means the object is written as an argument, not as a return
                        // value.
                        resInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null reply parcel works only because flag 1 marks the transaction one-way,
                    // so no result is read back.
                    this.mRemote.transact(1, _data, null, 1);
                } finally {
                    // Runs even when transact throws, so the parcel always returns to the pool; it
                    // must not be used after this point.
                    _data.recycle();
                }
            }

            /**
             * Same layout as onCreatGroupRes without the leading int: only the marker and the
             * optional object follow the token.
             */
            public void onInviteGroup(InviteGroupInfo res) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (res != null) {
                        _data.writeInt(1);
                        res.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Code 2 must match case 2, which reads the marker immediately after
                    // enforceInterface.
                    this.mRemote.transact(2, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onInviteGroupRes(int res, InviteGroupResInfo resInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(res);
                    // A leading result int followed by a nullable object; case 3 reads them back
                    // in that order.
                    if (resInfo != null) {
                        _data.writeInt(1);
                        resInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(3, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Primitives only, so no marker is needed because an int or a long cannot be null. The
             * layout is token, res, gid.
             */
            public void onJoinGroupRes(int res, long gid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(res);
                    _data.writeLong(gid);
                    this.mRemote.transact(4, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onLeaveGroup(LeaveGroupInfo res) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Same marker convention as onInviteGroup; case 5 rebuilds the object with
                    // LeaveGroupInfo.CREATOR.
                    if (res != null) {
                        _data.writeInt(1);
                        res.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(5, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onKickSomeRes(int res, KickUserResInfo resInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(res);
                    // Result first, then the optional kick result; the order matches case 6.
                    if (resInfo != null) {
                        _data.writeInt(1);
                        resInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(6, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onNotifyKicked(NotifyKickedInfo res) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Object only, with no leading int; decoded by case 7.
                    if (res != null) {
                        _data.writeInt(1);
                        res.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(7, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onUpdateGroupNameRes(int res, long gid, String groupName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(res);
                    _data.writeLong(gid);
                    // writeString keeps null distinct from the empty string, so readString on the
                    // other side returns the same null or text.
                    _data.writeString(groupName);
                    this.mRemote.transact(8, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onUpdateNameNotify(long gid, byte[] name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeLong(gid);
                    // writeByteArray writes a length and then the bytes. A null array is sent as
                    // length -1, and createByteArray then returns null.
                    _data.writeByteArray(name);
                    this.mRemote.transact(9, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Despite its name, gid here is an array of ids. Each array is length-prefixed, with
             * null encoded as -1, and case 10 reads them with createLongArray and
             * createStringArray.
             */
            public void onPullGroupNameRes(int res, long[] gid, String[] groupNames) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(res);
                    _data.writeLongArray(gid);
                    _data.writeStringArray(groupNames);
                    this.mRemote.transact(10, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onFetchMyGroupsRes(int res, UserGroupInfo[] infos) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(res);
                    // writeTypedArray writes the element count, then for each element either a 1
                    // marker and its fields or a 0 marker for a null element. For two groups the
                    // parcel holds token, res, 2, 1, group A, 1, group B.
                    _data.writeTypedArray(infos, 0);
                    this.mRemote.transact(11, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The gid is written before the role here, unlike the result-first methods; case 12
             * reads a long and then an int.
             */
            public void onGetGroupRole(long gid, int role) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeLong(gid);
                    _data.writeInt(role);
                    this.mRemote.transact(12, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends a single member record, unlike the array sent with code 25.
             */
            public void onPullGroupMemberRes(int res, GroupMemberStateInfo infos) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(res);
                    if (infos != null) {
                        _data.writeInt(1);
                        infos.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(13, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The layout is token, res, gid, sid; case 14 reads them with readInt, readLong,
             * readInt in argument order.
             */
            public void onStartMediaGroupCallRes(int res, long gid, int sid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(res);
                    _data.writeLong(gid);
                    _data.writeInt(sid);
                    this.mRemote.transact(14, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The same InviteMediaGroupInfo type is used for code 15, which has a leading result,
             * and code 16, which has none; that int is the only difference on the wire.
             */
            public void onInviteMediaGroupCallRes(int res, InviteMediaGroupInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(res);
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(15, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onInviteMediaGroupCall(InviteMediaGroupInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(16, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Same layout as onStartMediaGroupCallRes, but sent as code 17, so the receiver tells
             * them apart by code alone.
             */
            public void onJoinMediaGroupCallRes(int res, long gid, int sid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(res);
                    _data.writeLong(gid);
                    _data.writeInt(sid);
                    this.mRemote.transact(17, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onBindMediaGroupCallRes(int res, BindGroupResInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(res);
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(18, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The name lacks the on prefix, but it is sent and dispatched like every other method,
             * as code 19.
             */
            public void subscribeGroupCallRes(int res, long gid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(res);
                    _data.writeLong(gid);
                    this.mRemote.transact(19, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onMediaGroupCallEnd(int reason, long gid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The reason is written before the gid, matching the read order in case 20.
                    _data.writeInt(reason);
                    _data.writeLong(gid);
                    this.mRemote.transact(20, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onCallPingRes(long gid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Carries a single long, read back in case 21.
                    _data.writeLong(gid);
                    this.mRemote.transact(21, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onJoinMediaChannelRes(int errorCode, long gid, int sid, PYYMediaServerInfo serverInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(errorCode);
                    _data.writeLong(gid);
                    _data.writeInt(sid);
                    // The server info's marker comes after three primitives. Case 22 reads
                    // errorCode, gid and sid into locals before testing it.
                    if (serverInfo != null) {
                        _data.writeInt(1);
                        serverInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(22, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Same layout as onJoinMediaChannelRes; only the code, 23, differs.
             */
            public void onRegetMediaChannelRes(int errorCode, long gid, int sid, PYYMediaServerInfo serverInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(errorCode);
                    _data.writeLong(gid);
                    _data.writeInt(sid);
                    if (serverInfo != null) {
                        _data.writeInt(1);
                        serverInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(23, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onGroupStateChange(GroupStateInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The optional state object is the only argument; decoded by case 24.
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(24, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onGroupCallMemberStateChange(GroupMemberStateInfo[] infos) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The whole array may be null; see onFetchMyGroupsRes for the typed-array
                    // layout.
                    _data.writeTypedArray(infos, 0);
                    this.mRemote.transact(25, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onSwitchToGroupCall(long gid, int sid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The long comes before the int; case 26 reads them in that order.
                    _data.writeLong(gid);
                    _data.writeInt(sid);
                    this.mRemote.transact(26, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onUpdateGroupFlagRes(int res, long gid, int flag, int optype, int[] opUids) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(res);
                    _data.writeLong(gid);
                    _data.writeInt(flag);
                    _data.writeInt(optype);
                    // The uid array comes last and may be null, in which case its length is sent
                    // as -1.
                    _data.writeIntArray(opUids);
                    this.mRemote.transact(27, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onUpdateGroupAliasRes(int res, long gid, String groupAlias) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(res);
                    _data.writeLong(gid);
                    // Same result, gid, string layout as the name and extension updates, but sent
                    // as code 28.
                    _data.writeString(groupAlias);
                    this.mRemote.transact(28, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onUpdateUidNameCache(int[] uids, String[] names) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The uids are written before the names; case 29 reads them in the same order.
                    _data.writeIntArray(uids);
                    _data.writeStringArray(names);
                    this.mRemote.transact(29, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onNotifyGroupFlag(int res, long gid, NotifyGroupFlag[] notify) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(res);
                    _data.writeLong(gid);
                    // The notify array follows res and gid; case 30 rebuilds it with
                    // NotifyGroupFlag.CREATOR.
                    _data.writeTypedArray(notify, 0);
                    this.mRemote.transact(30, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onNotifyGroupChatStatusChange(int type, int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Two ints, type then status, read back in that order by case 31.
                    _data.writeInt(type);
                    _data.writeInt(status);
                    this.mRemote.transact(31, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onUpdateGroupExtensionRes(int res, long gid, String extension) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(res);
                    _data.writeLong(gid);
                    // The result-first layout is shared with onPullGroupExtensionRes; the codes,
                    // 32 and 33, are all that separate them.
                    _data.writeString(extension);
                    this.mRemote.transact(32, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onPullGroupExtensionRes(int res, long gid, String extension) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(res);
                    _data.writeLong(gid);
                    _data.writeString(extension);
                    this.mRemote.transact(33, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The order is gid, extension, fromUid, which differs from the result-first extension
             * methods; case 34 reads a long, a String and an int to match.
             */
            public void onNotifyGroupExtensionRes(long gid, String extension, int fromUid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeLong(gid);
                    _data.writeString(extension);
                    _data.writeInt(fromUid);
                    this.mRemote.transact(34, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }

            public void onNotifyMessageEvent(YYMessage msg, int event, long param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The optional message is written before the two primitives, so the receiver
                    // must finish parsing it before reading event and param.
                    if (msg != null) {
                        _data.writeInt(1);
                        msg.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(event);
                    _data.writeLong(param);
                    this.mRemote.transact(35, _data, null, 1);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Registers this object under DESCRIPTOR, so that queryLocalInterface on the same Binder
         * returns it; asInterface relies on this to skip marshalling within one process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If the binder holds a local implementation of this
         * interface, asInterface returns that object, so calls run directly and synchronously on
         * the caller's thread. Otherwise it wraps the binder in a new Proxy, and calls become
         * one-way transactions.
         */
        public static IGroupEventListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local interface registered under this descriptor that does not implement
            // IGroupEventListener is wrapped in a Proxy, the same as a remote binder.
            if (iin == null || !(iin instanceof IGroupEventListener)) {
                return new Proxy(obj);
            }
            return (IGroupEventListener) iin;
        }

        /**
         * A Stub is its own Binder.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Handles an incoming transaction. Each case first calls enforceInterface, which rejects a
         * parcel whose token is not DESCRIPTOR. It then reads the arguments in exactly the order
         * Proxy wrote them and calls the subclass implementation. Returning true marks the code as
         * handled; for codes 1 to 35 nothing is written to reply.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Locals for cases 1 and 2 are declared before the switch; the other cases declare
            // their own inside their case.
            CreateGroupResInfo _arg1;
            InviteGroupInfo _arg0;
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    // The result int must be read before the marker, matching Proxy's write order.
                    int _arg02 = data.readInt();
                    // Marker 0 means the sender passed null, so no object bytes follow.
                    if (data.readInt() != 0) {
                        _arg1 = CreateGroupResInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    onCreatGroupRes(_arg02, _arg1);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    // There is no leading primitive here, so the marker is the first value after
                    // the token.
                    if (data.readInt() != 0) {
                        _arg0 = InviteGroupInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onInviteGroup(_arg0);
                    return true;
                case 3:
                    InviteGroupResInfo _arg12;
                    data.enforceInterface(DESCRIPTOR);
                    int _arg03 = data.readInt();
                    if (data.readInt() != 0) {
                        _arg12 = InviteGroupResInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg12 = null;
                    }
                    onInviteGroupRes(_arg03, _arg12);
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so readInt runs before readLong and
                    // the values are consumed in the order they were written. Swapping the
                    // arguments would misread the parcel.
                    onJoinGroupRes(data.readInt(), data.readLong());
                    return true;
                case 5:
                    LeaveGroupInfo _arg04;
                    data.enforceInterface(DESCRIPTOR);
                    // Same marker handling as case 2, with LeaveGroupInfo.CREATOR.
                    if (data.readInt() != 0) {
                        _arg04 = LeaveGroupInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg04 = null;
                    }
                    onLeaveGroup(_arg04);
                    return true;
                case 6:
                    KickUserResInfo _arg13;
                    data.enforceInterface(DESCRIPTOR);
                    int _arg05 = data.readInt();
                    // Result first, then the marker for the optional kick result.
                    if (data.readInt() != 0) {
                        _arg13 = KickUserResInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg13 = null;
                    }
                    onKickSomeRes(_arg05, _arg13);
                    return true;
                case 7:
                    NotifyKickedInfo _arg06;
                    data.enforceInterface(DESCRIPTOR);
                    // Object only; a 0 marker yields a null argument.
                    if (data.readInt() != 0) {
                        _arg06 = NotifyKickedInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg06 = null;
                    }
                    onNotifyKicked(_arg06);
                    return true;
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads int, long, String in that order, matching onUpdateGroupNameRes in
                    // Proxy.
                    onUpdateGroupNameRes(data.readInt(), data.readLong(), data.readString());
                    return true;
                case 9:
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray returns null when the sender wrote a null array.
                    onUpdateNameNotify(data.readLong(), data.createByteArray());
                    return true;
                case 10:
                    data.enforceInterface(DESCRIPTOR);
                    // Each create call consumes one length-prefixed array, and a null array on the
                    // sending side comes back as null.
                    onPullGroupNameRes(data.readInt(), data.createLongArray(), data.createStringArray());
                    return true;
                case 11:
                    data.enforceInterface(DESCRIPTOR);
                    // createTypedArray reads the count, then for each slot reads a marker and
                    // calls UserGroupInfo.CREATOR only when the marker is 1.
                    onFetchMyGroupsRes(data.readInt(), data.createTypedArray(UserGroupInfo.CREATOR));
                    return true;
                case 12:
                    data.enforceInterface(DESCRIPTOR);
                    // Long first, then int, matching onGetGroupRole's write order.
                    onGetGroupRole(data.readLong(), data.readInt());
                    return true;
                case 13:
                    GroupMemberStateInfo _arg14;
                    data.enforceInterface(DESCRIPTOR);
                    int _arg07 = data.readInt();
                    // Single optional member record, read after the result int.
                    if (data.readInt() != 0) {
                        _arg14 = GroupMemberStateInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg14 = null;
                    }
                    onPullGroupMemberRes(_arg07, _arg14);
                    return true;
                case 14:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads result, gid, sid; case 17 reads the same layout for a different
                    // method.
                    onStartMediaGroupCallRes(data.readInt(), data.readLong(), data.readInt());
                    return true;
                case 15:
                    InviteMediaGroupInfo _arg15;
                    data.enforceInterface(DESCRIPTOR);
                    int _arg08 = data.readInt();
                    // Result first, then the optional invite, which uses the same type as case 16.
                    if (data.readInt() != 0) {
                        _arg15 = InviteMediaGroupInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg15 = null;
                    }
                    onInviteMediaGroupCallRes(_arg08, _arg15);
                    return true;
                case 16:
                    InviteMediaGroupInfo _arg013;
                    data.enforceInterface(DESCRIPTOR);
                    // Case 16 has no leading result, so the marker comes right after the token.
                    if (data.readInt() != 0) {
                        _arg013 = InviteMediaGroupInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg013 = null;
                    }
                    onInviteMediaGroupCall(_arg013);
                    return true;
                case 17:
                    data.enforceInterface(DESCRIPTOR);
                    onJoinMediaGroupCallRes(data.readInt(), data.readLong(), data.readInt());
                    return true;
                case 18:
                    BindGroupResInfo _arg16;
                    data.enforceInterface(DESCRIPTOR);
                    int _arg09 = data.readInt();
                    // Result first, then the optional bind info, decoded with
                    // BindGroupResInfo.CREATOR.
                    if (data.readInt() != 0) {
                        _arg16 = BindGroupResInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg16 = null;
                    }
                    onBindMediaGroupCallRes(_arg09, _arg16);
                    return true;
                case 19:
                    data.enforceInterface(DESCRIPTOR);
                    // Int then long, the same layout as case 4 but dispatched to
                    // subscribeGroupCallRes.
                    subscribeGroupCallRes(data.readInt(), data.readLong());
                    return true;
                case 20:
                    data.enforceInterface(DESCRIPTOR);
                    // The reason int is read before the gid.
                    onMediaGroupCallEnd(data.readInt(), data.readLong());
                    return true;
                case 21:
                    data.enforceInterface(DESCRIPTOR);
                    onCallPingRes(data.readLong());
                    return true;
                case 22:
                    PYYMediaServerInfo _arg310;
                    data.enforceInterface(DESCRIPTOR);
                    // The three primitives are read into locals first, because the server-info
                    // marker comes after them.
                    int _arg010 = data.readInt();
                    long _arg17 = data.readLong();
                    int _arg2 = data.readInt();
                    if (data.readInt() != 0) {
                        _arg310 = PYYMediaServerInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg310 = null;
                    }
                    onJoinMediaChannelRes(_arg010, _arg17, _arg2, _arg310);
                    return true;
                case 23:
                    PYYMediaServerInfo _arg311;
                    data.enforceInterface(DESCRIPTOR);
                    // Same parsing as case 22; only the target method differs.
                    int _arg011 = data.readInt();
                    long _arg18 = data.readLong();
                    int _arg22 = data.readInt();
                    if (data.readInt() != 0) {
                        _arg311 = PYYMediaServerInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg311 = null;
                    }
                    onRegetMediaChannelRes(_arg011, _arg18, _arg22, _arg311);
                    return true;
                case 24:
                    GroupStateInfo _arg012;
                    data.enforceInterface(DESCRIPTOR);
                    // Object only; a 0 marker yields a null state argument.
                    if (data.readInt() != 0) {
                        _arg012 = GroupStateInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg012 = null;
                    }
                    onGroupStateChange(_arg012);
                    return true;
                case 25:
                    data.enforceInterface(DESCRIPTOR);
                    // The array itself is null when the sender passed null.
                    onGroupCallMemberStateChange(data.createTypedArray(GroupMemberStateInfo.CREATOR));
                    return true;
                case 26:
                    data.enforceInterface(DESCRIPTOR);
                    onSwitchToGroupCall(data.readLong(), data.readInt());
                    return true;
                case 27:
                    data.enforceInterface(DESCRIPTOR);
                    // Five reads in argument order: result, gid, flag, optype, then the uid array.
                    onUpdateGroupFlagRes(data.readInt(), data.readLong(), data.readInt(), data.readInt(), data.createIntArray());
                    return true;
                case 28:
                    data.enforceInterface(DESCRIPTOR);
                    onUpdateGroupAliasRes(data.readInt(), data.readLong(), data.readString());
                    return true;
                case 29:
                    data.enforceInterface(DESCRIPTOR);
                    // The uids array is read before names, in the order written.
                    onUpdateUidNameCache(data.createIntArray(), data.createStringArray());
                    return true;
                case 30:
                    data.enforceInterface(DESCRIPTOR);
                    // The typed array is read last, after the result and the gid.
                    onNotifyGroupFlag(data.readInt(), data.readLong(), data.createTypedArray(NotifyGroupFlag.CREATOR));
                    return true;
                case 31:
                    data.enforceInterface(DESCRIPTOR);
                    onNotifyGroupChatStatusChange(data.readInt(), data.readInt());
                    return true;
                case 32:
                    data.enforceInterface(DESCRIPTOR);
                    // Cases 32 and 33 share the int, long, String layout and differ only in the
                    // method they call.
                    onUpdateGroupExtensionRes(data.readInt(), data.readLong(), data.readString());
                    return true;
                case 33:
                    data.enforceInterface(DESCRIPTOR);
                    onPullGroupExtensionRes(data.readInt(), data.readLong(), data.readString());
                    return true;
                case 34:
                    data.enforceInterface(DESCRIPTOR);
                    // The long, String, int order matches onNotifyGroupExtensionRes in Proxy, not
                    // the result-first layout of cases 32 and 33.
                    onNotifyGroupExtensionRes(data.readLong(), data.readString(), data.readInt());
                    return true;
                case 35:
                    YYMessage _arg014;
                    data.enforceInterface(DESCRIPTOR);
                    // The message is read into a local before the call because its bytes come
                    // before event and param. The two remaining reads then run left to right.
                    if (data.readInt() != 0) {
                        _arg014 = YYMessage.CREATOR.createFromParcel(data);
                    } else {
                        _arg014 = null;
                    }
                    onNotifyMessageEvent(_arg014, data.readInt(), data.readLong());
                    return true;
                // The framework's query for the interface name; the descriptor is written into the
                // reply so the caller can identify this Binder.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Any other code, including the framework's own codes, goes to Binder's
                    // default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
