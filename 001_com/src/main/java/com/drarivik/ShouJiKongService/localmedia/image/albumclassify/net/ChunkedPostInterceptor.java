package com.drarivik.ShouJiKongService.localmedia.image.albumclassify.net;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * NetUtils' request interceptor: a POST goes without Content-Length, with a Transfer-Encoding
 * header instead.
 */
class ChunkedPostInterceptor implements HttpRequestInterceptor {
    public void process(HttpRequest request, HttpContext context) {
        if (request instanceof HttpPost) {
            request.removeHeaders(HTTP.CONTENT_LEN);
            request.addHeader(new BasicHeader(HTTP.TRANSFER_ENCODING, null));
        }
    }
}
