// Binder interfaces written as Java in src/main/java; the .aidl files below refer to them.
interface com.yy.sdk.lbs.ILbs;
interface com.yy.sdk.linkd.ILinkd;
interface com.yy.sdk.call.ICallManager;
interface com.yy.sdk.service.ISDKState;
interface com.yy.sdk.service.ISdkClientListener;
interface com.yy.sdk.service.IAppUserQueryListener;
interface com.yy.sdk.module.group.IGroupEventListener;
