package com.yy.sdk.proto;

import java.nio.ByteBuffer;

/**
 * Transport abstraction that protocol classes use for sending and for URI-keyed receive callbacks.
 */
public abstract interface DataSource {
    public abstract boolean isConnected();

    public abstract boolean send(ByteBuffer data);

    /**
     * resUri is the URI of the awaited reply; the data is re-sent until a reply with that URI
     * arrives or the timeout ends.
     */
    public abstract boolean ensureSend(ByteBuffer data, int resUri);

    public abstract void regUriHandler(int uri, UriDataHandler handler);

    public abstract void unregUriHandler(int uri, UriDataHandler handler);

    public abstract void regWrapUriHandler(int uri, WrapUriDataHandler handler);

    public abstract void unregWrapUriHandler(int uri, WrapUriDataHandler handler);
}
