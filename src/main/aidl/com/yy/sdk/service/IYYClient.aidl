package com.yy.sdk.service;

import com.yy.sdk.call.ICallManager;
import com.yy.sdk.config.IConfig;
import com.yy.sdk.lbs.ILbs;
import com.yy.sdk.linkd.ILinkd;
import com.yy.sdk.module.group.IGroupManager;
import com.yy.sdk.module.msg.IMsgManager;
import com.yy.sdk.service.IAppUserQueryListener;
import com.yy.sdk.service.ISDKState;
import com.yy.sdk.service.ISdkClientListener;
import com.yy.sdk.stat.IStatManager;

/** The binder LorlaTorService hands to its clients (YYClient). */
interface IYYClient {
    IConfig config();
    ILbs lbs();
    ILinkd linkd();
    ICallManager callManager();
    IStatManager statManager();
    IMsgManager msgManager();
    IGroupManager groupManager();
    ISDKState sdkState();
    /** envType: 1 test, 2 published; authType: YYMobileSDK.AuthType.intValue(). */
    void login(String appId, String appSecret, int envType, int authType, String userId,
            String userToken, ISdkClientListener l);
    void logout();
    void setDebug(boolean debug);
    void setKeepBackground(boolean enable, String broadcastAction);
    boolean isKeepBackground();
    /** Returns the message id. */
    int transmitMsg(String userId, String msg);
    void queryUser(String userName);
    void queryUserByUid(in int[] uids, IAppUserQueryListener l);
    void queryUserByName(in String[] names, IAppUserQueryListener l);
}
