/*
 * Serves and replaces backup files for four data kinds: apps, callLogs, contacts and sms. A GET
 * takes the kind from the path after /api/sync/ and returns the matching file from the backup
 * directory. A POST takes the kind from the FileName header, requires an Authorization header
 * equal to the active device's identity, and writes the request body over that file. Any other
 * kind is rejected with 400 before a file path is built, so files are only read or written under
 * those four names in the backup directory.
 */
package com.drarivik.export_jar.framework.server.http;

import android.text.TextUtils;

import com.drarivik.export_jar.device.DevConnManager;
import com.drarivik.export_jar.dsm.backup.BackupManager;
import com.drarivik.export_jar.framework.server.http.bean.ActiveDev;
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
import org.apache.http.RequestLine;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * 处理backup/sync的调用<br>
 * API格式如下<br>
 * GET:/api/sync/sms<br>
 * POST:/api/sync/sms<br>
 *
 */
public class RequestHandlerSync implements HttpRequestHandler {
    
    /**
     * Its length is used to cut the kind name out of GET URIs, so it must match the path this
     * handler is registered under.
     */
    public static final String API_PATTERN = "/api/sync";
    
    @Override
    public void handle(HttpRequest request, HttpResponse response,
            HttpContext context) throws IOException {
        
        // Stays false for methods other than GET and POST, so such requests fall through to the
        // 404 at the end.
        boolean bSuccess = false;
        
        RequestLine requset_line = request.getRequestLine();
        String method = requset_line.getMethod().toUpperCase(Locale.ENGLISH);
        String uri = requset_line.getUri();
        
        if ("GET".equals(method)) {
            // Skips the prefix and the slash after it, so "/api/sync/sms" gives "sms".
            // "/api/sync/" gives an empty kind and a 400. A query string stays attached, so
            // "/api/sync/sms?x=1" is rejected too.
            String cmd = uri.length() > API_PATTERN.length() ? uri.substring(API_PATTERN.length()+1) : "";
            if (TextUtils.equals("apps", cmd) ||
                    TextUtils.equals("callLogs", cmd) ||
                    TextUtils.equals("contacts", cmd) ||
                    TextUtils.equals("sms", cmd)) {
                bSuccess = handleGetBackup(request, response, cmd);
            } else {
                response.setEntity(new StringEntity("400 BAD REQUEST"));
                response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
                return;
            }
        } else if ("POST".equals(method)) {
            String cmd = null;
            String passcode = null;
            // Header names are compared case-sensitively; when a header repeats, the last
            // occurrence wins.
            Header[] hs = request.getAllHeaders();
            for (int i = 0 ;    hs != null && i < hs.length ; i++ ) {
                if (hs[i].getName().equals("FileName")) {
                    cmd = hs[i].getValue();
                } else if (hs[i].getName().equals("Authorization")) {
                    passcode = hs[i].getValue();
                }
            }
            
            ActiveDev activeDev = DevConnManager.getInstance().getActiveDevice();
            if (TextUtils.isEmpty(cmd)) {
                response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
                return;
            } else if (TextUtils.isEmpty(passcode)) {
                response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
                return;
            } else if (activeDev == null || !passcode.equals(activeDev.getIdentity())) {
                response.setStatusCode(HttpStatus.SC_FORBIDDEN);
                return;
            } else {
                try {
                    // Decoding happens after authorization and before the name check, so an
                    // encoded name such as "%73ms" still matches "sms". If decoding throws, the
                    // raw header value is checked instead.
                    cmd = URLDecoder.decode(cmd, "UTF-8");
                } catch (Exception e) {
                }
                
                if (TextUtils.equals("apps", cmd) ||
                        TextUtils.equals("callLogs", cmd) ||
                        TextUtils.equals("contacts", cmd) ||
                        TextUtils.equals("sms", cmd)) {
                    // ok, pass
                } else {
                    response.setEntity(new StringEntity("400 BAD REQUEST"));
                    response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
                    return;
                }
                
                bSuccess = handlePostRevert(request, response, cmd);
            }
        }
        
        // handlePostRevert sets its own status and body, but this step overwrites the status, and
        // on failure the body as well, so the final response follows only the returned flag.
        if (bSuccess) {
            response.setStatusCode(HttpStatus.SC_OK);
        } else {
            response.setEntity(new StringEntity("404 NOT FOUND"));
            response.setStatusCode(HttpStatus.SC_NOT_FOUND);
        }
    }
    
    /**
     * Returns false, which the caller turns into a 404, when the backup directory or the named
     * file is missing or unreadable. The file is not read here; it is only attached as the
     * response entity.
     */
    private boolean handleGetBackup(HttpRequest request, HttpResponse response, String type) {
        File dir = BackupManager.getBackupDir();
        if (dir.isDirectory() == false || dir.canRead() == false) {
            return false;
        }
        File file = new File(dir, type);
        if (file.isFile() == false || file.canRead() == false) {
            return false;
        }
        
        HttpEntity mFileHttpEntity = null;
        mFileHttpEntity= new FileEntity(file, "binary/octet-stream");
        response.setEntity(mFileHttpEntity);
        
        return true;
    }
    
    /**
     * Returns false when the backup directory is missing or unreadable, when the copy throws, or
     * when a known Content-Length differs from the number of bytes copied.
     */
    private boolean handlePostRevert(HttpRequest request, HttpResponse response, String type) {
        boolean bSuccess = true;
        Logger.error("KAPI", "[handlePostRevert] ");
        
        File dir = BackupManager.getBackupDir();
        if (dir.isDirectory() == false || dir.canRead() == false) {
            return false;
        }
        
        String filePath = dir.getAbsolutePath() + "/"+type;
        
        if (request instanceof HttpEntityEnclosingRequest) {
            HttpEntity httpEntity = ((HttpEntityEnclosingRequest) request).getEntity();
            Logger.info("KAPI", "[handlePostRevert] ContentLength:" + httpEntity.getContentLength());
            
            FileOutputStream out = null;
            InputStream in = null;
            int readBytes = 0;
            int size = 0;
            byte[] buf = new byte[1024];
            try {
                // Opening the stream truncates any existing backup of this kind, so a failed or
                // short upload leaves a partial file in its place.
                out = new FileOutputStream(filePath);
                in = httpEntity.getContent();
                
                while( (size = in.read(buf)) > 0 ) {
                    readBytes += size;
                    out.write(buf, 0, size);
                }
                
                // getContentLength is negative when the length is unknown, as with chunked bodies,
                // so the check is skipped in that case. With Content-Length 5000 and only 4096
                // bytes read, the flag turns false and the caller answers 404.
                if (httpEntity.getContentLength() >= 0 && readBytes != httpEntity.getContentLength()) {
                    Logger.error("KAPI", "[handlePostRevert] readBytes=" + readBytes + 
                            ", ContentLength=" + httpEntity.getContentLength());
                    bSuccess = false;
                }
            } catch(Exception e) {
                Logger.error("KAPI", "[handlePostRevert] Error=" + e.getMessage());
                bSuccess = false;
            } finally {
                if (in != null) { try { in.close(); } catch(IOException e) {}}
                if (out != null) { try { out.close(); } catch(IOException e) {}}
            }
            
            try {
                response.setEntity(new StringEntity(type, "UTF-8"));
            } catch(Exception e) {    //UnsupportedEncodingException
            }
            response.setStatusCode(HttpStatus.SC_OK);
        } else {
            Logger.info("KAPI", "[handlePostRevert] Unknown entity");
            response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
        }
        
        return bSuccess;
    }
}
