/*
 * Builds one HTTP server on a given port and routes request paths to handlers for debug, Wi-Fi,
 * base API, file, sync, an APK download and thumbnails. The constructor creates the server and
 * registers every route. startServer and stopServer then start and stop it. Failures in either are
 * logged and swallowed, so callers get no signal about whether the listener came up or went down.
 */
package com.drarivik.export_jar.framework.server.http;

import android.content.Context;

import com.drarivik.export_jar.framework.server.http.handler.RequestHandlerBase;
import com.drarivik.export_jar.framework.server.http.handler.RequestHandlerDebug;
import com.drarivik.export_jar.framework.server.http.handler.RequestHandlerFile;
import com.drarivik.export_jar.framework.server.http.handler.RequestHandlerKcApk;
import com.drarivik.export_jar.framework.server.http.handler.RequestHandlerThumb;
import com.drarivik.export_jar.framework.server.http.handler.RequestHandlerWIFI;
import com.drarivik.export_jar.util.NetWorkConnectUtil;
import com.drarivik.export_jar.util2.AppLog.Logger;

public class KHttpServer {
    private static final String TAG = "HttpServer";
    
    private Context mContext = null;
    
    /**
     * The constructor always overwrites this initial value with its port argument.
     */
    private int mPort = 20206;
    
    private HttpServer mHttpServer = null;
    
    public KHttpServer(Context context, int port) {
        mContext = context;
        mPort = port;
        
        // Routes are registered in the constructor, so all of them are in place before startServer
        // can be called.
        mHttpServer = new HttpServer(mPort, null, null, null, null);
        mHttpServer.register("/debug/*", new RequestHandlerDebug(mContext, "/debug"));
        mHttpServer.register("/api/wifi", new RequestHandlerWIFI(mContext, "/api/wifi"));
        mHttpServer.register("/api/base/*", new RequestHandlerBase(mContext, "/api/base"));
        mHttpServer.register("/api/file", new RequestHandlerFile(mContext, "/api/file"));
        // Sync is registered twice, once with the trailing wildcard and once without, so the bare
        // /api/sync path and its sub-paths each map to a sync handler; each registration gets its
        // own instance.
        mHttpServer.register("/api/sync/*", new RequestHandlerSync());
        mHttpServer.register("/api/sync", new RequestHandlerSync());
        mHttpServer.register("/kc.apk", new RequestHandlerKcApk(mContext, "/kc.apk"));
        mHttpServer.register("/thumb/*", new RequestHandlerThumb(mContext, "/thumb"));
    }
    
    
    public void startServer() {
        Logger.info(TAG, "[startServer] listen at " + NetWorkConnectUtil.getIpAddress(mContext)+":"+mPort);
        
        try {
            // Any exception from start is only logged and not rethrown, so the caller cannot tell
            // whether listening began.
            mHttpServer.start();
        } catch (Exception e) {
            Logger.error(TAG, "[startServer] Error="+e.getMessage());
        }
    }
    
    
    public void stopServer() {
        Logger.info(TAG, "[stopServer]");
        
        try {
            mHttpServer.stop();
        } catch (Exception e) {
            Logger.error(TAG, "[stopServer] Error="+e.getMessage());
        }
    }
}
