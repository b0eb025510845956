package com.yy.sdk.call.data;

/**
 * Enum representing types of calls.
 */
public enum CallType {
    /**
     * Whether a call carries video as well as audio.
     */
    AUDIO_ONLY,
    AUDIO_VIDEO
}
