/*
 * Marks a timeout as a NetroidError. The constructors pass their response, message or cause
 * unchanged to the matching superclass constructors.
 */
package com.duowan.mobile.netroid;

/**
 * Indicates that there was a timeout error during the operation .
 */
@SuppressWarnings("serial")
public class TimeoutError extends NetroidError {
    public TimeoutError() {
    }
    public TimeoutError(NetworkResponse response) {
        super(response);
    }

    public TimeoutError(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
    }

    public TimeoutError(String exceptionMessage) {
        super(exceptionMessage);
    }

    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
