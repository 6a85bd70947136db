/*
 * Sends URL-encoded form POSTs through Apache HttpClient and turns each outcome into an int: the
 * HTTP status code when a response arrives, or a negative code when none usable does. postDatas is
 * the main entry; on a 302 or 307 it makes one follow-up request through redirect with the same
 * form data. Both either use one lazily built shared pooled client or, when isolated, build a
 * private client and shut it down afterwards. Each request in flight sits in a class-wide list,
 * guarded by the NetUtils.class lock, so cancelAllRequest can abort it. The server base address is
 * chosen once at class load from a config file, and getNetState reports which kind of network is
 * active.
 */
package com.drarivik.ShouJiKongService.localmedia.image.albumclassify.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarivik.common.CommonHolder;
import com.drarivik.common.net.http.PooledConnManager;
import com.drarivik.common.utils.log.Logger;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class NetUtils {
    /**
     * The three CONFIG_ADDR values are the "netaddr" settings read in getWebAddrFromConfig. 1 and
     * 2 pick the testing entries; any other value, including the default 0, picks the first entry.
     */
    private static final int CONFIG_ADDR_DEFAULT = 0;

    private static final int CONFIG_ADDR_TESTING = 1;

    private static final int CONFIG_ADDR_IPTEST = 2;

    public static final String DEFAULT_SERVER_ADDR = "http://imgcfg.albumclassify.example/v1";

    public static final String TESTING_SERVER_ADDR = "https://backup-test.albumclassify.example:51000/v1";

    public static final String IP_TESTING_SERVER_ADDR = "http://203.0.113.117:80/v1";

    /**
     * Evaluated during static initialization, so the first use of NetUtils reads the config file
     * and needs CommonHolder's context to be set already. The address constants it uses are
     * compile-time constants, so they are available even though some are declared after this
     * field.
     */
    public static final String SERVER_ADDR = getWebAddrFromConfig();

    private static final int MAX_REDIRECT_COUNT = 2;
    private static final int DEFAULT_STREAMBUFFER_SIZE = 128 * 1024;

    /**
     * Shared client for non-isolated calls. getHttpClient assigns it only while it is still null.
     */
    private static HttpClient mHttpClient = null;

    /**
     * Requests currently being sent by redirect or postDatas. Adds and removes happen under the
     * NetUtils.class lock, the same lock the static synchronized cancelAllRequest holds, so
     * cancellation never iterates while an entry is added or removed.
     */
    private static List<HttpUriRequest> mHttpUriRequest = Collections.synchronizedList(new ArrayList<HttpUriRequest>());
    /**
     * Aborted and cleared by cancelPicRequest, which holds picLock rather than the class lock.
     */
    private static List<HttpUriRequest> mHttpPicRequest = Collections.synchronizedList(new ArrayList<HttpUriRequest>());

    // 图片请求锁
    static Object picLock = new Object();

    private static final long SCALE_FACTOR = 200;

    /**
     * 初始化. (现为空实现)
     */
    public static void Initialize() {
    }

    private void reportNetPostDatasInfo(String url, String errorMessage, boolean isRedirect, int returnCode,
            long startTime) {
    }

    /**
     * These shorter overloads pass a null error buffer and isolated=false, so the call uses the
     * shared client and discards exception messages.
     */
    public int redirect(String url, List<BasicNameValuePair> nameValuePairs, ResponseData responseData) {
        return redirect(url, nameValuePairs, responseData, null);
    }

    public int postDatas(String url, List<BasicNameValuePair> nameValuePairs, ResponseData responseData) {
        return postDatas(url, nameValuePairs, responseData, null);
    }

    public int redirect(String url, List<BasicNameValuePair> nameValuePairs, ResponseData responseData,
            StringBuffer errorMessage) {
        return redirect(url, nameValuePairs, responseData, errorMessage, false);
    }

    public int postDatas(String url, List<BasicNameValuePair> nameValuePairs, ResponseData responseData,
            StringBuffer errorMessage) {
        return postDatas(url, nameValuePairs, responseData, errorMessage, false);
    }

    /**
     * Sends one POST and never follows a further redirect. Returns the status code, or a negative
     * code: -4 unknown host, -5 no HTTP response, -6 connect timeout, -7 socket timeout, -8 other
     * socket error. It returns -1 for null responseData, no client, no response, an interrupted
     * read or any other exception. Exception messages are appended to errorMessage when given; the
     * buffer is never cleared.
     */
    public int redirect(String url, List<BasicNameValuePair> nameValuePairs, ResponseData responseData,
            StringBuffer errorMessage, boolean isolated) {
        int returnCode = -1;
        // Becomes true once the caller holds the response stream; it keeps an isolated client open
        // so that stream stays readable.
        boolean streamHandedOut = false;

        if (responseData == null) {
            return returnCode;
        }

        HttpPost httpRequest = new HttpPost(url);
        // Registered before sending so cancelAllRequest can abort it while it is still running.
        synchronized (NetUtils.class) {
            mHttpUriRequest.add(httpRequest);
        }

        HttpClient umgHttpClient = null;
        HttpResponse httpResponse = null;
        try {
            // The pairs are form-encoded in UTF-8. postDatas passes the same list again when it
            // makes its redirect hop.
            httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            if (isolated) {
                umgHttpClient = createHttpClient();
            } else {
                umgHttpClient = NetUtils.getHttpClient();
            }
            if (umgHttpClient == null) {
                return returnCode;
            }

            // 发送请求
            if (isolated) {
                // 设置独立HttpClient的SO_TIMEOUT
                HttpConnectionParams.setSoTimeout(umgHttpClient.getParams(), 60000);
            }
            httpResponse = umgHttpClient.execute(httpRequest);
            if (httpResponse == null) {
                return returnCode;
            }
            // Type 0 parses the body into responseData. Type 1 hands over the raw content stream,
            // which the caller must read and close. Any other type leaves the body unread. On a
            // non-2xx reply the body is consumed so the connection can go back to the pool.
            if (isRequestSuccessful(httpResponse)) {
                // 请求成功,读取返回数据 (0: 解析为数据, 1: 取内容流)
                if (responseData.getReponseDataType() == 0) {
                    responseData.setResponseDatas(ResponseDataParser.parseHttpResponse(httpResponse.getEntity(), null));
                } else if (responseData.getReponseDataType() == 1) {
                    InputStream is = httpResponse.getEntity().getContent();
                    responseData.setContent(is);
                    streamHandedOut = true;
                }
            } else if (httpResponse.getEntity() != null) {
                httpResponse.getEntity().consumeContent();
            }
            // The status is read only after the body is handled, so an exception while parsing a
            // 200 reply still yields -1.
            returnCode = httpResponse.getStatusLine().getStatusCode();
        } catch (NoHttpResponseException e) {
            returnCode = -5;

            if (httpRequest != null && !httpRequest.isAborted()) {
                httpRequest.abort();
            }
            if (errorMessage != null && e.getMessage() != null) {
                errorMessage.append(e.getMessage());
            }
        } catch (ConnectTimeoutException e) {
            returnCode = -6;

            if (httpRequest != null && !httpRequest.isAborted()) {
                httpRequest.abort();
            }
            if (errorMessage != null && e.getMessage() != null) {
                errorMessage.append(e.getMessage());
            }
        } catch (SocketTimeoutException e) {
            returnCode = -7;

            if (httpRequest != null && !httpRequest.isAborted()) {
                httpRequest.abort();
            }
            if (errorMessage != null && e.getMessage() != null) {
                errorMessage.append(e.getMessage());
            }
        } catch (SocketException e) {
            returnCode = -8;

            if (httpRequest != null && !httpRequest.isAborted()) {
                httpRequest.abort();
            }
            if (errorMessage != null && e.getMessage() != null) {
                errorMessage.append(e.getMessage());
            }
        } catch (UnknownHostException e) {
            returnCode = -4;

            if (httpRequest != null && !httpRequest.isAborted()) {
                httpRequest.abort();
            }
            if (errorMessage != null && e.getMessage() != null) {
                errorMessage.append(e.getMessage());
            }
        } catch (InterruptedIOException e) {
        } catch (Exception e) {
            // Any other failure is logged and the request aborted. Nothing is added to
            // errorMessage, and returnCode stays -1.
            Logger.error("exception", "NetUtils.redirect(String, List, ResponseData) " + e.getMessage());

            if (httpRequest != null && !httpRequest.isAborted()) {
                httpRequest.abort();
            }
        } finally {
            // An isolated client owns its own pool, so it is shut down here unless the caller now
            // holds its content stream, which would close with it. The early returns inside the
            // try also pass through this block.
            if (isolated && umgHttpClient != null && !streamHandedOut) {
                httpClientShutdown(umgHttpClient);
            }
        }
        // Removed under the same lock used when the request was added.
        synchronized (NetUtils.class) {
            mHttpUriRequest.remove(httpRequest);
        }

        return returnCode;
    }

    /**
     * Same POST as redirect, but returns -14 when responseData is null or no client is available,
     * and -17 when execute gives no response. A 302 or 307 with a Location header triggers exactly
     * one follow-up through redirect, and that call's result becomes the return value. Since
     * redirect never follows another hop, at most two requests go out per call.
     */
    public int postDatas(String url, List<BasicNameValuePair> nameValuePairs, ResponseData responseData,
            StringBuffer errorMessage, boolean isolated) {
        String temMessage = null;
        boolean isRedirect = false;
        boolean streamHandedOut = false;

        // 回报HTTP请求结果
        int returnCode = -1;
        // startTime, temMessage and isRedirect exist only to be passed to reportNetPostDatasInfo
        // when the method exits.
        long startTime = System.currentTimeMillis();
        if (responseData == null) {
            return -14;
        }

        HttpPost httpRequest = new HttpPost(url);
        synchronized (NetUtils.class) {
            mHttpUriRequest.add(httpRequest);
        }

        HttpClient umgHttpClient = null;
        HttpResponse httpResponse = null;
        try {
            httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            if (isolated) {
                umgHttpClient = createHttpClient();
            } else {
                umgHttpClient = NetUtils.getHttpClient();
            }
            if (umgHttpClient == null) {
                returnCode = -14;
                reportNetPostDatasInfo(url, null, false, returnCode, startTime);
                return returnCode;
            }

            // 发送请求
            if (isolated) {
                // 设置独立HttpClient的SO_TIMEOUT
                HttpConnectionParams.setSoTimeout(umgHttpClient.getParams(), 60000);
            }
            httpResponse = umgHttpClient.execute(httpRequest);
            if (httpResponse == null) {
                returnCode = -17;
                reportNetPostDatasInfo(url, null, false, returnCode, startTime);
                return returnCode;
            }
            // The status is captured before the body is read, so an exception while parsing a 200
            // reply still returns 200. A redirect hop later overwrites it with the hop's result.
            returnCode = httpResponse.getStatusLine().getStatusCode();
            // 重定向处理
            if (isRequestSuccessful(httpResponse)) {
                // 请求成功,读取返回数据 (0: 解析为数据, 1: 取内容流)
                if (responseData.getReponseDataType() == 0) {
                    responseData.setResponseDatas(ResponseDataParser.parseHttpResponse(httpResponse.getEntity(),
                            null));
                } else if (responseData.getReponseDataType() == 1) {
                    InputStream is = httpResponse.getEntity().getContent();
                    responseData.setContent(is);
                    streamHandedOut = true;
                }
            } else if (isTemporaryRedirect(httpResponse)) {
                Header[] newLocation = httpResponse.getHeaders("Location");
                isRedirect = true;
                if (httpResponse.getEntity() != null) {
                    httpResponse.getEntity().consumeContent();
                }
                if (newLocation != null && newLocation.length > 0) {
                    returnCode = redirect(newLocation[0].getValue().replace(" ", "%20"), nameValuePairs,
                            responseData, errorMessage, isolated);
                }
            } else if (httpResponse.getEntity() != null) {
                httpResponse.getEntity().consumeContent();
            }
        } catch (NoHttpResponseException e) {
            // Same negative codes and abort handling as in redirect; temMessage also keeps the
            // message for reporting.
            returnCode = -5;

            if (httpRequest != null && !httpRequest.isAborted()) {
                httpRequest.abort();
            }
            temMessage = e.getMessage();
            if (errorMessage != null && e.getMessage() != null) {
                errorMessage.append(e.getMessage());
            }

        } catch (ConnectTimeoutException e) {
            returnCode = -6;

            if (httpRequest != null && !httpRequest.isAborted()) {
                httpRequest.abort();
            }
            temMessage = e.getMessage();
            if (errorMessage != null && e.getMessage() != null) {
                errorMessage.append(e.getMessage());
            }
        } catch (SocketTimeoutException e) {
            returnCode = -7;

            if (httpRequest != null && !httpRequest.isAborted()) {
                httpRequest.abort();
            }
            temMessage = e.getMessage();
            if (errorMessage != null && e.getMessage() != null) {
                errorMessage.append(e.getMessage());
            }
        } catch (SocketException e) {
            returnCode = -8;

            if (httpRequest != null && !httpRequest.isAborted()) {
                httpRequest.abort();
            }
            temMessage = e.getMessage();
            if (errorMessage != null && e.getMessage() != null) {
                errorMessage.append(e.getMessage());
            }
        } catch (UnknownHostException e) {
            returnCode = -4;

            if (httpRequest != null && !httpRequest.isAborted()) {
                httpRequest.abort();
            }
            temMessage = e.getMessage();
            if (errorMessage != null && e.getMessage() != null) {
                errorMessage.append(e.getMessage());
            }
        } catch (InterruptedIOException e) {
            // An interrupt is not aborted. It leaves returnCode at -1 if it happens before a
            // status line, otherwise at the status already read.
            temMessage = e.getMessage();
        } catch (Exception e) {
            Logger.error("exception", "NetUtils.postDatas(String, List, ResponseData) " + e.getMessage());

            if (httpRequest != null && !httpRequest.isAborted()) {
                httpRequest.abort();
            }
        } finally {
            // After a redirect hop streamHandedOut is still false here, so this call's own
            // isolated client is closed even when the hop handed out a stream from its separate
            // client.
            if (isolated && umgHttpClient != null && !streamHandedOut) {
                httpClientShutdown(umgHttpClient);
            }
        }
        synchronized (NetUtils.class) {
            mHttpUriRequest.remove(httpRequest);
        }
        reportNetPostDatasInfo(url, temMessage, isRedirect, returnCode, startTime);

        return returnCode;
    }

    /**
     * 取消所有的HTTP请求
     */
    public synchronized static void cancelAllRequest() {
        // Runs under the NetUtils.class lock, so no request is added or removed during the loop.
        if (null != mHttpUriRequest && !mHttpUriRequest.isEmpty()) {
            for (HttpUriRequest httpUriRequest : mHttpUriRequest) {
                if (null != httpUriRequest && !httpUriRequest.isAborted()) {
                    httpUriRequest.abort();
                }
            }
            // getHttpClient builds the shared client if none exists yet. Only connections already
            // past their expiry are closed; the rest stay pooled. After the list is cleared, the
            // senders' later remove calls find nothing to remove.
            getHttpClient().getConnectionManager().closeExpiredConnections();
            mHttpUriRequest.clear();
        }
    }

    /**
     * Does for mHttpPicRequest what cancelAllRequest does for the main list, but under picLock and
     * as an instance method.
     */
    public void cancelPicRequest() {
        synchronized (picLock) {
            if (null != mHttpPicRequest && !mHttpPicRequest.isEmpty()) {
                for (HttpUriRequest httpUriRequest : mHttpPicRequest) {
                    if (null != httpUriRequest && !httpUriRequest.isAborted()) {
                        httpUriRequest.abort();
                    }
                }
                getHttpClient().getConnectionManager().closeExpiredConnections();
                mHttpPicRequest.clear();
            }
        }
    }

    /* 如果服务器返回的是临时重定向,这地方会返回true */
    private boolean isTemporaryRedirect(HttpResponse response) {
        // True only for a 307 or 302 that carries at least one Location header. A 301 or 303
        // counts as neither success nor redirect, so postDatas just consumes its body.
        int stateCode = response.getStatusLine().getStatusCode();
        if (stateCode == HttpStatus.SC_TEMPORARY_REDIRECT || stateCode == HttpStatus.SC_MOVED_TEMPORARILY) {
            if (response.getHeaders("Location") != null && response.getHeaders("Location").length > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private boolean isRequestSuccessful(HttpResponse response) {
        // Integer division keeps the hundreds digit: 204 / 100 = 2 counts as success, while 199 /
        // 100 = 1 and 302 / 100 = 3 do not.
        int stateCode = response.getStatusLine().getStatusCode();
        if (stateCode / 100 == 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a pooled client allowing 200 connections in total and 50 per route. It waits 10 s for
     * a free pool slot, 5 s to connect and 60 s between reads. Automatic redirects are off so
     * postDatas sees 302 and 307 itself and makes its single hop.
     */
    private static HttpClient createHttpClient() {
        BasicHttpParams postHttpParams = new BasicHttpParams();
        // 设置从线程池获取连接的等待时间
        ConnManagerParams.setTimeout(postHttpParams, 10 * 1000);
        // 设置连接池最大连接数
        ConnManagerParams.setMaxTotalConnections(postHttpParams, 200);
        // 设置每个路由的最大连接数
        ConnManagerParams.setMaxConnectionsPerRoute(postHttpParams, new ConnPerRouteBean(50));

        // 设置连接超时和 Socket 超时 读取数据时的超时设置
        HttpConnectionParams.setSoTimeout(postHttpParams, 60 * 1000);
        HttpConnectionParams.setConnectionTimeout(postHttpParams, 5 * 1000);
        // With stale checking off, no check runs before reusing a pooled connection; a connection
        // the server has closed shows up as a failed request instead.
        HttpConnectionParams.setStaleCheckingEnabled(postHttpParams, false);
        HttpConnectionParams.setTcpNoDelay(postHttpParams, true);
        HttpConnectionParams.setSocketBufferSize(postHttpParams, 1024 * 8);
        // 设置使用expect-continue handshake
        HttpProtocolParams.setUseExpectContinue(postHttpParams, true);
        // 设置使用 HTTP/1.1
        HttpProtocolParams.setVersion(postHttpParams, HttpVersion.HTTP_1_1);
        // 设置编码方式
        HttpProtocolParams.setContentCharset(postHttpParams, HTTP.UTF_8);
        // 设置禁用httpclient自己的重定向
        HttpClientParams.setRedirecting(postHttpParams, false);

        DefaultHttpClient httpClient = null;
        try {
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();

            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

            PooledConnManager ccm = new PooledConnManager(postHttpParams, schemeRegistry);

            // PooledHttpClient is assigned to a DefaultHttpClient variable, so it is a subclass of
            // it. If any step throws, a plain DefaultHttpClient with its own defaults is used and
            // none of the params above apply.
            httpClient = new PooledHttpClient(ccm, postHttpParams);
        } catch (Exception e) {
            httpClient = new DefaultHttpClient();
            Logger.debug("exception", "NetUtils.getHttpClient HttpClient create Error");
        }

        // 添加自定义的请求拦截器
        httpClient.addRequestInterceptor(new ChunkedPostInterceptor());
        // 添加自定义的应答拦截器
        httpClient.addResponseInterceptor(new GzipResponseInterceptor());

        // Both interceptors are added whether or not the pooled setup succeeded.
        return httpClient;
    }

    /**
     * Synchronized on NetUtils.class, so two threads calling it first cannot build two shared
     * clients.
     */
    private static synchronized HttpClient getHttpClient() {
        if (null == mHttpClient) {
            mHttpClient = createHttpClient();
        }
        return mHttpClient;
    }

    /**
     * Shutting down the connection manager closes all of its connections, including one still
     * backing an open content stream. That is why callers skip this once a stream is handed out.
     */
    private void httpClientShutdown(HttpClient httpClient) {
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Returns 0 when there is no available active network, 1 when Wi-Fi is connected or
     * connecting, and 2 when only mobile is. Wi-Fi wins when both are up.
     */
    @Deprecated
    public static int getNetState(Context context) {
        int netState = 0;
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (null != connManager) {
            NetworkInfo net = connManager.getActiveNetworkInfo();
            if (null != net && net.isAvailable()) {
                NetworkInfo.State mobile = NetworkInfo.State.DISCONNECTED;
                NetworkInfo.State wifi = NetworkInfo.State.DISCONNECTED;
                try {
                    NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (mobileInfo != null) {
                        mobile = mobileInfo.getState();
                    }
                    wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

                    if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                        netState = 1;
                    } else if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                        netState = 2;
                    }
                } catch (Throwable e) {
                    // Any Throwable from the lookups is logged, and netState keeps whatever value
                    // it already had.
                    Logger.debug("exception", "NetUtils.getNetState() Exception " + e.getMessage());
                }
            }
        }

        return netState;
    }

    /**
     * Entry 0 can be overridden by the system property album.rule.server. The integer key
     * "netaddr" (default 0) is read from init.xml in the app's external files directory. For
     * example, netaddr=2 returns the IP testing entry, while netaddr=5 or a missing key returns
     * entry 0.
     */
    private static String getWebAddrFromConfig() {
        String[] serverAddrs = {
                System.getProperty("album.rule.server", DEFAULT_SERVER_ADDR),
                TESTING_SERVER_ADDR,
                IP_TESTING_SERVER_ADDR
        };

        // Runs from the SERVER_ADDR initializer, so CommonHolder must already hold a context when
        // NetUtils is first loaded.
        Context context = CommonHolder.getInstance().getContext();
        String configPath = context.getExternalFilesDir(null) + "/init.xml";
        int configAddrType = (new IniEditor(configPath, context)).getInt("netaddr", 0);

         if (CONFIG_ADDR_TESTING == configAddrType) {
             return serverAddrs[1];
        } else if (CONFIG_ADDR_IPTEST == configAddrType) {
             return serverAddrs[2];
         } else {
             return serverAddrs[0];
         }
    }
}
