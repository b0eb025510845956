package com.yy.sdk.config;

/** The service's configuration and the logged-in user's data (YYConfig). */
interface IConfig {
    int uid();
    String name();
    byte[] cookie();
    boolean isCookieValid();
    void clearUserData();
    boolean isKeepingBackground();
    int appId();
    int clientIp();
    String deviceId();
    int loginTS();
    int nextSeq();
}
