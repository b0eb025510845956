/*
 * Callback that receives a message body by its uri, with a flag.
 */
package com.yy.sdk.proto;

import java.nio.ByteBuffer;

public interface UriDataHandler {
    void onData(int uri, ByteBuffer data, boolean flag);
}
