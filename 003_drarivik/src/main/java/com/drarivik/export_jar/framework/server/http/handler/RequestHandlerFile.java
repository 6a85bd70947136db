package com.drarivik.export_jar.framework.server.http.handler;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.export_jar.device.DevConnManager;
import com.drarivik.export_jar.framework.server.http.bean.ActiveDev;
import com.drarivik.export_jar.util.StorageUtils;
import com.drarivik.export_jar.util2.AppLog.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class RequestHandlerFile implements HttpRequestHandler {
    @SuppressWarnings("unused")
    private Context mContext = null;
    @SuppressWarnings("unused")
    private String mPattern = null;

    public RequestHandlerFile(Context context, String pattern) {
        this.mContext = context;
        this.mPattern = pattern;
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext arg) {
        String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
        Logger.log("KAPI", "[handle] " + method + " " + request.getRequestLine().getUri());

        ActiveDev activeDev = DevConnManager.getInstance().getActiveDevice();
        if (activeDev == null) {
            Logger.d("KAPI", "[handle] Not active device found");
            response.setStatusCode(HttpStatus.SC_FORBIDDEN);
            return;
        }

        if ("GET".equals(method)) {
            handleGetFile(request, response);

        } else if ("POST".equals(method)) {
            String fileName = null;
            String srvidHeader = null;
            Header[] headers = request.getAllHeaders();

            for (int i = 0; headers != null && i < headers.length; i++) {
                if (headers[i].getName().equals("FileName")) {
                    fileName = headers[i].getValue();
                } else if (headers[i].getName().equals("Authorization")) {
                    srvidHeader = headers[i].getValue();
                }
            }

            if (TextUtils.isEmpty(fileName)) {
                Logger.d("KAPI", "[handle] Missing FileName");
                response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
                return;

            } else if (TextUtils.isEmpty(srvidHeader)) {
                Logger.d("KAPI", "[handle] Missing Authorization");
                response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
                return;

            } else if (!srvidHeader.equals(activeDev.getIdentity())) {
                Logger.d("KAPI", "[handle] Invalid Authorization");
                response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
                return;
            }

            try {
                fileName = URLDecoder.decode(fileName, "UTF-8");
            } catch (Exception e) {
                // empty
            }

            handlePostFile(request, response, fileName);
        }
    }

    private boolean handleGetFile(HttpRequest request, HttpResponse response) {
        Logger.d("KAPI", "[handleGetFile] ");

        return false;
    }

    /**
     * 上传文件
     */
    private boolean handlePostFile(HttpRequest request, HttpResponse response, String filename) {
        boolean ok = false;
        String filePath = null;
        String saveDirPath = StorageUtils.getDownloadApkDir();

        try {
            File saveDirFile = new File(saveDirPath);
            if (!saveDirFile.exists()) {
                saveDirFile.mkdirs();
            }
        } catch (Exception e) {
            // empty
        }

        // only the last path segment is used, so the file stays inside the save folder
        filePath = saveDirPath + "/" + new File(filename).getName();
        if (request instanceof HttpEntityEnclosingRequest) {
            HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
            Logger.log("KAPI", "[handlePostFile] HttpEntityEnclosingRequest => ContentLength:" + entity.getContentLength());

            int bytes = -1;
            int readBytes = 0;
            byte buffer[] = new byte[1024];
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                fos = new FileOutputStream(filePath);
                is = entity.getContent();
                while ((bytes = is.read(buffer)) > 0) {
                    readBytes += bytes;
                    fos.write(buffer, 0, bytes);
                }

                if (readBytes != entity.getContentLength()) {
                    Logger.d("KAPI", "[handlePostFile] readBytes=" + readBytes + ", ContentLength=" + entity.getContentLength());
                }

            } catch (Exception e) {
                Logger.d("KAPI", "[handlePostFile] Error=" + e.getMessage());
                response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                return false;

            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        // empty
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        // empty
                    }
                }
            }

            try {
                response.setEntity(new StringEntity(filePath, "UTF-8"));
            } catch (Exception e) {
                // Empty
            }

            response.setStatusCode(HttpStatus.SC_OK);
            ok = true;

        } else {
            Logger.log("KAPI", "[handlePostFile] Unknown entity");
            ok = false;

            response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
        }
        return ok;
    }
}
