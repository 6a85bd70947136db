/*
 * Runs a blocking fetch. fetch builds the URL, opens a connection through ConnectionOpener,
 * applies the request's headers and timeouts, and reads the whole body as text. It then records
 * the status code and two caching headers on an HttpResponse2. The connection's default request
 * method is used. The reader is closed and the connection disconnected on success and on every
 * failure path. Any Exception is printed and gives a null result, while other throwables are
 * rethrown after cleanup.
 */
package com.cmcm.http;

import com.cmcm.sdk.core.common.util.CollectionUtil;
import com.cmcm.sdk.core.common.util.HeaderUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

public class HttpRequester {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);

    public static HttpResponse2 fetch(HttpRequest request) {
        if (request == null) {
            return null;
        }
        HttpURLConnection httpURLConnection = null;
        BufferedReader reader = null;
        try {
            // A malformed URL throws MalformedURLException, which the catch below turns into a
            // null result.
            URL url = new URL(request.getUrl());
            HttpResponse2 response = new HttpResponse2(request.getUrl());
            httpURLConnection = ConnectionOpener.open(url);
            applyRequestConfig(request, httpURLConnection);
            // getInputStream sends the request and throws for an HTTP error status, so error
            // bodies are never read and null is returned. The reader decodes with the platform
            // default charset.
            reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            StringBuilder builder = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // Every line, the last included, gets a trailing newline; "a\r\nb" is stored as
                // "a\nb\n".
                builder.append(line).append("\n");
            }
            response.setBody(builder.toString());
            // Status and headers are read after the body, when the response is already complete.
            applyResponseInfo(httpURLConnection, response);
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpURLConnection == null) {
                return response;
            }
            httpURLConnection.disconnect();
            return response;
        } catch (Exception e2) {
            // Timeouts, I/O errors and other Exceptions are logged and reported as a null response
            // after cleanup.
            e2.printStackTrace();
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            return null;
        } catch (Throwable th) {
            // Throwables that are not Exceptions get the same cleanup and are then rethrown
            // unchanged.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            throw th;
        }
    }

    /**
     * Does nothing for a null or empty map or a null connection. Keys that HeaderUtil.isEmpty
     * reports as empty are skipped, and values are passed as given. It must run before the
     * connection connects, because request properties cannot be set after that.
     */
    public static void applyHeaders(Map<String, String> headers, HttpURLConnection urlConnection) {
        if (!CollectionUtil.isEmpty(headers) && urlConnection != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (!HeaderUtil.isEmpty(entry.getKey())) {
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    private static void applyRequestConfig(HttpRequest request, HttpURLConnection urlConnection) {
        if (request != null && urlConnection != null) {
            applyHeaders(request.getHeaders(), urlConnection);
            // Only non-negative timeouts are applied; the -1 default keeps the connection's own
            // timeout.
            if (request.getConnectTimeout() >= 0) {
                urlConnection.setConnectTimeout(request.getConnectTimeout());
            }
            if (request.getReadTimeout() >= 0) {
                urlConnection.setReadTimeout(request.getReadTimeout());
            }
        }
    }

    private static void applyResponseInfo(HttpURLConnection urlConnection, HttpResponse2 httpResponse) {
        if (httpResponse != null && urlConnection != null) {
            try {
                // If reading the status code fails, -1 is recorded instead of dropping the
                // response.
                httpResponse.setResponseCode(urlConnection.getResponseCode());
            } catch (IOException e) {
                httpResponse.setResponseCode(-1);
            }
            // Header values are stored under lower-case keys, and null is passed for a header the
            // server did not send.
            httpResponse.setHeader("expires", urlConnection.getHeaderField("Expires"));
            httpResponse.setHeader("cache-control", urlConnection.getHeaderField("Cache-Control"));
        }
    }
}
