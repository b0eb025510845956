/*
 * Checked exception for malformed protocol data. It either wraps a BufferUnderflowException from a
 * read past the buffer's end, or carries an error type for a length or count that exceeds a limit.
 */
package com.yy.sdk.proto;

import java.nio.BufferUnderflowException;

public class InvalidProtocolData extends Exception {
    public static final int ERROR_DATA = 0;
    public static final int ERROR_LEN = 1;
    /**
     * Upper bounds exposed for parsers to check counts and string lengths against.
     */
    public static final int MAX_PROTO_ELEMENT_COUNT = 512;
    public static final int MAX_PROTO_STR_LEN = 262144;
    private static final long serialVersionUID = 1L;
    private BufferUnderflowException mException;
    /**
     * Stays ERROR_DATA (0) when the exception is built from a BufferUnderflowException.
     */
    private int mErrorType = 0;

    public InvalidProtocolData(BufferUnderflowException e) {
        super("Protocol data format is not correct");
        mException = e;
    }

    public InvalidProtocolData(int err) {
        super("Length or size in protocol data exceeds limit");
        mErrorType = err;
    }
}
