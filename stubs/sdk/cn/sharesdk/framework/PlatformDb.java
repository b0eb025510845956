package cn.sharesdk.framework;

/**
 * Stand-in for the sign-in and share SDK's record of a platform's authorized account (see
 * Platform): filled when authorizing completes, emptied by removeAccount().
 */
public class PlatformDb {
    private String mUserId = "";
    private String mUserName = "";
    private String mToken = "";
    private String mUserIcon = "";

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserIcon() {
        return mUserIcon;
    }

    void set(String userId, String userName, String token, String userIcon) {
        mUserId = userId;
        mUserName = userName;
        mToken = token;
        mUserIcon = userIcon;
    }

    void clear() {
        set("", "", "", "");
    }
}
