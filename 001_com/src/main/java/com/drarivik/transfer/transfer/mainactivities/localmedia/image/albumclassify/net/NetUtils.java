/*
 * Sends URL-encoded form POSTs through Apache HttpClient and reports each outcome as an HTTP
 * status or a negative error code. Depending on the caller's ResponseData, it fills in either
 * parsed data or the raw content stream. postDatas is the entry point and handles a 302 or 307 by
 * calling redirect, which repeats the POST at the new address but does not inspect Location
 * itself. Plain calls share one lazily built pooled client, while ssl calls build a client per
 * call and shut it down afterward; both register in-flight posts in a shared list so
 * cancelAllRequest can abort them from another thread. The server address is resolved once when
 * the class loads, and getNetState separately classifies the active network.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.common.net.pool.PooledConnManager;
import com.drarivik.transfer.common.utils.log.Logger;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class NetUtils {
    /**
     * Set once by the static block from getWebAddrFromConfig; later changes to the system property
     * or the ini file do not affect it.
     */
    public static final String SERVER_ADDR;
    public static final String DEFAULT_SERVER_ADDR = "http://config.example/v1";
    public static final String IP_TESTING_SERVER_ADDR = "http://10.20.220.117:80/v1";
    public static final String TESTING_SERVER_ADDR = "https://testing.example:51000/v1";
    /**
     * Values of the ini key netaddr read by getWebAddrFromConfig; any other value keeps the
     * property-or-default address.
     */
    private static final int CONFIG_ADDR_DEFAULT = 0;
    private static final int CONFIG_ADDR_TESTING = 1;
    private static final int CONFIG_ADDR_IPTEST = 2;

    private static final int MAX_REDIRECT_COUNT = 2;
    private static final int DEFAULT_STREAMBUFFER_SIZE = 128 * 1024;

    /**
     * Shared client for non-ssl calls, created on first use by getHttpClient and never shut down
     * by this class.
     */
    private static HttpClient mHttpClient = null;
    /**
     * Posts currently executing in redirect or postDatas; they are added and removed under the
     * NetUtils.class lock, which is the same lock cancelAllRequest holds while iterating.
     */
    private static List<HttpUriRequest> mHttpUriRequest = Collections.synchronizedList(new ArrayList<HttpUriRequest>());
    /**
     * Requests aborted and cleared by cancelPicRequest under picLock.
     */
    private static List<HttpUriRequest> mHttpPicRequest = Collections.synchronizedList(new ArrayList<HttpUriRequest>());
    static Object picLock = new Object();
    private final static long SCALE_FACTOR = 200;

    static {
        // Runs on first use of the class, so KApplication.getInstance must already return a
        // context; if it returns null the call throws and the class fails to initialize.
        SERVER_ADDR = getWebAddrFromConfig();
    }

    public NetUtils() {
    }

    public static void Initialize() {
    }

    private void reportNetPostDatasInfo(String url, String errorMsg, boolean redirect, int lastReturnCode, long startTime) {
    }

    public int redirect(String url, List<BasicNameValuePair> params, ResponseData rData) {
        return redirect(url, params, rData, null);
    }

    public int postDatas(String url, List<BasicNameValuePair> params, ResponseData rData) {
        return postDatas(url, params, rData, null);
    }

    public int redirect(String url, List<BasicNameValuePair> params, ResponseData rData, StringBuffer errMsg) {
        return redirect(url, params, rData, errMsg, false);
    }

    public int postDatas(String url, List<BasicNameValuePair> params, ResponseData rData, StringBuffer errMsg) {
        return postDatas(url, params, rData, errMsg, false);
    }

    /**
     * Repeats a form POST at a redirect target and returns its status code, or -1 when rData is
     * null, the client or response is null, or an unmapped exception occurs. A status such as
     * another 302 is returned as-is, so postDatas follows at most one hop.
     */
    public int redirect(String url, List<BasicNameValuePair> params, ResponseData rData, StringBuffer errMsg, boolean ssl) {
        int httpcode = -1;
        boolean streamHandedOut = false;
        if (null != rData) {
            // A malformed URL makes this constructor throw before the try block, so the exception
            // reaches the caller and nothing is registered.
            HttpPost httpPost = new HttpPost(url);
            synchronized (NetUtils.class) {
                mHttpUriRequest.add(httpPost);
            }
            HttpClient client = null;
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                // The flag chooses the client's lifetime, not the protocol: both clients register
                // http and https schemes, so the URL's scheme decides whether TLS is used.
                if (ssl) {
                    client = createHttpClient();
                } else {
                    client = getHttpClient();
                }

                if (null != client) {
                    if (ssl) {
                        HttpConnectionParams.setSoTimeout(client.getParams(), 60 * 1000);
                    }
                    HttpResponse response = client.execute(httpPost);
                    if (null != response) {
                        // A 2xx status fills rData according to its type; any other type value
                        // leaves rData untouched and the body unread.
                        if (isRequestSuccessful(response)) {
                            // 0: plain data, 1: content stream
                            if (rData.getReponseDataType() == 0) {
                                rData.setResponseDatas(ResponseDataParser.parseHttpResponse(response.getEntity(), null));
                            } else if (rData.getReponseDataType() == 1) {
                                // The caller now owns the open stream and must read or close it;
                                // streamHandedOut stops the finally block from shutting down the
                                // ssl client underneath it.
                                rData.setContent(response.getEntity().getContent());
                                streamHandedOut = true;
                            }
                        } else if (null != response.getEntity()) {
                            // Draining a failed response's body lets its connection be released
                            // for reuse by the client.
                            response.getEntity().consumeContent();
                        }
                        // Recorded after the body is handled, so an exception thrown while parsing
                        // leaves httpcode at -1.
                        httpcode = response.getStatusLine().getStatusCode();
                    } else {
                        return httpcode;
                    }
                } else {
                    return httpcode;
                }
            } catch (NoHttpResponseException e) {
                // Each mapped failure aborts the post and appends the exception message to errMsg
                // when both exist: -5 no response, -6 connect timeout, -7 read timeout, -8 socket
                // error, -4 unknown host.
                httpcode = -5;
                if (httpPost != null && !httpPost.isAborted()) {
                    httpPost.abort();
                }
                if (null != e && null != errMsg && null != e.getMessage()) {
                    errMsg.append(e.getMessage());
                }
            } catch (ConnectTimeoutException e) {
                // ConnectTimeoutException and SocketTimeoutException are subclasses of
                // InterruptedIOException, so they must stay above that catch or they would fall
                // into it; any other InterruptedIOException leaves httpcode at -1 without aborting
                // or writing errMsg.
                httpcode = -6;
                if (httpPost != null && !httpPost.isAborted()) {
                    httpPost.abort();
                }
                if (null != e && null != errMsg && null != e.getMessage()) {
                    errMsg.append(e.getMessage());
                }
            } catch (SocketTimeoutException e) {
                httpcode = -7;
                if (httpPost != null && !httpPost.isAborted()) {
                    httpPost.abort();
                }
                if (null != e && null != errMsg && null != e.getMessage()) {
                    errMsg.append(e.getMessage());
                }
            } catch (SocketException e) {
                httpcode = -8;
                if (httpPost != null && !httpPost.isAborted()) {
                    httpPost.abort();
                }
                if (null != e && null != errMsg && null != e.getMessage()) {
                    errMsg.append(e.getMessage());
                }
            } catch (UnknownHostException e) {
                httpcode = -4;
                if (httpPost != null && !httpPost.isAborted()) {
                    httpPost.abort();
                }

                if (null != e && null != errMsg && null != e.getMessage()) {
                    errMsg.append(e.getMessage());
                }

            } catch (InterruptedIOException ioe) {
            } catch (Exception e) {
                // Covers everything else, including an encoding failure in UrlEncodedFormEntity or
                // a parser error, which is logged and leaves httpcode at -1.
                if (null != e) {
                    Logger.error("exception", "NetUtils.redirect(String, List, ResponseData) " + e.getMessage());
                }
                if (httpPost != null && !httpPost.isAborted()) {
                    httpPost.abort();
                }
            } finally {
                // A per-call ssl client is shut down here unless its content stream was handed out,
                // while the shared plain client stays open for reuse.
                if (ssl && !streamHandedOut) {
                    httpClientShutdown(client);
                }
            }

            synchronized (NetUtils.class) {
                // Deregisters the post so a later cancelAllRequest no longer touches it.
                mHttpUriRequest.remove(httpPost);
            }
        }
        return httpcode;
    }

    /**
     * Sends the form POST and returns the final status code, following one 302 or 307 itself
     * because createHttpClient turns automatic redirects off. It returns -14 for a null rData or
     * client, -17 for a null response, and the same negative exception codes as redirect.
     * startTime, errorMsg and redirect are gathered for reportNetPostDatasInfo.
     */
    public int postDatas(String url, List<BasicNameValuePair> params, ResponseData rData, StringBuffer errMsg, boolean ssl) {
        int httpcode = -1;
        long startTime = System.currentTimeMillis();
        String errorMsg = null;
        boolean redirect = false;
        boolean streamHandedOut = false;

        if (null != rData) {
            HttpPost httpPost = new HttpPost(url);
            synchronized (NetUtils.class) {
                mHttpUriRequest.add(httpPost);
            }
            HttpClient client = null;
            try {

                httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                if (ssl) {
                    client = createHttpClient();
                } else {
                    client = getHttpClient();
                }
                if (null != client) {
                    if (ssl) {
                        HttpConnectionParams.setSoTimeout(client.getParams(), 60 * 1000);
                    }

                    HttpResponse response = client.execute(httpPost);
                    if (null != response) {
                        // Captured before the branches so a followed redirect can replace it.
                        // Example: a 302 whose Location answers 200 makes postDatas return 200,
                        // and rData is filled by the nested call.
                        httpcode = response.getStatusLine().getStatusCode();
                        if (isRequestSuccessful(response)) {
                            // 0: plain data, 1: content stream
                            if (rData.getReponseDataType() == 0) {
                                rData.setResponseDatas(ResponseDataParser.parseHttpResponse(response.getEntity(), null));
                            } else if (rData.getReponseDataType() == 1) {

                                rData.setContent(response.getEntity().getContent());
                                streamHandedOut = true;
                            }
                        } else if (isTemporaryRedirect(response)) {
                            // isTemporaryRedirect already required at least one Location header,
                            // so this array is non-empty and only the first value is used.
                            Header[] header = response.getHeaders("Location");
                            redirect = true;
                            if (null != response.getEntity()) {
                                // The first response's body is drained before the nested request
                                // so its connection is freed before another is taken from the same
                                // client.
                                response.getEntity().consumeContent();
                            }
                            if (null != header && header.length > 0) {
                                String redirectAddr = header[0].getValue();
                                // Spaces are escaped because HttpPost rejects a URI with raw
                                // spaces; for example /a b becomes /a%20b. The original params are
                                // encoded and sent again, and with ssl the nested call builds its
                                // own client.
                                httpcode = redirect(redirectAddr.replace(" ","%20"), params, rData, errMsg, ssl);
                            }

                        } else if (null != response.getEntity()) {
                            response.getEntity().consumeContent();
                        }
                    } else {
                        httpcode = -17;
                        reportNetPostDatasInfo(url, errorMsg, redirect, httpcode, startTime);
                        return httpcode;
                    }
                } else {
                    httpcode = -14;
                    reportNetPostDatasInfo(url, errorMsg, redirect, httpcode, startTime);
                    return httpcode;
                }

            } catch (NoHttpResponseException e) {
                httpcode = -5;
                if (httpPost != null && !httpPost.isAborted()) {
                    httpPost.abort();
                }
                if (null != e) {
                    errorMsg = e.getMessage();
                    if (null != errMsg && null != e.getMessage()) {
                        errMsg.append(e.getMessage());
                    }
                }

            } catch (ConnectTimeoutException e) {
                httpcode = -6;
                if (httpPost != null && !httpPost.isAborted()) {
                    httpPost.abort();
                }
                if (null != e) {
                    errorMsg = e.getMessage();
                    if (null != errMsg && null != e.getMessage()) {
                        errMsg.append(e.getMessage());
                    }
                }

            } catch (SocketTimeoutException e) {
                httpcode = -7;
                if (httpPost != null && !httpPost.isAborted()) {
                    httpPost.abort();
                }
                if (null != e) {
                    errorMsg = e.getMessage();
                    if (null != errMsg && null != e.getMessage()) {
                        errMsg.append(e.getMessage());
                    }
                }

            } catch (SocketException e) {
                httpcode = -8;
                if (httpPost != null && !httpPost.isAborted()) {
                    httpPost.abort();
                }
                if (null != e) {
                    errorMsg = e.getMessage();
                    if (null != errMsg && null != e.getMessage()) {
                        errMsg.append(e.getMessage());
                    }
                }

            } catch (UnknownHostException e) {
                httpcode = -4;
                if (httpPost != null && !httpPost.isAborted()) {
                    httpPost.abort();
                }
                if (null != e) {
                    errorMsg = e.getMessage();
                    if (null != errMsg && null != e.getMessage()) {
                        errMsg.append(e.getMessage());
                    }
                }

            } catch (InterruptedIOException ioe) {
                // Only the message is kept for reporting; the post is not aborted, and httpcode
                // stays -1, or the status if the interruption came after the status line was read.
                if (null != ioe) {
                    errorMsg = ioe.getMessage();
                }
            } catch (Exception e) {
                if (null != e) {
                    Logger.error("exception", "NetUtils.postDatas(String, List, ResponseData) " + e.getMessage());
                }
                if (httpPost != null && !httpPost.isAborted()) {
                    httpPost.abort();
                }
            } finally {
                if (ssl && !streamHandedOut) {
                    httpClientShutdown(client);
                }
            }

            synchronized (NetUtils.class) {
                mHttpUriRequest.remove(httpPost);
            }

            // Reached on every path except the early returns above, which report for themselves
            // before returning.
            reportNetPostDatasInfo(url, errorMsg, redirect, httpcode, startTime);
        } else {
            httpcode = -14;
            reportNetPostDatasInfo(url, null, false, httpcode, startTime);
        }

        return httpcode;
    }

    /**
     * Static synchronized takes the NetUtils.class lock that guards registration, so no post is
     * added or removed mid-iteration. Aborting makes the blocked execute call in the owning thread
     * fail into one of its catch branches. Only the shared client's expired connections are swept,
     * even when the aborted posts used per-call ssl clients, and the shared client is created here
     * if none exists yet.
     */
    public static synchronized void cancelAllRequest() {
        if (null != mHttpUriRequest && !mHttpUriRequest.isEmpty()) {
            for (HttpUriRequest request : mHttpUriRequest) {
                if (null != request && !request.isAborted()) {
                    request.abort();
                }
            }
            getHttpClient().getConnectionManager().closeExpiredConnections();
            mHttpUriRequest.clear();

        }

    }

    /**
     * Same abort-and-clear as cancelAllRequest for the picture request list, but guarded by
     * picLock instead of the class lock.
     */
    public void cancelPicRequest() {
        synchronized (picLock) {
            if (null != mHttpPicRequest && !mHttpPicRequest.isEmpty()) {
                for (HttpUriRequest request : mHttpPicRequest) {
                    if (null != request && !request.isAborted()) {
                        request.abort();
                    }
                }
                getHttpClient().getConnectionManager().closeExpiredConnections();
                mHttpPicRequest.clear();
            }
        }


    }

    /**
     * Only 307 and 302 count, and only with a Location header; a 301 or 303 falls through to the
     * plain non-success branch of postDatas and is returned as its status.
     */
    private boolean isTemporaryRedirect(HttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        if ((statusCode == HttpStatus.SC_TEMPORARY_REDIRECT || statusCode == HttpStatus.SC_MOVED_TEMPORARILY)
                && null != response.getHeaders("Location")
                && response.getHeaders("Location").length > 0) {
            return true;
        }
        return false;
    }

    /**
     * Integer division keeps the hundreds digit: 204/100 is 2 and succeeds, while 304/100 is 3 and
     * fails.
     */
    private boolean isRequestSuccessful(HttpResponse response) {
        if (response.getStatusLine().getStatusCode() / 100 == 2) {
            return true;
        }
        return false;
    }

    /**
     * Builds a client with a pooled connection manager, fixed timeouts, redirects disabled and
     * gzip decoding; it serves both as the shared client and as each ssl call's private client.
     */
    private static HttpClient createHttpClient() {
        final HttpParams params = new BasicHttpParams();
        // Timeout in milliseconds for obtaining a connection from the pool.
        ConnManagerParams.setTimeout(params, 10 * 1000);
        // At most 200 connections in total and 50 per route.
        ConnManagerParams.setMaxTotalConnections(params, 200);
        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(50);
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
        // Socket timeout (SO_TIMEOUT) in milliseconds while waiting for data.
        HttpConnectionParams.setSoTimeout(params, 60 * 1000);
        // Timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);
        // With stale checking off, a pooled connection already closed by the server is found only
        // when a request on it fails.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setTcpNoDelay(params, true);
        // Set the socket buffer size
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        // POSTs send Expect: 100-continue and wait for the server's go-ahead before sending the
        // body.
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        // Turning off automatic redirects is what lets postDatas see 302 and 307 responses and
        // re-post the form itself.
        HttpClientParams.setRedirecting(params, false);

        DefaultHttpClient newClient = null;
        try {
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            org.apache.http.conn.scheme.SocketFactory factory = SSLSocketFactory.getSocketFactory();

            schemeRegistry.register(new Scheme("https", factory, 443));
            // The params above are passed to the manager together with the registry of both
            // schemes.
            ClientConnectionManager ccm = new PooledConnManager(params, schemeRegistry);

            newClient = new DefaultHttpClient(ccm, params) {
                @Override
                protected ConnectionReuseStrategy createConnectionReuseStrategy() {
                    // Change keep alive strategy
                    return new DefaultConnectionReuseStrategy() {
                        @Override
                        public boolean keepAlive(HttpResponse response,
                                                 HttpContext context) {
                            // Don't keep alive on HTTP 403, 404, 500 or 503 responses
                            boolean keepAlive = super.keepAlive(response, context);
                            if (keepAlive) {
                                int status = response.getStatusLine().getStatusCode();
                                if (HttpStatus.SC_FORBIDDEN == status
                                        || HttpStatus.SC_NOT_FOUND == status
                                        || HttpStatus.SC_SERVICE_UNAVAILABLE == status
                                        || HttpStatus.SC_INTERNAL_SERVER_ERROR == status) {
                                    return false;
                                }
                            }

                            // Every status other than the four above keeps the base strategy's
                            // keep-alive decision.
                            return keepAlive;
                        }
                    };
                }
            };
        } catch (Exception e) {
            // The fallback client is built without the params above, so it uses library defaults
            // for timeouts and pooling; the interceptors below are still added to it.
            newClient = new DefaultHttpClient();
            Logger.debug("exception", "NetUtils.getHttpClient HttpClient create Error");
        }

        newClient.addRequestInterceptor(new HttpRequestInterceptor() {
            @Override
            public void process(HttpRequest req, HttpContext context) {
                // Every POST has its Content-Length header removed and a Transfer-Encoding header
                // with a null value added just before sending.
                if (req instanceof HttpPost) {
                    req.removeHeaders(HTTP.CONTENT_LEN);
                    req.addHeader(new BasicHeader(HTTP.TRANSFER_ENCODING, null));
                }
            }
        });
        // Wraps a gzip-encoded entity so ResponseDataParser and stream consumers read decompressed
        // bytes; no encoding, or any other encoding, leaves the entity unchanged.
        newClient.addResponseInterceptor(new HttpResponseInterceptor() {
            public void process(final HttpResponse response, final HttpContext context) {
                final HttpEntity entity = response.getEntity();
                if (entity == null) {
                    return;
                }
                final Header ceheader = entity.getContentEncoding();
                if (ceheader != null) {
                    HeaderElement[] codecs = ceheader.getElements();
                    for (HeaderElement codec : codecs) {
                        // Returning at the first gzip element ensures the entity is wrapped only
                        // once.
                        if (codec.getName().equalsIgnoreCase("gzip")) {
                            response.setEntity(new GzipDecompressingEntity(response.getEntity()));
                            return;
                        }
                    }
                }
            }
        });

        return newClient;
    }

    /**
     * Synchronized so concurrent first calls build only one shared client.
     */
    private static synchronized HttpClient getHttpClient() {
        if (mHttpClient == null) {
            mHttpClient = createHttpClient();
        }
        return mHttpClient;
    }

    /**
     * Shutting down the manager closes all of this client's connections, which would make any
     * handed-out stream unreadable; that is why callers skip this when streamHandedOut is set.
     */
    private void httpClientShutdown(HttpClient httpClient) {
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * 网络类型  0- 离线 1- WIFI 2-移动网络(3G/2G)
     *
     * @param ctx 上下文
     * @return 网络状态
     */
    @Deprecated
    public static int getNetState(Context ctx) {
        // Starts at 0 and changes only when the active network is available and Wi-Fi or mobile is
        // connected or connecting, with Wi-Fi chosen when both are.
        int netState = 0;
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if (null != manager) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (null != networkInfo && networkInfo.isAvailable()) {
                try {
                    // getNetworkInfo returns null for a network type the device lacks, such as a
                    // missing mobile radio. A missing mobile radio counts as disconnected, so Wi-Fi
                    // is still checked.
                    NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo.State mobileState = null != mobileInfo ? mobileInfo.getState() : NetworkInfo.State.DISCONNECTED;
                    NetworkInfo.State wifiState = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

                    if (wifiState == NetworkInfo.State.CONNECTED
                            || wifiState == NetworkInfo.State.CONNECTING) {
                        netState = 1;
                    } else if (mobileState == NetworkInfo.State.CONNECTED
                            || mobileState == NetworkInfo.State.CONNECTING) {
                        netState = 2;
                    }
                } catch (Throwable e) {
                    // Any error while reading the states is logged and leaves the result at 0.
                    if (null != e) {
                        Logger.debug("exception", "NetUtils.getNetState() Exception " + e.getMessage());
                    }
                }
            }
        }
        return netState;
    }

    private static String getWebAddrFromConfig() {
        // The system property album.rule.server replaces the default address, and a netaddr value
        // of 1 or 2 in the ini file overrides both.
        String webAddr = System.getProperty("album.rule.server", DEFAULT_SERVER_ADDR);

        Context context = KApplication.getInstance();
        // The ini file is read from the app-specific external files directory.
        String configPath = context.getExternalFilesDir(null) + "/init.xml";
        IniEditor editor = new IniEditor(configPath, context);
        int configType = editor.getInt("netaddr", NetUtils.CONFIG_ADDR_DEFAULT);
        if (configType == CONFIG_ADDR_TESTING) {
            webAddr = TESTING_SERVER_ADDR;
        } else if (configType == CONFIG_ADDR_IPTEST) {
            webAddr = IP_TESTING_SERVER_ADDR;
        }
        return webAddr;
    }
}
