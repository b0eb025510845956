package com.yy.sdk;

import com.yy.sdk.outlet.Call;
import com.yy.sdk.outlet.Group;
import com.yy.sdk.outlet.GroupCall;

import java.util.List;

/**
 * Callbacks of the SDK client (YYMobileClient.addClientListener). Most arrive on the main thread;
 * onIncomingCall and onMissIncomingCall arrive on the thread that reports the call.
 */
public interface IClientListener {
    void onClientStarted();

    void onClientReconnecting();

    void onClientKicked();

    void onClientFailed(YYMobileSDK.ClientError error);

    void onClientTransmitMessageRes(int msgId, YYMobileSDK.TrasmitMessageRes res);

    void onClientRecvTransmitMessage(String from, String msg);

    void onUserQueryResult(String user, YYMobileSDK.UserState state);

    /**
     * A 1-to-1 message sent (MSG_DIR_OUTBOUND, with the send result as reason) or received
     * (MSG_DIR_INBOUND); msgId is the message's id, for a sent one the id send1v1Message returned.
     */
    void on1v1MessageRes(long msgId, String from, byte[] content, long timeMs,
            YYMobileSDK.MSG_DIRECTION direction, YYMobileSDK.MSG_FAILED_REASON reason);

    /**
     * Unlike most callbacks here, this one does not arrive on the main thread. Post to the main
     * thread before touching views.
     */
    void onIncomingCall(Call call);

    void onIncomingGroupCall(GroupCall call);

    /**
     * This one also arrives on the thread that reports the call, so the rule for onIncomingCall
     * applies to it too.
     */
    void onMissIncomingCall(String user);

    void onCreateGroupResult(Group group, boolean res);

    void onFetchAllGroupInfoRes(List<Group> groups, boolean res);
}
