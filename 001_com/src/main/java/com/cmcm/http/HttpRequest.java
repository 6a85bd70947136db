/*
 * Holds a URL, optional connect and read timeouts, and a mutable header map that HttpRequester
 * applies to a connection; a timeout of -1 means unset and leaves the connection's default in
 * place.
 */
package com.cmcm.http;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    private int connectTimeout;
    private Map<String, String> headers;
    private int readTimeout;
    private String url;

    public HttpRequest(String url) {
        this.url = url;
        this.connectTimeout = -1;
        this.readTimeout = -1;
        this.headers = new HashMap<>();
    }

    public String getUrl() {
        return this.url;
    }

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    /**
     * Zero is accepted and negatives are rejected, so -1 stays reserved for unset.
     */
    public void setConnectTimeout(int timeout) {
        if (timeout < 0) {
            throw new IllegalArgumentException("timeout can not be negative");
        }
        this.connectTimeout = timeout;
    }

    public int getReadTimeout() {
        return this.readTimeout;
    }

    public void setReadTimeout(int timeout) {
        if (timeout < 0) {
            throw new IllegalArgumentException("timeout can not be negative");
        }
        this.readTimeout = timeout;
    }

    /**
     * Returns the live map, so callers add headers by putting them into it directly.
     */
    public Map<String, String> getHeaders() {
        return this.headers;
    }
}
