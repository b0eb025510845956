package com.duowan.mobile.netroid;

/**
 * Indicates that the server's response could not be turned into the request's result.
 */
@SuppressWarnings("serial")
public class ParseError extends NetroidError {
    public ParseError(Throwable cause) {
        super(cause);
    }
}
