package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Network;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.TimeoutError;
import com.duowan.mobile.netroid.stack.HurlStack;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Performs requests through the HurlStack. A timeout or a failed connection is retried as the
 * request's retry policy allows, then ends as TimeoutError or NetroidError; a status other than
 * 2xx is a NetroidError at once.
 */
public class BasicNetwork implements Network {
    private final HurlStack mHttpStack;
    private final String mDefaultCharset;

    public BasicNetwork(HurlStack httpStack, String defaultCharset) {
        mHttpStack = httpStack;
        mDefaultCharset = defaultCharset;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws NetroidError {
        DefaultRetryPolicy retryPolicy = request.getRetryPolicy();
        // The loop ends only by returning, by the non-2xx throw, or by retry() throwing. An I/O
        // failure that retry() accepts goes round again with the policy's current timeout.
        while (true) {
            NetworkResponse response;
            try {
                response = mHttpStack.performRequest(request, retryPolicy.getCurrentTimeout(), mDefaultCharset);
            } catch (SocketTimeoutException e) {
                retryPolicy.retry(new TimeoutError(e));
                continue;
            } catch (IOException e) {
                retryPolicy.retry(new NetroidError(e));
                continue;
            }
            // A reply outside 200..299 is never retried.
            if (response.statusCode < 200 || response.statusCode > 299) {
                throw new NetroidError(response);
            }
            return response;
        }
    }
}
