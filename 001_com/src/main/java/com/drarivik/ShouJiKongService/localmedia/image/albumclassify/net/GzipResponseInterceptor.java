package com.drarivik.ShouJiKongService.localmedia.image.albumclassify.net;

import com.drarivik.common.net.http.GzipEntity;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * NetUtils' response interceptor: unpacks a gzip-encoded answer.
 */
class GzipResponseInterceptor implements HttpResponseInterceptor {
    public void process(HttpResponse response, HttpContext context) {
        HttpEntity entity = response.getEntity();
        Header encoding = entity == null ? null : entity.getContentEncoding();
        if (encoding != null) {
            for (HeaderElement codec : encoding.getElements()) {
                if (codec.getName().equalsIgnoreCase("gzip")) {
                    response.setEntity(new GzipEntity(entity));
                    return;
                }
            }
        }
    }
}
