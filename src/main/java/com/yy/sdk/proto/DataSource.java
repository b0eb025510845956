package com.yy.sdk.proto;

import java.nio.ByteBuffer;

/**
 * Transport abstraction that protocol classes use for sending and for URI-keyed receive callbacks.
 */
public abstract interface DataSource {
    public abstract boolean isConnected();

    public abstract boolean send(ByteBuffer paramByteBuffer);

    /**
     * The int is presumably a response URI or timeout; its meaning belongs to the implementation.
     */
    public abstract boolean ensureSend(ByteBuffer paramByteBuffer, int paramInt);

    public abstract void regUriHandler(int paramInt, UriDataHandler paramUriDataHandler);

    public abstract void unregUriHandler(int paramInt, UriDataHandler paramUriDataHandler);

    public abstract void regWrapUriHandler(int paramInt, WrapUriDataHandler paramWrapUriDataHandler);

    public abstract void unregWrapUriHandler(int paramInt, WrapUriDataHandler paramWrapUriDataHandler);
}
