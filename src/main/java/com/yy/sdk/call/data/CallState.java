package com.yy.sdk.call.data;

/**
 * Enum representing the state of a call.
 */
public enum CallState {
    /**
     * States a call passes through; UNKNOWN is the first constant.
     */
    UNKNOWN,
    INITIATING,
    ALERTING,
    CONNECTING,
    ESTABLISHED,
    RECONNECTING,
    RINGING,
    TERMINATED
}
