package com.cmcm.http;

import java.util.HashMap;
import java.util.Map;

/**
 * The result of HttpRequester.fetch: the url asked for, the status code, the body text and the
 * cache headers (lower-case names).
 */
public class HttpResponse2 {
    private final String url;
    private int responseCode;
    private String content;
    private final Map<String, String> headers = new HashMap<String, String>();

    public HttpResponse2(String url) {
        this.url = url;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getStatusCode() {
        return responseCode;
    }

    public String getBody() {
        return content;
    }

    public String getContent() {
        return content;
    }

    public void setBody(String body) {
        this.content = body;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }
}
