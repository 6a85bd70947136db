package com.drarivik.export_jar.framework.server.http.handler;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.export_jar.device.DevConnManager;
import com.drarivik.export_jar.framework.server.http.bean.ActiveDev;
import com.drarivik.export_jar.util2.AppLog.Logger;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.util.EntityUtils;

public class RequestHandlerBase implements HttpRequestHandler {
    private Context mContext = null;
    private String mPattern = null;

    public RequestHandlerBase(Context context, String pattern) {
        this.mContext = context;
        this.mPattern = pattern;
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext arg) throws IOException {
        String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
        String uri = request.getRequestLine().getUri();
        Logger.d("KAPI", "[handle] " + method + " " + uri);

        if (uri.substring(mPattern != null ? mPattern.length() : 0).equals("/heartbeat")) {
            String respData = "online";
            String reqData = null;
            try {
                if (request instanceof HttpEntityEnclosingRequest) {
                    HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
                    reqData = EntityUtils.toString(entity);
                    if (!TextUtils.isEmpty(reqData)) {
                        ActiveDev activeDev = DevConnManager.getInstance().getActiveDevice();
                        if (activeDev != null) {
                            if (activeDev.getIdentity().equalsIgnoreCase(reqData)) {
                                respData = "online";
                            } else {
                                respData = "offline";
                            }
                        } else {
                            respData = "offline";
                        }
                    }
                }
            } catch (Exception e) {
                respData = "offline";
                Logger.d("KAPI", "[RequestHandlerBase] Error=" + e.getMessage());
            }

            // the request body is the device identity, which is not written to the log
            Logger.log("KAPI", "reqData=" + (TextUtils.isEmpty(reqData) ? reqData : "***") + ", respData=" + respData);

            try {
                response.setEntity(new StringEntity(respData, "UTF-8"));
            } catch (Exception e) {
                Logger.d("KAPI", "[RequestHandlerBase] Error=" + e.getMessage());
            }
            response.setStatusCode(HttpStatus.SC_OK);
        } else {
            response.setEntity(new StringEntity("404 NOT FOUND"));
            response.setStatusCode(HttpStatus.SC_NOT_FOUND);
        }
    }

}
