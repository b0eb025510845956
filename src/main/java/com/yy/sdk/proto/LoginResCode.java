/*
 * Translates numeric login result codes into enum constants and, for five of them, into separate
 * error numbers. The static block fills a SparseArray keyed by each constant's value, so fromInt
 * is a single lookup. It also fills a HashMap from constant to error number, which toErrorCode
 * reads. Any input without a match falls back to UNKNOWN_ERROR.
 */
package com.yy.sdk.proto;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public enum LoginResCode {
    SUCCESS(200),
    WRONG_PASSWORD(401),
    USER_NON_EXIST(404),
    PIN_WRONG(521),
    PIN_NOEXIST(524),
    INVALID_APPSECRET(526),
    INVALID_COOKIE(527),
    USER_AUTH_FAIL(528),
    APP_BLACKLIST(530),
    USER_BLACKLIST(531),
    UNKNOWN_ERROR(-1);

    private final int value;
    private static final SparseArray<LoginResCode> intToTypeMap = new SparseArray<LoginResCode>();
    private static final Map<LoginResCode, Integer> resCodeToErrorCodeMap = new HashMap<LoginResCode, Integer>();

    static {
        for (LoginResCode type: values()) {
            intToTypeMap.put(type.value, type);
        }
        resCodeToErrorCodeMap.put(INVALID_APPSECRET, 21);
        resCodeToErrorCodeMap.put(INVALID_COOKIE, 22);
        resCodeToErrorCodeMap.put(USER_AUTH_FAIL, 23);
        resCodeToErrorCodeMap.put(APP_BLACKLIST, 24);
        resCodeToErrorCodeMap.put(USER_BLACKLIST, 25);
    }

    LoginResCode(int val) {
        value = val;
    }

    public int intValue() {
        return value;
    }

    /**
     * A number with no constant, e.g. 402, yields UNKNOWN_ERROR rather than null, so callers need
     * no null check.
     */
    public static LoginResCode fromInt(int n) {
        LoginResCode type = intToTypeMap.get(n);
        if (type == null) {
            type = UNKNOWN_ERROR;
        }
        return type;
    }

    /**
     * Only the five mapped constants yield 21 to 25; anything else, e.g. WRONG_PASSWORD or null,
     * returns UNKNOWN_ERROR's value of -1.
     */
    public static int toErrorCode(LoginResCode resCode) {
        Integer errorCode = resCodeToErrorCodeMap.get(resCode);
        return errorCode == null ? UNKNOWN_ERROR.intValue() : errorCode;
    }
}
