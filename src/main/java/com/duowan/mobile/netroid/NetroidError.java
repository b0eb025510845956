package com.duowan.mobile.netroid;

/**
 * The failure of a request, handed to Listener.onError: a failed HTTP status, a network failure,
 * or (subclasses) a timeout or a response that could not be parsed.
 */
@SuppressWarnings("serial")
public class NetroidError extends Exception {
    public NetroidError() {
    }

    /**
     * A response whose status is not a success; the message names the status.
     */
    public NetroidError(NetworkResponse response) {
        super(response == null ? null : "HTTP status " + response.statusCode);
    }

    public NetroidError(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
    }

    public NetroidError(String exceptionMessage) {
        super(exceptionMessage);
    }

    public NetroidError(Throwable cause) {
        super(cause);
    }
}
