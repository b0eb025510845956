/*
 * Callback that receives a wrapped message body by its uri.
 */
package com.yy.sdk.proto;

import java.nio.ByteBuffer;

public interface WrapUriDataHandler {
    void onWrappedData(int uri, ByteBuffer data);
}
