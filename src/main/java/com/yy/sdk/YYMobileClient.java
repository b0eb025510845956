package com.yy.sdk;

import com.yy.sdk.call.data.CallType;
import com.yy.sdk.outlet.Call;
import com.yy.sdk.outlet.Group;
import com.yy.sdk.outlet.GroupCall;
import com.yy.sdk.outlet.GroupChat;

import java.util.List;

/**
 * The SDK client the app holds (YYMobileSDK.getSDKClient): login to the messaging service,
 * 1-to-1 messages, transparent messages, user state, calls and groups. Results arrive through the
 * single IClientListener.
 */
public interface YYMobileClient {
    /**
     * This method is void: the outcome reaches the IClientListener, not the caller.
     */
    void login(String appId, String appSecret, YYMobileSDK.AuthType authType, String userId,
            String pwd);

    /**
     * Callbacks arrive on the threads that IClientListener describes, so listeners must switch
     * threads themselves where needed.
     */
    void addClientListener(IClientListener listener);

    void removeClientListener(IClientListener listener);

    boolean isStarted();

    void stop();

    void setKeepAliveInBackground(boolean enable, String notifyClassName);

    boolean isKeepInBackground();

    Call call(CallType callType, String targetUserName);

    void onIncomingCall(Call call);

    Call getIncomingCall(int seq);

    GroupCall groupCall(String name, List<String> invites);

    void enableDebug(boolean enable);

    GroupChat joinGroupChat(String groupId);

    void setEnvironment(YYMobileSDK.EnvironmentType envType);

    /** Returns the message id; the result comes through onClientTransmitMessageRes. */
    int transmitMsg(String destName, String msg);

    String getUserId();

    int getMyUid();

    void queryUserState(String user);

    void setOutSideBusy(boolean busy);

    boolean isOutSideBusy();

    void onMissIncomingCall(String user);

    /** Returns the message id, or a negative MSG_FAILED_REASON. */
    long send1v1Message(String destName, byte[] msg);

    void createGroup(String name, List<String> memberNames);

    void fetchAllGroup();

    Group getGroupByGroupId(long gid);

    void onCreateGroupResult(Group group, boolean res);

    void onFetchAllGroupInfoRes(List<Group> groups, boolean res);

    void ensure1v1MessageOrder(boolean isOrder);

    void setProxy(String host, int port, boolean enableAuth, String user, String pwd);
}
