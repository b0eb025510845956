/*
 * Reasons passed to Call.hangup to say why a call is being ended.
 */
package com.yy.sdk.outlet;

public enum HangupReason {
    NORMAL,
    CALL_ALREADY_HANDLED,
    REMOTE_USER_OFFLINE
}
