package com.duowan.mobile.netroid;

import java.net.HttpURLConnection;

/**
 * The raw answer to a request: status, body and the charset its text is in.
 */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final String charset;

    public NetworkResponse(int statusCode, byte[] data, String charset) {
        this.statusCode = statusCode;
        this.data = data;
        this.charset = charset;
    }

    public NetworkResponse(byte[] data, String charset) {
        this(HttpURLConnection.HTTP_OK, data, charset);
    }
}
