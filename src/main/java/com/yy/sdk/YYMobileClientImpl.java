/*
 * Implements the app-facing SDK client. It stores the login credentials, binds to a background
 * service through YYGlobals, and then logs in over IPC, passing an ISdkClientListener stub.
 * Service callbacks arrive on binder threads and are reposted to a main-looper handler before they
 * reach the single IClientListener. One-to-one messages depend on the uid-to-name map in SDKCache.
 * Outgoing messages to unresolved names and incoming messages from unresolved uids are cached
 * while a throttled lookup runs. The lookup results come back through this object's own
 * IAppUserQueryListener methods, which fill the map and flush both queues. Calls, groups and group
 * chats are handed to their controllers, and stop() logs out, unbinds and clears the cache.
 */
package com.yy.sdk;

import static com.yy.sdk.outlet.YYGlobals.client;
import static com.yy.sdk.outlet.YYGlobals.linkd;
import static com.yy.sdk.outlet.YYGlobals.msgManager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import com.yy.sdk.YYMobileSDK.AuthType;
import com.yy.sdk.YYMobileSDK.ClientError;
import com.yy.sdk.YYMobileSDK.EnvironmentType;
import com.yy.sdk.YYMobileSDK.MSG_DIRECTION;
import com.yy.sdk.YYMobileSDK.MSG_FAILED_REASON;
import com.yy.sdk.YYMobileSDK.TrasmitMessageRes;
import com.yy.sdk.YYMobileSDK.UserState;
import com.yy.sdk.call.CallController;
import com.yy.sdk.call.data.CallType;
import com.yy.sdk.groupchat.GroupChatImpl;
import com.yy.sdk.linkd.ILinkd;
import com.yy.sdk.module.group.GroupController;
import com.yy.sdk.module.msg.datatypes.YYMessage;
import com.yy.sdk.outlet.Call;
import com.yy.sdk.outlet.Group;
import com.yy.sdk.outlet.GroupCall;
import com.yy.sdk.outlet.GroupChat;
import com.yy.sdk.outlet.YYGlobals;
import com.yy.sdk.outlet.YYGlobals.IServiceBindListener;
import com.yy.sdk.service.IAppUserQueryListener;
import com.yy.sdk.service.ISdkClientListener;
import com.yy.sdk.service.IYYClient;
import com.yy.sdk.util.ChatUtils;
import com.yy.sdk.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Extends the query-listener stub so that this object itself can be passed as the callback to
 * queryUserByUid and queryUserByName.
 */
public class YYMobileClientImpl extends IAppUserQueryListener.Stub implements YYMobileClient {

    /**
     * Used to bind the service and to obtain the call and group controller instances.
     */
    private Context mContext;

    /**
     * Only one listener slot exists. Every notification checks it for null when it runs on the
     * main thread, so events that arrive while no listener is set are dropped.
     */
    private IClientListener mClientListener;
    /**
     * Set true only by onLinkdConnected. Bind failure, kick, client failure, a failed login IPC
     * and stop() all set it false.
     */
    private boolean mIsStarted;
    private EnvironmentType mEnvType;
    /**
     * The credential fields are written by login() and read by startLoginOnSvcStarted, which may
     * run later, once the service bind completes.
     */
    private String mAppId;
    private String mAppSecret;
    private AuthType mAuthType;
    private String mUserId;
    private String mUserToken;
    private static final String TAG = "lorlator-client";

    /**
     * Bound to the main looper so that callbacks from binder threads reach the listener on the UI
     * thread.
     */
    private Handler mUIHandler;

    /**
     * Registered only when login() finds the service unbound. A successful bind continues the
     * login, and a failed bind reports E_UNKNOWN.
     */
    private IServiceBindListener mSvcBindListener = new IServiceBindListener() {
        @Override
        public void onYYServiceBound(boolean succ) {
            Log.d(TAG, "[client]onYYServiceBound, succ:" + succ);
            if (succ) {
                startLoginOnSvcStarted();
            } else {
                mIsStarted = false;
                notifyClientFailed(ClientError.E_UNKNOWN);
            }
        }
    };

    /**
     * Handed to the service in login(). Its methods run on binder threads, which is why each one
     * reports through mUIHandler.
     */
    private ISdkClientListener mSdkClientListener = new ISdkClientListener.Stub() {
        @Override
        public void onLinkdDisconnected() throws RemoteException {
            // 对外通知 linkd 断开
            Log.e(TAG, "## linkd was disconnected.");
            // A linkd disconnect is reported as onClientReconnecting and leaves mIsStarted
            // unchanged.
            notifyClientDisconnected();
        }

        @Override
        public void onLinkdConnected() throws RemoteException {
            Log.i(TAG, "## login/connect success.");
            // The flag is set before the start is posted, so isStarted() can already be true when
            // onClientStarted runs.
            mIsStarted = true;
            notifyClientStarted();
        }

        @Override
        public void onClientKicked() throws RemoteException {
            mIsStarted = false;
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mClientListener != null) {
                        mClientListener.onClientKicked();
                    }
                }
            });
        }

        @Override
        public void onClientFail(int code) throws RemoteException {
            mIsStarted = false;
            // The service's integer error code is converted through ClientError.fromYYError.
            notifyClientFailed(ClientError.fromYYError(code));
        }

        @Override
        public void onClientTrasmitMessageRes(int msgid, int rescode)
                throws RemoteException {
            notifyTrasmitMessageRes(msgid, TrasmitMessageRes.fromInt(rescode));
        }

        @Override
        public void onClientRecvTrasmitMessage(String from, String message)
                throws RemoteException {
            notifyRecvTrasmitMessage(from, message);
        }

        @Override
        public void onUserQueryResult(final String userName, final int resCode)
                throws RemoteException {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mClientListener != null)
                        mClientListener.onUserQueryResult(userName, UserState.fromInt(resCode));
                }
            });
        }

        @Override
        public void on1v1MessageEvent(final YYMessage msg, final long reason)
                throws RemoteException {
            // When the message carries no sender name, the name is looked up in the cache by uid.
            String senderName = msg.sender;
            if (senderName == null) {
                senderName = SDKCache.getInstance().getUsernameByUid(msg.uid);
            }
            // The reason is stored on the message before caching, so a delivery deferred until
            // onQuerySucceed reports the same failure reason.
            msg.reason = reason;
            // The sender is still unknown, so the message is queued under its uid and a uid lookup
            // is started. Delivery then happens in onQuerySucceed.
            if (senderName == null) {
                SDKCache.getInstance().addMessage(msg.uid, msg);
                queryUidIfNeed(msg.uid);
                Log.error(TAG, this, "receive msg, cache missed, query!");
                return;
            }

            // A final copy is needed so the anonymous Runnable can capture the resolved name.
            final String sender = senderName;

            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mClientListener != null) {
                        // Messages queued earlier for the same uid are delivered before the
                        // current one.
                        Vector<YYMessage> mb = SDKCache.getInstance().getMessage(msg.uid);
                        if (mb != null) {
                            for (YYMessage m : mb) {
                                mClientListener.on1v1MessageRes(m.id, sender, m.content, m.time,
                                        MSG_DIRECTION.fromInt(m.direction), MSG_FAILED_REASON.fromLong(m.reason));
                            }
                        }
                        // Masking with 0xFFFFFFFFL logs the int uid as unsigned, for example -1
                        // logs as 4294967295.
                        Log.verbose(TAG, this, "[msg from:" + (msg.uid & 0xFFFFFFFFL) + "]" + msg.content +
                                ", result: " + reason + "," + MSG_FAILED_REASON.fromLong(reason));
                        mClientListener.on1v1MessageRes(msg.id, sender, msg.content, msg.time,
                                MSG_DIRECTION.fromInt(msg.direction), MSG_FAILED_REASON.fromLong(reason));
                    }
                }
            });
        }
    };

    /**
     * The environment defaults to TYPE_PUSHLISHED until setEnvironment changes it before the next
     * login.
     */
    public YYMobileClientImpl(Context context) {
        mContext = context;
        mUIHandler = new Handler(Looper.getMainLooper());
        mIsStarted = false;
        mEnvType = EnvironmentType.TYPE_PUSHLISHED;
    }

    private void notifyClientStarted() {
        // Records the account's own uid and name from the service config in SDKCache, both as its
        // own identity and in the uid/name map. A RemoteException only skips this caching, and the
        // start is still posted.
        IYYClient client = client();
        if (client != null) {
            try {
                int uid = client.config().uid();
                String uniqueId = client.config().name();
                Log.verbose(TAG, this, "myinfo: [" + (uid & 0xFFFFFFFFL) + " = " + uniqueId + "]");
                SDKCache.getInstance().setUsername(uniqueId);
                SDKCache.getInstance().setUid(uid);
                SDKCache.getInstance().updateUidUserName(uid, uniqueId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mClientListener != null) {
                    mClientListener.onClientStarted();
                }
                // The call controller's event listener is set again on the main thread after the
                // listener has been told the client started.
                CallController.instance(mContext).setEventListener();
            }
        });
    }

    /**
     * Like the other notify helpers, this captures its arguments in final parameters and delivers
     * them on the main thread, dropping the event if no listener is set at that moment.
     */
    private void notifyClientFailed(final ClientError err) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mClientListener != null) {
                    mClientListener.onClientFailed(err);
                }
            }
        });
    }

    /**
     * Reports a linkd disconnect to the listener as a reconnect in progress.
     */
    private void notifyClientDisconnected() {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mClientListener != null) {
                    mClientListener.onClientReconnecting();
                }
            }
        });
    }

    /**
     * Passes the service's transmit result to the listener, already converted with
     * TrasmitMessageRes.fromInt.
     */
    private void notifyTrasmitMessageRes(final int msgid, final TrasmitMessageRes res) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mClientListener != null) {
                    mClientListener.onClientTransmitMessageRes(msgid, res);
                }
            }
        });
    }

    private void notifyRecvTrasmitMessage(final String from, final String message) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mClientListener != null) {
                    mClientListener.onClientRecvTransmitMessage(from, message);
                }
            }
        });
    }

    /**
     * Reposts the group-create result to the main thread.
     */
    private void notifyCreateGroupRes(final Group group, final boolean res) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mClientListener != null) {
                    mClientListener.onCreateGroupResult(group, res);
                }
            }
        });
    }

    /**
     * Reposts the fetched group list and success flag to the main thread.
     */
    private void notifyFetchGroupRes(final List<Group> groups, final boolean res) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mClientListener != null) {
                    mClientListener.onFetchAllGroupInfoRes(groups, res);
                }
            }
        });
    }

    private void startLoginOnSvcStarted() {
        // TYPE_TEST maps to 1 and every other environment maps to 2.
        int envType = 2;
        if (mEnvType == EnvironmentType.TYPE_TEST) {
            envType = 1;
        }

        // Both controllers register their event listeners before the login IPC is made.
        GroupController.instance(mContext).setEventListener();
        CallController.instance(mContext).setEventListener();

        try {
            // mAuthType must be non-null here, because login() stores it unchecked and intValue()
            // is called on it.
            client().login(mAppId, mAppSecret, envType, mAuthType.intValue(),
                    mUserId, mUserToken, mSdkClientListener);
        } catch (RemoteException e) {
            e.printStackTrace();
            // A failed login IPC is reported the same way as a failed bind.
            mIsStarted = false;
            notifyClientFailed(ClientError.E_UNKNOWN);
        }
    }

    /**
     * Returns at once. The outcome arrives later as onClientStarted or onClientFailed on the main
     * thread.
     */
    @Override
    public void login(String appId, String appSecret, AuthType authType, String userId,
            String pwd) {
        mAppId = appId;
        mAppSecret = appSecret;
        mAuthType = authType;
        mUserId = userId;
        mUserToken = pwd;

        // If the service is already bound, login proceeds immediately. Otherwise the bind listener
        // continues the login when binding finishes.
        if (YYGlobals.isBound()) {
            startLoginOnSvcStarted();
            Log.i(TAG, "[client]login:" + userId + ",already bound.");
        } else {
            YYGlobals.setBindListener(mSvcBindListener);
            YYGlobals.bound(mContext);
            Log.i(TAG, "[client]login:" + userId + ",start bind...");
        }
    }

    @Override
    public void addClientListener(IClientListener listener) {
        // Replaces any listener set earlier.
        mClientListener = listener;
    }

    @Override
    public void removeClientListener(IClientListener listener) {
        // Clears the slot whichever listener is passed.
        mClientListener = null;
    }

    /**
     * Returns true only when the local started flag is set and linkd also reports itself
     * connected.
     */
    @Override
    public boolean isStarted() {
        if (!mIsStarted) {
            Log.i(TAG, "[client]SDK is not started.");
            return false;
        }

        boolean linkdStarted = isLinkdConnected();
        Log.i(TAG, "[client]linkd is connected:" + linkdStarted);
        return linkdStarted;
    }

    /**
     * Clears the flag, then logs out if a service client exists, then unbinds, then clears
     * SDKCache. Clearing the cache discards pending messages and uid/name mappings.
     */
    @Override
    public void stop() {
        Log.i(TAG, "[client]stop!!!");
        mIsStarted = false;

        IYYClient client = client();
        if (client != null) {
            try {
                client.logout();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        YYGlobals.unbound();
        SDKCache.getInstance().clear();
    }

    /**
     * Does nothing when there is no service client. IPC errors are only logged.
     */
    @Override
    public void setKeepAliveInBackground(boolean enable, String notifyClassName) {
        IYYClient client = client();
        if (client != null) {
            try {
                client.setKeepBackground(enable, notifyClassName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when there is no service client or the IPC fails.
     */
    @Override
    public boolean isKeepInBackground() {
        IYYClient client = client();
        if (client != null) {
            try {
                return client.isKeepBackground();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public Call call(CallType callType, String targetUid) {
        // Starts a name lookup for the target so its uid mapping can be cached. The call itself
        // does not wait for that lookup.
        queryNameIfNeed(targetUid);
        Call c = CallController.instance(mContext).call(targetUid, callType, callType);
        return c;
    }

    /**
     * Runs on the caller's thread rather than being posted through mUIHandler.
     */
    @Override
    public void onIncomingCall(Call call) {
        if (mClientListener != null) {
            mClientListener.onIncomingCall(call);
        }
    }

    @Override
    public Call getIncomingCall(int seq) {
        // Delegates directly to the call controller.
        return CallController.instance(mContext).getIncomingCall(seq);
    }

    @Override
    public GroupCall groupCall(String name, List<String> invites) {
        return null;
    }

    /**
     * Forwards the flag to the service and also sets the local log level to 2 when enabled and to
     * 6 otherwise.
     */
    @Override
    public void enableDebug(boolean enable) {
        IYYClient client = client();
        if (client != null) {
            try {
                client.setDebug(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (enable) {
            com.lorlator.mobile.util.Log.setLogLevel(2);
        } else {
            com.lorlator.mobile.util.Log.setLogLevel(6);
        }
    }

    @Override
    public GroupChat joinGroupChat(String groupId) {
        GroupChatImpl gc = null;
        // A busy SDK refuses the join and returns null.
        if (SDKCache.getInstance().isSdkBusy()) {
            Log.e(TAG, "[yymobilesdk]join groupchat failed. state = " + SDKCache.getInstance().getSdkCallState());
            return gc;
        }
        // The group-chat state is claimed before start(), and it is reset to idle if start fails,
        // so a failed join does not leave the SDK marked busy.
        SDKCache.getInstance().setSdkCallState(SDKCache.SDK_CALL_STATE.SDK_GROUPCHAT);
        gc = new GroupChatImpl(mContext, mUIHandler, groupId);
        if (!gc.start()) {
            SDKCache.getInstance().setSdkCallState(SDKCache.SDK_CALL_STATE.SDK_IDLE);
            return null;
        }
        return gc;
    }

    @Override
    public void setEnvironment(EnvironmentType envType) {
        // Takes effect at the next login, when startLoginOnSvcStarted reads it.
        mEnvType = envType;
    }

    /**
     * Returns the service's result, or -1 when there is no client or the IPC throws.
     */
    @Override
    public int transmitMsg(String destUniqueName, String msg) {
        IYYClient client = client();
        if (client != null) {
            try {
                return client.transmitMsg(destUniqueName, msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "client == null");
        return -1;
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    /**
     * Resolves the login user id through the SDKCache name map, which notifyClientStarted and the
     * query callbacks fill.
     */
    @Override
    public int getMyUid() {
        int uid = SDKCache.getInstance().getUidByUserName(mUserId);
        Log.v(TAG, "get uid, my uid = " + (uid & 0xFFFFFFFFL));
        return uid;
    }

    /**
     * The result arrives later through onUserQueryResult, posted to the listener.
     */
    @Override
    public void queryUserState(String uid) {
        Log.e(TAG, "querying user:" + uid);
        IYYClient client = client();
        if (client != null) {
            try {
                client.queryUser(uid);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void setOutSideBusy(boolean bBusy) {
        SDKCache.getInstance().setOutsideBusy(bBusy);
    }

    @Override
    public boolean isOutSideBusy() {
        return SDKCache.getInstance().isOutsideBusy();
    }

    /**
     * Runs on the caller's thread without being posted.
     */
    @Override
    public void onMissIncomingCall(final String uid) {
        if (mClientListener != null) {
            mClientListener.onMissIncomingCall(uid);
        }
    }

    /**
     * connectState stays 0 when linkd is missing or the IPC fails, so only a reported state of 2
     * counts as connected.
     */
    private boolean isLinkdConnected() {
        ILinkd linkd = linkd();
        int connectState = 0;
        if (linkd != null) {
            try {
                connectState = linkd.connectState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return connectState == 2;
    }

    /**
     * Sends each queued outgoing message for uniqueId. Those messages may have been built while
     * the uid was 0, so chatId is rebuilt from the now-known uid first.
     */
    private void flushSendMessage(int uid, String uniqueId) {
        Vector<YYMessage> v = SDKCache.getInstance().getSendMessage(uniqueId);
        if (v != null) {
            for (YYMessage m : v) {
                Log.verbose(TAG, this, "[Cache Message]sendMsg to [" + uniqueId + "], uid = " +
                        (uid & 0xFFFFFFFFL) + ", content: " + new String(m.content));

                m.chatId = ChatUtils.genChatIdByUid(uid);
                try {
                    msgManager().sendWithSeq(m);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Input checks run in a fixed order: empty content, empty receiver, self, then server
     * connection. A failed check returns that failure reason's long value, and otherwise the
     * method returns the message sequence id or the value from sendWithSeq.
     */
    @Override
    public long send1v1Message(String destUniqueId, byte[] msg) {
        if (msg == null || msg.length == 0) {
            return MSG_FAILED_REASON.MSG_SEND_EMPTY_ONE.longValue();
        }
        if (destUniqueId == null || destUniqueId.length() == 0) {
            return MSG_FAILED_REASON.MSG_INVALID_RECEIVER.longValue();
        }
        if (destUniqueId.equals(mUserId)) {
            return MSG_FAILED_REASON.MSG_SEND_TO_MYSELF.longValue();
        }
        try {
            // A RemoteException here is only logged, and sending continues.
            if (linkd() == null || !linkd().isConnected()) {
                return MSG_FAILED_REASON.MSG_SERVER_DISCONNECT.longValue();
            }
        } catch (RemoteException e2) {
            e2.printStackTrace();
        }
        // A uid of 0 means the receiver's name has not been resolved yet.
        final int uid = SDKCache.getInstance().getUidByUserName(destUniqueId);
        YYMessage yyMsg = YYMessage.getInstance("");
        // chatId is computed even when uid is 0. flushSendMessage overwrites it once the uid is
        // known.
        yyMsg.chatId = ChatUtils.genChatIdByUid(uid);
        yyMsg.uid = SDKCache.getInstance().getUid();
        yyMsg.status = 1;
        yyMsg.direction = 0;
        yyMsg.content = msg;
        yyMsg.time = System.currentTimeMillis();
        try {
            // If nextSeq fails, the id keeps the value getInstance gave it.
            yyMsg.id = YYGlobals.config().nextSeq();
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }

        // For an unresolved receiver, the message is queued under the name and its id is returned.
        // That id is what a later on1v1MessageRes reports, for example MSG_SEND_NO_PEER_INFO from
        // onQueryFailed.
        if (uid == 0) {
            Log.info(TAG, this, "[Cache Message]sendMsg to [" + destUniqueId + "], content: " + new String(msg));
            queryNameIfNeed(destUniqueId);
            SDKCache.getInstance().addSendMessage(destUniqueId, yyMsg);
            return yyMsg.id;
        } else {
            // Messages queued earlier for this receiver are flushed first, so they go out before
            // the new one.
            flushSendMessage(uid, destUniqueId);
            Log.verbose(TAG, this, "sendMsg to [" + destUniqueId + "], uid = " +
                    (uid & 0xFFFFFFFFL) + ", content: " + new String(msg));
        }
        try {
            return msgManager().sendWithSeq(yyMsg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return yyMsg.id;
    }

    /**
     * Returns false when uid is 0 or its name is already cached. Otherwise it returns true,
     * whether or not a lookup is actually sent.
     */
    public boolean queryUidIfNeed(int uid) {
        Log.verbose(TAG, this, "query uid = " + (uid & 0xFFFFFFFFL));
        if (uid != 0 && SDKCache.getInstance().getUsernameByUid(uid) == null) {
            long time = SystemClock.elapsedRealtime();
            long lastTime = SDKCache.getInstance().getLastUidQueryTime(uid);
            // A lookup goes out at most once every 3000 ms per uid, and a stored time of 0 means
            // never queried. For example, a lookup at t=10000 is sent, a repeat at 11500 is
            // skipped, and one at 13000 is sent again.
            if (lastTime == 0 || time - lastTime >= 3000) {
                SDKCache.getInstance().updateLastUidQueryTime(uid, time);
            } else {
                return true;
            }
            int[] uids = new int[1];
            uids[0] = uid;
            try {
                client().queryUserByUid(uids, this);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Skips empty names, the user's own id and names already mapped to a nonzero uid. The 3000 ms
     * throttle works as in queryUidIfNeed, but is keyed by name.
     */
    public boolean queryNameIfNeed(String username) {
        Log.verbose(TAG, this, "query name = " + username);
        if (username == null || username.length() <= 0 ||
                username.equals(mUserId) || SDKCache.getInstance().getUidByUserName(username) != 0) {
            return false;
        }
        long time = SystemClock.elapsedRealtime();
        long lastTime = SDKCache.getInstance().getLastNameQueryTime(username);
        if (lastTime == 0 || time - lastTime >= 3000) {
            SDKCache.getInstance().updateLastNameQueryTime(username, time);
        } else {
            return true;
        }
        String[] names = new String[2];
        names[0] = username;
        names[1] = mUserId;// query together with own user id
        try {
            client().queryUserByName(names, this);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onQuerySucceed(final int[] uids, final String[] names) throws RemoteException {
        if (uids.length == 0 || names.length == 0) {
            return;
        }

        SDKCache.getInstance().updateUidUserName(uids, names);
        for (int i = 0; i < uids.length; ++i) {
            // Clearing the throttle times lets a later lookup for these entries run without
            // waiting.
            SDKCache.getInstance().removeQueryTime(uids[i], names[i]);
        }
        // On the main thread, queued incoming messages are delivered first with their resolved
        // sender names, and then pending outgoing messages are flushed.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < uids.length; ++i) {
                    Vector<YYMessage> mb = SDKCache.getInstance().getMessage(uids[i]);
                    if (mb != null && mClientListener != null) {
                        for (YYMessage m : mb) {
                            mClientListener.on1v1MessageRes(m.id, names[i],
                                    m.content, m.time, MSG_DIRECTION.fromInt(m.direction),
                                    MSG_FAILED_REASON.fromLong(m.reason));
                        }
                    }
                }
                for (int i = 0; i < names.length; ++i) {
                    flushSendMessage(uids[i], names[i]);
                }
            }
        });
    }

    @Override
    public void onQueryFailed(int restype, int[] uids, String[] names) throws RemoteException {
        Log.error(TAG, this, "query failed!");

        if (restype == 0 && (uids != null || names != null)) {
            if (names != null) {
                for (final String name : names) {
                    final Vector<YYMessage> mb = SDKCache.getInstance().getSendMessage(name);
                    if (mb != null) {
                        Log.error(TAG, this, "message send to [" + name + "] failed, query server no userinfo, " +
                                "message size[" + mb.size() + "]");
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mClientListener == null) {
                                    return;
                                }
                                for (YYMessage m : mb) {
                                    mClientListener.on1v1MessageRes(m.id, name, m.content, m.time,
                                            MSG_DIRECTION.fromInt(m.direction), MSG_FAILED_REASON.MSG_SEND_NO_PEER_INFO);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void createGroup(String groupName, List<String> memberUniqueNames) {
        List<Integer> invites = new ArrayList<Integer>();
        if (memberUniqueNames != null) {
            for (String un : memberUniqueNames) {
                int invite = SDKCache.getInstance().getUidByUserName(un);
                // Only nonzero cached uids are invited. Unknown names trigger a lookup but are
                // left out of this group.
                if (invite != 0) {
                    invites.add(invite);
                } else {
                    queryNameIfNeed(un);
                }
            }
        }
        // When no member resolved to a uid, the fixed value 111111111 is added, so the invite list
        // passed on is never empty.
        if (invites.size() == 0) {
            invites.add(111111111);
        }
        GroupController.instance(mContext).group(groupName, invites);
    }

    @Override
    public void fetchAllGroup() {
        // The result comes back through onFetchAllGroupInfoRes.
        GroupController.instance(mContext).pullMyGroups();
    }

    @Override
    public Group getGroupByGroupId(long groupId) {
        return GroupController.instance(mContext).getGroupByGroupId(groupId);
    }

    @Override
    public void onCreateGroupResult(Group group, boolean res) {
        // Reposts the result to the main thread through notifyCreateGroupRes.
        notifyCreateGroupRes(group, res);
    }

    @Override
    public void onFetchAllGroupInfoRes(List<Group> groups, boolean res) {
        // Reposts the fetched groups to the main thread through notifyFetchGroupRes.
        notifyFetchGroupRes(groups, res);
    }

    @Override
    public void ensure1v1MessageOrder(boolean isOrder) {
        Log.info(TAG, this, "ensure1v1MessageOrder, isOrder = " + isOrder);
        try {
            // Forwarded to the message manager. An IPC error is only logged.
            msgManager().ensure1v1MessageOrder(isOrder);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setProxy(String host, int port, boolean enableAuth, String uname, String passwd) {
        Log.info(TAG, this, ">-- setProxy --<");
        // The proxy settings are only stored in SDKCache here.
        SDKCache.getInstance().setProxy(host, port, enableAuth, uname, passwd);
    }

}
