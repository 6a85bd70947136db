/*
 * Sends one HTTP GET or POST through Apache HttpClient and turns the outcome into a Response that
 * carries a ResponseCode and either text or bytes. sendRequest drives the work: it builds fresh
 * params and a single-connection manager for each call, picks a proxy through updateProxy and
 * applyProxy from the network state and APN data, adds headers and conditional cache headers,
 * executes, then maps the status and either reads the body or serves the cached copy on 304.
 * Bodies are streamed through copyStream, which reports progress to the HttpTask, are gunzipped
 * when the entity says gzip, and are stored with their ETag through saveToCache. Each call shuts
 * down its own connection manager, so connections are never reused across calls. The only state
 * shared between calls is the lock on the APN query and the JVM-wide proxy system properties.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.CacheStorage;
import com.drarivik.ShouJiKong.AndroidDaemon.db.DbModelStore;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.CacheEntry;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.IDBModel;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.compress.CompressMgr;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HTTP 连接器（Apache HttpClient）
 * 
 */
@SuppressWarnings("deprecation")
public class ApacheHttpConnector
{
    /**
     * Content URI of the preferred APN row; queryPreferredApn reads its columns to find a proxy
     * host, port, user and password, but only on SDK levels below 17.
     */
    private static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * 创建http连接配置信息
     * 
     * @param param
     *            连接配置对象
     * @param task
     *            任务对象包含超时配置信息
     */
    private static void configureParams(HttpParams param, HttpTask task)
    {
        // Caps the pool at one connection and waits at most 30 s for it, which matches the
        // SingleClientConnManager built for each request; connect and read timeouts come from the
        // task, and HttpClient treats a zero from the task as no timeout.
        ConnManagerParams.setMaxTotalConnections(param, 1);
        ConnManagerParams.setTimeout(param, 30000L);
        HttpProtocolParams.setVersion(param, HttpVersion.HTTP_1_1);
        // With Expect: 100-continue off, POST bodies are sent right after the headers instead of
        // waiting for an interim reply from the server.
        HttpProtocolParams.setUseExpectContinue(param, false); // 禁用Expect: 100-continue
        // Stale checking makes the client test a pooled connection before use, at a small cost per
        // request.
        HttpConnectionParams.setStaleCheckingEnabled(param, true);
        HttpConnectionParams.setConnectionTimeout(param, task.getConnectTimeout());// 连接超时
        HttpConnectionParams.setSoTimeout(param, task.getSoTimeout()); // 响应超时
        HttpConnectionParams.setSocketBufferSize(param, 4096);
    }

    /**
     * Copies every column of the first preferred-APN row into a ContentValues as strings. A null
     * cursor, no rows or any exception returns whatever was copied so far, possibly an empty map,
     * but never null. synchronized serialises this content-resolver query across threads.
     */
    private static synchronized ContentValues queryPreferredApn()
    {
        Cursor cr = null;
        ContentValues cv = new ContentValues();
        try
        {
            cr = DaemonApplication.mContext.getContentResolver().query(preferApnUri, null, null, null,
                    null);
            if (cr != null)
            {
                int ci = cr.getColumnCount();
                if (cr.moveToFirst())
                {
                    for (int i = 0; i < ci; i++)
                    {
                        cv.put(cr.getColumnName(i), cr.getString(i));
                    }
                }
            }
        } catch (Exception e)
        {
            // 查询失败时返回已取得的内容
        } finally
        {
            // Closes the cursor on every path, including after a failed query.
            if (cr != null && !cr.isClosed())
            {
                cr.close();
            }
        }

        return cv;
    }

    /*
     * 更新proxy
     */
    private static void applyProxy(boolean isProxyMode, HttpClient httpClient)
    {

        // With proxy mode on, SDK levels below 17 read the preferred APN row, while later levels
        // only check the APN name of the active network. Each branch that finds no proxy removes
        // the client's DEFAULT_PROXY and clears the JVM http proxy properties, so an earlier
        // setting cannot carry over into this request.
        if (isProxyMode)
        {
            // -------------设置proxy---------------
            if (SystemInfo.getSdkVersion() < 17)
            {
                String proxyHost = null;
                ContentValues cvPreferedApn = queryPreferredApn();
                // queryPreferredApn never returns null, so in practice only the proxy column is
                // being checked here.
                if (cvPreferedApn != null && cvPreferedApn.get("proxy") != null)
                {
                    proxyHost = (String) cvPreferedApn.get("proxy");
                }
                // A blank or whitespace-only proxy column counts as no proxy.
                if (proxyHost != null && !"".equals(proxyHost.trim()))
                {
                    String user = cvPreferedApn.get("user") == null ? ""
                            : (String) cvPreferedApn.get("user");
                    String password = cvPreferedApn.get("password") == null ? ""
                            : (String) cvPreferedApn.get("password");
                    // getAsInteger parses the string column and returns null when the port is
                    // missing or not numeric; the port then falls back to 80, so a row with a
                    // proxy host and an empty port gives host:80.
                    Integer proxyPort = cvPreferedApn.getAsInteger("port");
                    if (proxyPort == null)
                    {
                        proxyPort = 80;
                    }
                    ((AbstractHttpClient) httpClient).getCredentialsProvider().setCredentials(
                            new AuthScope(proxyHost, proxyPort),
                            new UsernamePasswordCredentials(user, password));
                    // Credentials are registered for exactly this host and port, and then all
                    // requests are routed through it; the cast above holds because sendRequest
                    // always passes a DefaultHttpClient.
                    HttpHost proxy = new HttpHost(proxyHost, proxyPort);
                    httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                }
                else
                {
                    // The APN row has no usable proxy, so any stored credentials are dropped along
                    // with the route and the system properties.
                    clearSystemProxy();
                    ((AbstractHttpClient) httpClient).getCredentialsProvider().clear();
                    httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                }
            }
            else
            {
                // On SDK 17 and above the APN row is not read; the decision rests only on the
                // extra info of the active network.
                ConnectivityManager connectivity = (ConnectivityManager) DaemonApplication.mContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (null != info)
                {
                    String apnname = info.getExtraInfo();
                    if (null != apnname)
                    {
                        // The three names matched here, ignoring case, share one fixed proxy on
                        // port 80, and the name checked next uses another. Any other name, a null
                        // name or no active network falls through to clearing the proxy. This
                        // branch leaves credentials untouched.
                        if (apnname.equalsIgnoreCase("cmwap")
                                || apnname.equalsIgnoreCase("3gwap")
                                || apnname.equalsIgnoreCase("uniwap"))
                        {
                            HttpHost proxy = new HttpHost("10.0.0.172", 80);
                            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                                    proxy);
                        }

                        else if (apnname.equalsIgnoreCase("ctwap"))
                        {
                            HttpHost proxy = new HttpHost("10.0.0.200", 80);
                            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                                    proxy);
                        }
                        else
                        {
                            clearSystemProxy();
                            httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                        }
                    }
                    else
                    {
                        clearSystemProxy();
                        httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                    }
                }
                else
                {
                    clearSystemProxy();
                    httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                }
            }
            // ----------------------------------
        }
        else
        {
            // Proxy mode off: removes the proxy route, the stored credentials and the JVM proxy
            // properties.
            clearSystemProxy();
            ((AbstractHttpClient) httpClient).getCredentialsProvider().clear();
            httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
    }

    /*
     * 设置HTTP头
     */
    private static void applyHeaders(final RequestParams remoteParams,
            final HttpRequestBase httpRequestBase)
    {
        // Base headers depend on the pair of response type and method. Type 0 with GET asks for
        // gzip and sends text/xml. Type 0 with POST sends form encoding. Type 1 with GET sends
        // JSON and asks for gzip only when AppConfig.isNeedGZip. Type 1 with POST asks for gzip
        // and sends octet-stream. Type 2 with any method sends only the octet-stream type. Any
        // other combination gets no base headers.
        if (remoteParams.getResponseType() == 0
                && remoteParams.getMethod() == 0)
        {
            httpRequestBase.addHeader("Accept-Encoding", "gzip");
            httpRequestBase.addHeader("Content-Type", "text/xml;");
        }
        else if (remoteParams.getResponseType() == 0
                && remoteParams.getMethod() == 1)
        {
            httpRequestBase.addHeader("Content-Type", "application/x-www-form-urlencoded");
        }
        else if (remoteParams.getResponseType() == 1
                && remoteParams.getMethod() == 0)
        {
            if (AppConfig.isNeedGZip())
            {
                httpRequestBase.addHeader("Accept-Encoding", "gzip");
            }
            httpRequestBase.addHeader("Content-Type", "application/json;");
        }
        else if (remoteParams.getResponseType() == 1
                && remoteParams.getMethod() == 1)
        {
            httpRequestBase.addHeader("Accept-Encoding", "gzip");
            httpRequestBase.addHeader("Content-Type", "application/octet-stream");
        }
        else if (remoteParams.getResponseType() == 2)
        {
            httpRequestBase.addHeader("Content-Type", "application/octet-stream");
        }
        // -------------设置附加的自定义Header头------------------
        if (remoteParams.getHeaders() != null)
        {
            // Caller headers are added after the defaults; addHeader appends, so a name already
            // set above is sent twice rather than replaced.
            for (NameValuePair nv : remoteParams.getHeaders())
            {
                httpRequestBase.addHeader(nv.getName(), nv.getValue());
            }
        }
        // ----------------------------------
    }

    /**
     * Acts only when params.isCompressed is set. It reads the cache file for the URL, and if that
     * file has a non-empty ETag and data, it sets If-None-Match and If-Modified-Since so the
     * server can answer 304, and returns the entry for sendRequest to serve. Otherwise, or after a
     * read error, it returns null and the request goes out unconditional.
     */
    private static CacheEntry loadCachedEntry(RequestParams params, HttpRequestBase httpRequestBase)
    {
        if (params.isCompressed())
        {
            CacheEntry entry = new CacheEntry();
            entry.setUrl(params.getUrl());
            try
            {
                // readModel fills the entry from the file found by the URL set just above.
                DbModelStore.getInstance().readModel(entry, IDBModel.InputType.Input_From_File);
                if (entry.getEtag() != null && entry.getEtag().length() > 0 && entry.getData() != null)
                {
                    // setHeader replaces any header already present with the same name.
                    httpRequestBase.setHeader("If-None-Match", entry.getEtag());
                    httpRequestBase.setHeader("If-Modified-Since", entry.getLastModified());
                    return entry;
                }
            } catch (IOException e1)
            {
                Logger.exception("HttpConnectorForApache", e1);
            }
        }

        return null;
    }

    private static void saveToCache(RequestParams params, byte[] bytes, HttpResponse response,
            boolean isAlreadyCompressed)
    {
        // A cache entry is written only when bytes, params and response are all present,
        // params.isCompressed is set and the response carries a non-empty ETag. The first non-null
        // ETag and Last-Modified headers are used, and Last-Modified defaults to an empty string.
        // isAlreadyCompressed records whether the stored bytes are the gzip body as received.
        // Write errors are logged, not thrown.
        if (bytes != null && params != null && response != null && params.isCompressed())
        {
            Header[] headers = response.getHeaders("ETag");
            if (headers != null && headers.length > 0)
            {
                String etag = "";
                for (Header header : headers)
                {
                    if (header != null)
                    {
                        etag = header.getValue();
                        break;
                    }
                }

                if (etag.length() > 0)
                {
                    String lastModified = "";
                    headers = response.getHeaders("Last-Modified");
                    if (headers != null && headers.length > 0)
                    {
                        for (Header header : headers)
                        {
                            if (header != null)
                            {
                                lastModified = header.getValue();
                                break;
                            }
                        }
                    }
                    CacheEntry entry = new CacheEntry();
                    entry.setInputType(IDBModel.InputType.Input_From_File);
                    entry.setUrl(params.getUrl());
                    entry.setData(bytes);
                    entry.setEtag(etag);
                    entry.setLastModified(lastModified);
                    entry.setCompressed(isAlreadyCompressed);

                    try
                    {
                        DbModelStore.getInstance().writeModel(entry);
                    } catch (IOException e)
                    {
                        Logger.exception("HttpConnectorForApache", e);
                    }
                }
            }
        }
    }

    /**
     * Compresses the UTF-8 bytes of the string with CompressMgr and posts the result as is. If
     * compression returns null, it falls back to a form body with one field named params that
     * holds the URL-encoded string, and it replaces Content-Type; for example, the string a=b is
     * sent as params=a%3Db.
     */
    private static void setEncodedPostBody(final String dataString, final HttpPost httpRequest,
            final RequestParams remoteParams, final HttpTask task) throws IOException
    {
        byte[] data = null;
        byte[] compressTemp = null;
        // 原始的数据
        byte[] bytesDataOld = dataString.getBytes("utf-8");
        compressTemp = CompressMgr.compress(bytesDataOld, 0, bytesDataOld.length);

        if (compressTemp != null)
        {
            data = compressTemp;
            httpRequest.setEntity(new RequestEntity(data, remoteParams, task));
        }
        else
        {
            httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("params", dataString));
            String strParam = URLEncodedUtils.format(params, "utf-8");
            data = strParam.getBytes("utf-8");
            httpRequest.setEntity(new RequestEntity(data, remoteParams, task));
        }
    }

    /**
     * Posts the string's bytes without compression; String.getBytes() uses the platform default
     * charset, which on Android is UTF-8.
     */
    private static void setRawPostBody(final String strData, final HttpPost httpRequest,
            final RequestParams remoteParams, final HttpTask task)
    {
        byte[] tmpData;
        // 发送数据
        tmpData = strData.getBytes();
        httpRequest.setEntity(new RequestEntity(tmpData, remoteParams, task));
    }

    /**
     * 清空系统代理
     */
    private static void clearSystemProxy()
    {
        // These are JVM-wide system properties, so removing them affects every connection in the
        // process that reads them, not only this client.
        Properties props = System.getProperties();
        props.remove("proxySet");
        props.remove("http.proxyHost");
        props.remove("http.proxyPort");
    }

    /**
     * 更新备用代理服务器
     * 
     */
    public static void updateProxy(final HttpClient httpClient)
    {
        {
            // A network state of 3 from ConnectionChangedReceiver turns proxy handling off; every
            // other value enters proxy mode, and in that mode applyProxy still clears the proxy
            // when it finds none.
            int netstate = ConnectionChangedReceiver.getNetworkState(DaemonApplication.mContext);
            if (3 == netstate)
            {
                applyProxy(false, httpClient);
            }
            else
            {
                applyProxy(true, httpClient);
            }
        }
    }

    /**
     * 发起请求
     * 
     * @param params
     * @param task
     * @return
     */
    public static Response sendRequest(final RequestParams params, final HttpTask task)
    {

        HttpRequestBase httpRequestBase = null;
        HttpPost httpPost = null;
        HttpGet httpGet = null;
        // A Response is always returned, never null; its code is set by whichever path ends the
        // request.
        Response httpResponse = new Response();
        // Null params or a blank URL return ParamError before any client is built.
        if (params == null || StringUtil.isBlank(params.getUrl()))
        {
            httpResponse.setResponseCode(ResponseCode.ParamError);
            return httpResponse;
        }

        // A new params object, connection manager and client are built on every call, and the
        // manager is shut down at the end, so requests share no connections or cookie store.
        HttpParams httpParams = new BasicHttpParams();
        configureParams(httpParams, task);
        ClientConnectionManager connectionManager = createConnectionManager(httpParams);
        HttpClient httpClient = new DefaultHttpClient(connectionManager, httpParams);
        updateProxy(httpClient);

        // If bIsSendSuccessful is false at the end, the request is aborted; isUseCache marks that
        // a response arrived and that its status must be handled.
        boolean bIsSendSuccessful = true;
        boolean isUseCache = false;
        long starttime = System.currentTimeMillis();
        Logger.error("HttpConnectorForApache", "url is_____start:" + params.getUrl());
        HttpResponse response = null;
        int requestMethod = params.getMethod();
        CacheEntry entry = null;
        try
        {
            // Method 0 builds a GET and method 1 builds a POST; any other value sends nothing and
            // returns the Response with no code set here.
            if (requestMethod == 0)
            {
                httpRequestBase = httpGet = new HttpGet(params.getUrl());
                applyHeaders(params, httpRequestBase);
                // Conditional cache headers are added after applyHeaders so they go out with the
                // request executed next.
                entry = loadCachedEntry(params, httpRequestBase);
                response = httpClient.execute(httpRequestBase);
                if (response == null)
                {
                    // A null response is treated as an I/O failure, which the catch below reports
                    // as NetworkError.
                    throw new IOException();
                }
                isUseCache = true;
            }
            else if (requestMethod == 1)
            {
                httpRequestBase = httpPost = new HttpPost(params.getUrl());
                applyHeaders(params, httpRequestBase);
                entry = loadCachedEntry(params, httpRequestBase);
                // getPath supplies the POST body text: response type 1 is compressed, type 0 is
                // sent raw, and other types or a null path send no body.
                String path = params.getPath();
                if (path != null)
                {
                    if (params.getResponseType() == 1)
                    {
                        setEncodedPostBody(path, httpPost, params, task);
                    }
                    if (params.getResponseType() == 0)
                    {
                        setRawPostBody(path, httpPost, params, task);
                    }
                }
                response = httpClient.execute(httpRequestBase);
                if (response == null)
                {
                    throw new IOException();
                }
                isUseCache = true;
            }
            else
            {
                bIsSendSuccessful = false;
            }

            int code = -1;
            if (isUseCache)
            {
                // processStatusCode sets the ResponseCode from the status; readResponseBody may
                // then override it, for example with GZipError or NeedReRequst.
                code = processStatusCode(httpResponse, response);
                if (HttpURLConnection.HTTP_OK == code)
                {
                    readResponseBody(params, httpResponse, response, task);
                }
                else if (HttpStatus.SC_NOT_MODIFIED == code)
                {
                    // On 304 the cached copy from loadCachedEntry is served and the time of its
                    // file is refreshed. Without an entry the code stays Failed, as set by
                    // mapStatusCode, because 304 is not in its table.
                    if (entry != null)
                    {
                        byte[] data = entry.getData();
                        if (data != null)
                        {
                            touchCacheFile(params.getUrl());
                            if (params.isKeepAlive())
                            {
                                httpResponse.setBytes(data);
                            }

                            httpResponse.setResult(new String(data, "UTF-8"));
                            httpResponse.setResponseCode(ResponseCode.Succeed);
                            Logger.error("HttpConnectorForApache",
                                    "sendHttpRequest____________________0:" + params.getUrl());
                        }
                        else
                        {
                            // An entry without data is reported as GZipError, and its cache file
                            // is deleted so the next request for this URL goes out unconditional.
                            httpResponse.setResponseCode(ResponseCode.GZipError);
                            CacheEntry staleEntry = new CacheEntry();
                            staleEntry.setUrl(params.getUrl());
                            staleEntry.setInputType(IDBModel.InputType.Input_From_File);
                            DbModelStore.getInstance().deleteModelFile(staleEntry,
                                    IDBModel.InputType.Input_From_File);
                        }
                    }
                    // A cache hit also sets this flag, so the connection is aborted below.
                    bIsSendSuccessful = false;
                }
                else
                {
                    // Any other status gives Failed, with the numeric status as the result text;
                    // for example, 503 gives the result "503".
                    Logger.error("HttpConnectorForApache", "http response code:" + code);
                    httpResponse.setResponseCode(ResponseCode.Failed);
                    httpResponse.setResult(Integer.toString(code));
                    bIsSendSuccessful = false;
                }
            }

            Logger.info("HttpConnectorForApache", "url is_____end:" + params.getUrl());
        } catch (ClientProtocolException e)
        {
            // Catches run from most to least specific, as Java requires for these subclasses of
            // IOException. Timeouts map to Timeout, connect and socket errors map to NetworkError,
            // protocol and URL errors map to ParamError, and a missing reply maps to NeedReRequst.
            Logger.error("HttpConnectorForApache",
                    "error is___0:" + e.getMessage() + ", url is:" + params.getUrl());
            httpResponse.setResponseCode(ResponseCode.ParamError);
            bIsSendSuccessful = false;
        } catch (SocketTimeoutException e)
        {
            Logger.error("HttpConnectorForApache",
                    "error is____1:" + e.getMessage() + ", url is:" + params.getUrl());
            httpResponse.setResponseCode(ResponseCode.Timeout);
            bIsSendSuccessful = false;
        } catch (ConnectException e)
        {
            Logger.error("HttpConnectorForApache",
                    "error is____2:" + e.getMessage() + ", url is:" + params.getUrl());
            httpResponse.setResponseCode(ResponseCode.NetworkError);
            bIsSendSuccessful = false;
        } catch (SocketException e)
        {
            Logger.error("HttpConnectorForApache",
                    "error is____3:" + e.getMessage() + ", url is:" + params.getUrl());
            httpResponse.setResponseCode(ResponseCode.NetworkError);
            bIsSendSuccessful = false;
        } catch (MalformedURLException e)
        {
            Logger.error("HttpConnectorForApache",
                    "error is____4:" + e.getMessage() + ", url is:" + params.getUrl());
            httpResponse.setResponseCode(ResponseCode.ParamError);
            bIsSendSuccessful = false;
        } catch (ConnectionPoolTimeoutException e)
        {
            Logger.error("HttpConnectorForApache",
                    "error is____5:" + e.getMessage() + ", url is:" + params.getUrl());
            httpResponse.setResponseCode(ResponseCode.Timeout);
            bIsSendSuccessful = false;
        } catch (ConnectTimeoutException e)
        {
            Logger.error("HttpConnectorForApache",
                    "error is____6:" + e.getMessage() + ", url is:" + params.getUrl());
            httpResponse.setResponseCode(ResponseCode.Timeout);
            bIsSendSuccessful = false;
        } catch (NoHttpResponseException e)
        {
            // NoHttpResponseException and NullPointerException both map to NeedReRequst.
            httpResponse.setResponseCode(ResponseCode.NeedReRequst);
            Logger.error("HttpConnectorForApache",
                    "error is____7:" + e.getMessage() + ", url is:" + params.getUrl());
            bIsSendSuccessful = false;
        } catch (IOException e)
        {
            Logger.error("HttpConnectorForApache",
                    "error is____8:" + e.getMessage() + ", url is:" + params.getUrl());
            // This catch also covers the IOException thrown for a null response or entity, and any
            // IOException that readResponseBody passes on.
            httpResponse.setResponseCode(ResponseCode.NetworkError);
            bIsSendSuccessful = false;
        } catch (NullPointerException e)
        {
            httpResponse.setResponseCode(ResponseCode.NeedReRequst);
            Logger.error("HttpConnectorForApache",
                    "error is____9:" + e.getMessage() + ", url is:" + params.getUrl());
            bIsSendSuccessful = false;
        } catch (Exception e)
        {
            Logger.error("HttpConnectorForApache",
                    "error is____10:" + e.getMessage() + ", url is:" + params.getUrl());
            httpResponse.setResponseCode(ResponseCode.NetworkError);
            bIsSendSuccessful = false;
        } catch (Error e)
        {
            // Any Error, such as OutOfMemoryError while buffering the body, is reported as
            // InternalError instead of propagating to the caller.
            Logger.error("HttpConnectorForApache",
                    "error is____10:" + e.getMessage() + ", url is:" + params.getUrl());
            httpResponse.setResponseCode(ResponseCode.InternalError);
            bIsSendSuccessful = false;
        }

        if (!bIsSendSuccessful)
        {
            // Abort drops the connection without reading the rest of the body; both requests are
            // checked because at most one of them is non-null.
            if (httpGet != null)
            {
                httpGet.abort();
            }
            if (httpPost != null)
            {
                httpPost.abort();
            }
        }

        // Shutdown runs on every path that built a client and closes its single connection.
        connectionManager.shutdown();
        long endtime = System.currentTimeMillis();
        Logger.error("HttpConnectorForApache", "request_____time:" + (endtime - starttime));

        return httpResponse;
    }

    /**
     * 更新缓存文件的最新修改时间
     * 
     * @param url
     */
    private static void touchCacheFile(String url)
    {
        if (url != null && url.length() > 0)
        {
            String filePath = CacheStorage.getInstance().getJsonCachePath(url);
            if (filePath != null && filePath.length() > 0)
            {
                File f = new File(filePath);
                if (f != null && f.exists())
                {
                    f.setLastModified(System.currentTimeMillis());
                }
            }
        }
    }

    private static int processStatusCode(Response httpResponse, HttpResponse response)
    {
        // Reads the status code, logs it and lets mapStatusCode set the ResponseCode; the raw code
        // is returned so sendRequest can branch on 200 and 304.
        int code = response.getStatusLine().getStatusCode();
        Logger.debug("HttpConnectorForApache", "Response Code" + "[" + code + "]");

        mapStatusCode(httpResponse, code);

        return code;
    }

    /**
     * 将HTTP响应代码(Status Code)映射到响应结果类型
     * 
     * @param response
     *            响应对象
     * @param nStatusCode
     *            HTTP响应代码
     */
    public static void mapStatusCode(Response response, int nStatusCode)
    {
        // Seven statuses get their own code; every other one, including 304 and other 2xx values
        // such as 204, maps to Failed.
        switch (nStatusCode)
        {
        case HttpURLConnection.HTTP_OK:
            response.setResponseCode(ResponseCode.Succeed);
            break;
        case HttpURLConnection.HTTP_BAD_REQUEST:
            response.setResponseCode(ResponseCode.BadRequest);
            break;
        case HttpURLConnection.HTTP_UNAUTHORIZED:
            response.setResponseCode(ResponseCode.UnAuthorized);
            break;
        case HttpURLConnection.HTTP_FORBIDDEN:
            response.setResponseCode(ResponseCode.Forbidden);
            break;
        case HttpURLConnection.HTTP_INTERNAL_ERROR:
            response.setResponseCode(ResponseCode.InternalError);
            break;
        case HttpURLConnection.HTTP_NOT_FOUND:
            response.setResponseCode(ResponseCode.NotFound);
            break;
        case HttpURLConnection.HTTP_CONFLICT:
            response.setResponseCode(ResponseCode.Conflict);
            break;
        default:
            response.setResponseCode(ResponseCode.Failed);
            break;
        }
    }

    /**
     * 读取Http响应正文
     * 
     * @param params
     * @param httpStatus
     * @param httpUrlConnection
     * @param task
     * @throws IOException
     */
    private static void readResponseBody(RequestParams params, Response httpStatus,
            HttpResponse httpUrlConnection, HttpTask task) throws IOException
    {
        HttpEntity entity = httpUrlConnection.getEntity();
        // A missing entity or content stream throws IOException, which sendRequest reports as
        // NetworkError.
        if (entity == null)
        {
            throw new IOException();
        }
        InputStream inputStream = null;
        ByteArrayOutputStream dataOuts = new ByteArrayOutputStream();
        try
        {
            inputStream = entity.getContent();
            if (inputStream == null)
            {
                throw new IOException();
            }
            // getContentLength returns -1 when the length is unknown, and copyStream reports
            // progress only for a positive length, so such bodies give no progress calls.
            copyStream(inputStream, dataOuts, task, (int) entity.getContentLength());
            dataOuts.flush();

            byte[] input = null;
            boolean isAlreadyCompressed = false;
            // The whole body is held in memory; the streams are closed here and set to null so the
            // finally block does not close them a second time.
            input = dataOuts.toByteArray();
            if (inputStream != null)
            {
                inputStream.close();
                inputStream = null;
            }
            if (dataOuts != null)
            {
                dataOuts.close();
                dataOuts = null;
            }
            System.gc();

            if (null != input)
            {
                byte[] content = input;
                // 如果头部有压缩标识，就解压
                Header header = entity.getContentEncoding();
                // Decompression runs only for a Content-Encoding header whose value is gzip,
                // compared ignoring case; any other encoding is used as received.
                if (header != null
                        && header.getName().compareToIgnoreCase("Content-Encoding") == 0
                        && header.getValue().compareToIgnoreCase("gzip") == 0)
                {
                    isAlreadyCompressed = true;
                    content = CompressMgr.decompress(input, 0, input.length);
                }
                // A null result from decompress is treated as corrupt data: GZipError is set, the
                // cache file for the URL is deleted, and no result is stored.
                if (content == null)
                {
                    Logger.debug("HttpConnectorForApache", "zip response data : error!");
                    httpStatus.setResponseCode(ResponseCode.GZipError);
                    CacheEntry staleEntry = new CacheEntry();
                    staleEntry.setUrl(params.getUrl());
                    staleEntry.setInputType(IDBModel.InputType.Input_From_File);
                    DbModelStore.getInstance().deleteModelFile(staleEntry,
                            IDBModel.InputType.Input_From_File);
                    return;
                }
                else
                {
                    String jPackageInputStr = new String(content, "UTF-8");
                    jPackageInputStr = jPackageInputStr.trim();
                    if (params.isKeepAlive())
                    {
                        httpStatus.setBytes(content);
                    }
                    String strTmp;
                    // Only the first nine characters of the trimmed text are checked. For example,
                    // "<html><body>..." gives "<html><bo", which starts with <html>, so the
                    // response is marked NeedReRequst, is left without a result and is not cached.
                    if (jPackageInputStr.length() > 9)
                    {
                        strTmp = jPackageInputStr.substring(0, 9);
                    }
                    else
                    {
                        strTmp = jPackageInputStr;
                    }

                    // 以html/xml标签开头的响应需要重新请求，不缓存
                    if (strTmp.toLowerCase(Locale.ENGLISH).startsWith("<html>")
                            || strTmp.toLowerCase(Locale.ENGLISH).startsWith("<head>")
                            || strTmp.toLowerCase(Locale.ENGLISH).startsWith("<?xml"))
                    {
                        httpStatus.setResponseCode(ResponseCode.NeedReRequst);
                    }
                    else
                    {
                        // The result is the trimmed decoded text, while the cache below receives
                        // the bytes as received, gzip or not, flagged by isAlreadyCompressed.
                        httpStatus.setResult(jPackageInputStr);
                        // 缓存原始响应数据
                        saveToCache(params, input, httpUrlConnection, isAlreadyCompressed);
                    }
                }
                String strPrintLog;
                // Keep-alive responses are logged as a placeholder; other responses log the result
                // text, which is still unset when NeedReRequst was chosen.
                if (!params.isKeepAlive())
                {
                    strPrintLog = httpStatus.getResult();
                }
                else
                {
                    strPrintLog = "[ is byte data ]";
                }
                Logger.debug("HttpConnectorForApache", "response data : " + strPrintLog);
            }
            else
            {
                httpStatus.setResponseCode(ResponseCode.ParseError);
                return;
            }

        } catch (IOException e)
        {
            throw e;
        } catch (Error e)
        {
            throw e;
        } finally
        {
            // Closes only the streams that were not already closed above; an exception thrown in
            // copyStream reaches this point with both still open.
            if (dataOuts != null)
                dataOuts.close();
            if (inputStream != null)
                inputStream.close();
        }

    }

    /**
     * 创建连接管理器
     * 
     * @param params
     *            Http配置信息
     * @return HTTP连接管理器
     */
    protected static ClientConnectionManager createConnectionManager(HttpParams params)
    {
        // Registers plain http on port 80 and https on port 443, then wraps them in a
        // SingleClientConnManager, which holds one connection at a time and matches the pool cap
        // in configureParams.
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        // 注册https协议加密方案
        registerHttps(registry);
        return new SingleClientConnManager(params, registry);
    }

    /**
     * 内容复制
     * 
     * @param input
     * @param output
     * @param task
     * @param totalLen
     * @throws IOException
     */
    private static void copyStream(InputStream input, OutputStream output, HttpTask task,
            int totalLen) throws IOException
    {
        // The buffer size comes from a network-dependent setting and is raised to at least 1024;
        // if allocating it throws OutOfMemoryError, a 1024-byte buffer is used instead.
        int downloaded = 0;
        int bufferSize = ConnectionChangedReceiver
                .getDownloadBufferSize(DaemonApplication.mContext);
        if (bufferSize <= 1024)
        {
            bufferSize = 1024;
        }
        byte[] buffer;
        try
        {
            buffer = new byte[bufferSize];
        } catch (OutOfMemoryError e)
        {
            buffer = new byte[1024];
        }
        int len;
        // Each chunk is written, counted and reported to the task as state 1 with the bytes so far
        // and the total, for example 4096 of 10000. The 10 ms sleep after each read throttles the
        // copy, and an interrupt is logged while the loop carries on.
        while ((len = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, len);
            downloaded += len;
            if (task != null && totalLen > 0)
            {
                task.onStateChange(1, downloaded, totalLen);
            }
            try
            {
                Thread.sleep(10);
            } catch (InterruptedException e)
            {
                Logger.exception("HttpConnectorForApache", e);
            }
        }
    }

    /**
     * 注册https协议加密方案
     * 
     * @param schemeRegistry
     */
    private static void registerHttps(SchemeRegistry schemeRegistry)
    {
        // https connections use sockets from HttpsSocketFactory on port 443.
        HttpsSocketFactory factory = new HttpsSocketFactory();
        schemeRegistry.register(new Scheme("https", factory, 443));
    }
}
