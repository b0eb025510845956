/*
 * Collects the integer result codes the SDK reports, in several families that reuse the same
 * numbers. A code has to be read in the family it came from. NO_ERROR and CALL_NO_ERR are both 0.
 * RES_FAILED and CODE_NETWORK_UNAVAILABLE are both 1, and AUTH_EUIDPASS shares 4 with
 * CODE_LINKD_CONNECTED.
 */
package com.yy.sdk.outlet;

public class YYError {
    /**
     * General SDK and connection codes run from 0 upward, one number each, through COOKIE_EXPIRE.
     */
    public static final int NO_ERROR = 0;
    public static final int CODE_NETWORK_UNAVAILABLE = 1;
    public static final int CODE_NETWORK_FAILED = 2;
    public static final int CODE_LINKD_DISCONNECTED = 3;
    public static final int CODE_LINKD_CONNECTED = 4;
    public static final int CODE_LINKD_CONNECTING = 5;
    public static final int CODE_PINCODE_ERROR = 6;
    public static final int CODE_LOGIN_FAILED = 7;
    public static final int INVALID_ARG = 8;
    public static final int INVALID_STATE = 9;
    public static final int CONNECT_FAIL = 10;
    public static final int E_NETWORK = 11;
    public static final int UNKNOWN = 12;
    public static final int TIMEOUT = 13;
    public static final int NULL_DATA = 14;
    public static final int INVALID_DATA = 15;
    public static final int SERVER_REJECT = 16;
    public static final int IM_KICK = 17;
    public static final int GLOBAL_KICK = 18;
    public static final int CANCELLED = 19;
    public static final int E_INTERNAL = 20;
    public static final int INVALID_APPSECRET = 21;
    public static final int INVALID_COOKIE = 22;
    public static final int USER_AUTH_FAIL = 23;
    public static final int APP_BLACKLIST = 24;
    public static final int USER_BLACKLIST = 25;
    /**
     * The sequence skips 26 and 27 here, so NEED_RELOGIN and COOKIE_EXPIRE are 28 and 29.
     */
    public static final int NEED_RELOGIN = 28;
    public static final int COOKIE_EXPIRE = 29;

    /**
     * Call results use zero for success and negative numbers for failures, so they cannot clash
     * with the positive codes above.
     */
    public static final int CALL_ERR_LINKD_DISCONNECTED = -2;
    public static final int CALL_ERR_UNKNOWN = -1;
    public static final int CALL_NO_ERR = 0;
    public static final int CALL_ERR_SESSION_STATE = -3;
    /**
     * RES_ codes are server response values, with 200 meaning success; the rest mark specific
     * failures.
     */
    public static final int RES_SUCCESS = 200;
    public static final int RES_FAILED = 1;
    public static final int RES_ENONEXIST = 404;
    public static final int RES_ECONFLICT = 409;
    public static final int RES_PIN_EXISTS = 522;
    public static final int RES_PIN_WRONG = 521;
    public static final int RES_PIN_NOEXIST = 524;
    public static final int RES_USER_NO_PASSWORD = 533;
    public static final int RES_ETOGROUPLIMIT = 788;

    /**
     * AUTH_EUIDPASS has the same value as CODE_LINKD_CONNECTED, so it is only meaningful where an
     * authentication result is expected.
     */
    public static final int AUTH_EUIDPASS = 4;
    public static final int RES_VERSION_TOO_LOW = 505;
    public static final int RES_PIN_SEND_ERROR = 525;
    public static final int RES_USER_NO_ACTIVE = 532;
    public static final int RES_DATABASE_TRANSACTION_FAILED = 415;
}
