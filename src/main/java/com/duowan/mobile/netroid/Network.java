package com.duowan.mobile.netroid;

/**
 * Performs the HTTP exchange of a request for the RequestQueue.
 */
public interface Network {
    /**
     * Returns the successful response, or throws the error that ends the request after its
     * retries.
     */
    NetworkResponse performRequest(Request<?> request) throws NetroidError;
}
