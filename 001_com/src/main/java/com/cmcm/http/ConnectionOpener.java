/*
 * Opens an HttpURLConnection for a URL and first decides whether it should go through a proxy
 * taken from the device's mobile data settings. open picks a path from the network type.
 * openRouted then either reads the preferred APN row (below API 17) or matches the active
 * network's extra-info name (API 17 and up). It calls ProxyConfig.setProxy or
 * ProxyConfig.clearProxy before the connection is opened. In every branch ProxyConfig is updated
 * first and url.openConnection is called only after that.
 */
package com.cmcm.http;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import com.cmcm.sdk.core.common.AppContextHolder;
import com.cmcm.sdk.core.common.util.Base64Util;
import com.cmcm.sdk.core.common.util.NetworkUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionOpener {
    /**
     * Content URI of the telephony provider's preferred access point; only readPreferredApn
     * queries it.
     */
    private static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * Returns null for a null URL; otherwise the connection is opened but not yet connected, so
     * callers can still set headers and timeouts before reading.
     */
    public static HttpURLConnection open(URL url) throws IOException {
        if (url == null) {
            return null;
        }
        // Network type 1 connects directly; any other type is routed through the APN proxy settings
        return 1 == NetworkUtil.getNetworkType(AppContextHolder.getInstance().getContext()) ? openRouted(false, url) : openRouted(true, url);
    }

    /**
     * With useConfigProxy false, the proxy is cleared and the connection is opened directly. With
     * it true, the proxy source depends on the SDK level: below JELLY_BEAN_MR1 (API 17) the
     * preferred APN's proxy, port and credentials are read; from API 17 on, only the active
     * network's extra-info name is matched.
     */
    private static HttpURLConnection openRouted(boolean useConfigProxy, URL url) throws IOException {
        HttpURLConnection httpURLConnection;
        if (useConfigProxy) {
            if (getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ContentValues contentValues = readPreferredApn();
                // A missing or blank proxy column means the APN has no proxy, so the direct path
                // is taken.
                String proxyHost = contentValues.get("proxy") != null ? (String) contentValues.get("proxy") : null;
                if (proxyHost == null || "".equals(proxyHost.trim())) {
                    ProxyConfig.clearProxy();
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                } else {
                    String proxyPort;
                    // A missing user or password becomes an empty string, so the credential pair
                    // is never null; for example, no user and password "p" gives ":p" before
                    // encoding.
                    String user = contentValues.get("user") == null ? "" : (String) contentValues.get("user");
                    String password = contentValues.get("password") == null ? "" : (String) contentValues.get("password");
                    String asString = contentValues.getAsString("port");
                    // The port defaults to 80 when the column is absent or blank; a non-blank
                    // value is passed on untrimmed.
                    if (asString == null || asString.trim().length() <= 0) {
                        proxyPort = "80";
                    } else {
                        proxyPort = asString;
                    }
                    ProxyConfig.setProxy(proxyHost, proxyPort);
                    // Basic proxy credentials are sent on every proxied request, even when user
                    // and password are both empty.
                    String authorization = "Basic " + Base64Util.encode(user + ":" + password);
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestProperty("Proxy-Authorization", authorization);
                }
            } else {
                // The literal "connectivity" is the value of Context.CONNECTIVITY_SERVICE. No
                // active network, or no extra info, falls back to a direct connection.
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) AppContextHolder.getInstance().getContext().getSystemService("connectivity")).getActiveNetworkInfo();
                if (activeNetworkInfo == null) {
                    ProxyConfig.clearProxy();
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                } else {
                    String extraInfo = activeNetworkInfo.getExtraInfo();
                    if (extraInfo == null) {
                        ProxyConfig.clearProxy();
                        httpURLConnection = (HttpURLConnection) url.openConnection();
                    } else if (extraInfo.equalsIgnoreCase("cmwap") || extraInfo.equalsIgnoreCase("3gwap") || extraInfo.equalsIgnoreCase("uniwap")) {
                        // WAP access points go through the carrier's gateway proxy
                        ProxyConfig.setProxy("10.0.0.172", String.valueOf(80));
                        httpURLConnection = (HttpURLConnection) url.openConnection();
                    } else if (extraInfo.equalsIgnoreCase("ctwap")) {
                        ProxyConfig.setProxy("10.0.0.200", String.valueOf(80));
                        httpURLConnection = (HttpURLConnection) url.openConnection();
                    } else {
                        // Any other network name is treated as direct, and the proxy is cleared.
                        ProxyConfig.clearProxy();
                        httpURLConnection = (HttpURLConnection) url.openConnection();
                    }
                }
            }
        } else {
            ProxyConfig.clearProxy();
            httpURLConnection = (HttpURLConnection) url.openConnection();
        }
        return (httpURLConnection);
    }

    // Reads the first row of the preferred APN as column/value pairs
    private static synchronized ContentValues readPreferredApn() {
        // An empty ContentValues is returned when the query gives no cursor or no rows, and the
        // caller reads that as no proxy.
        ContentValues contentValues = new ContentValues();
        Cursor cursor = null;
        try {
            int columnCount;
            cursor = AppContextHolder.getInstance().getContext().getContentResolver().query(preferApnUri, null, null, null, null);
            if (cursor != null) {
                columnCount = cursor.getColumnCount();
                if (cursor.moveToFirst()) {
                    int i = 0;
                    while (i < columnCount) {
                        // Every column is copied as a string, so the caller's casts to String
                        // hold.
                        contentValues.put(cursor.getColumnName(i), cursor.getString(i));
                        i++;
                    }
                }
            }
            return contentValues;
        } catch (IllegalStateException e) {
            // An IllegalStateException returns whatever columns were copied so far; the finally
            // block still closes the cursor.
            return contentValues;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Returns Build.VERSION.SDK_INT, or 0 if reading it throws; 0 sends openRouted down the
     * APN-table branch.
     */
    public static int getSdkVersion() {
        int sdkVersion = 0;
        try {
            return Build.VERSION.SDK_INT;
        } catch (Exception e) {
            return sdkVersion;
        }
    }
}
