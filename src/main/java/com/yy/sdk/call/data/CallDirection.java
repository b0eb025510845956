package com.yy.sdk.call.data;

/**
 * Enum representing types of call directions.
 */
public enum CallDirection {
    /**
     * Direction of a call relative to the local side.
     */
    INCOMING, OUTGOING
}
