/*
 * Serves image files from external storage as thumbnails, but only to the device currently
 * registered as active. handle URL-decodes the URI, strips the handler's pattern prefix to find
 * the category, and answers only GET requests whose remote address equals the active device's IP.
 * The /video and /app categories take the file path after "filePath=". The file is sent only if it
 * is a readable regular file under external storage that BitmapFactory can size. /image, /audio
 * and unknown categories fall through to 404.
 */
package com.drarivik.export_jar.framework.server.http.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.drarivik.export_jar.device.DevConnManager;
import com.drarivik.export_jar.framework.server.http.bean.ActiveDev;
import com.drarivik.export_jar.util2.AppLog.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Locale;

import org.apache.http.HttpInetConnection;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpCoreContext;
import org.apache.http.protocol.HttpRequestHandler;

@SuppressLint("DefaultLocale")
public class RequestHandlerThumb implements HttpRequestHandler {

	private Context mContext = null;
	private String mPattern = null;

	public RequestHandlerThumb(Context ctx, String pattern) {
		this.mContext = ctx;
		this.mPattern = pattern;
	}

	/**
	 * With inJustDecodeBounds set, only the header is read and no pixel memory is allocated. The
	 * result is true only when the decoder reports both a positive width and a positive height.
	 */
	private static boolean isImageFile(File file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		return opts.outWidth > 0 && opts.outHeight > 0;
	}

	/**
	 * Canonical paths resolve ".." segments and symlinks before the prefix test. Appending the
	 * separator stops a sibling such as /storage/emulated/0x from matching /storage/emulated/0. An
	 * IOException while resolving counts as outside storage.
	 */
	private static boolean isInStorage(File file) {
		try {
			return file.getCanonicalPath().startsWith(Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * reqPath is the whole decoded URI, and everything after the first "filePath=" becomes the
	 * file path. For example, "/thumb/app?filePath=/sdcard/a.png" gives "/sdcard/a.png".
	 */
	private boolean handleGetAppThumb(final HttpRequest request, final HttpResponse response, final String reqPath) {
		int idx = reqPath.indexOf("filePath=");
		if (idx >= 0) {
			idx += "filePath=".length();

			String path = reqPath.substring(idx);
			File dirFile = new File(path);
			// The cheap file-system checks run first, then canonicalisation, and the header decode
			// last. The content type is always image/png, whatever the file's real format.
			if (dirFile.isFile() && dirFile.canRead() && isInStorage(dirFile) && isImageFile(dirFile)) {
				FileEntity xentity = new FileEntity(dirFile, "image/png");
				response.setEntity(xentity);
				return true;
			}
		}

		return false;
	}

	private boolean handleGetVideoThumb(final HttpRequest request, final HttpResponse response, final String reqPath) {
		int idx = reqPath.indexOf("filePath=");
		if (idx >= 0) {
			idx += "filePath=".length();

			String path = reqPath.substring(idx);
			File dirFile = new File(path);
			if (dirFile.isFile() && dirFile.canRead() && isInStorage(dirFile) && isImageFile(dirFile)) {
				FileEntity xentity = new FileEntity(dirFile, "image/png");
				response.setEntity(xentity);
				return true;
			}
		}

		return false;
	}

	@Override
	public void handle(final HttpRequest request, final HttpResponse response, final HttpContext context)
			throws IOException {
		String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
		String path = request.getRequestLine().getUri();

		try {
			// The URI is decoded before the prefix is stripped, so percent-encoded file paths are
			// looked up in literal form. If decoding fails, the raw URI is used.
			path = URLDecoder.decode(path,"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Logger.d("KAPI", "[handle] " + method + " " + path);

		int patternLen = 0;
		if (this.mPattern != null)
			patternLen = this.mPattern.length();

		// The URI is expected to begin with the registered pattern. With pattern "/thumb", the URI
		// "/thumb/app?filePath=x" leaves "/app?filePath=x".
		String strTmp = path.substring(patternLen);

		ActiveDev activeDev = DevConnManager.getInstance().getActiveDevice();
		HttpInetConnection conn = (HttpInetConnection) context.getAttribute(HttpCoreContext.HTTP_CONNECTION);
		boolean isHandled = false;
		// A missing active device, a missing connection, or a different remote address all get the
		// same 404 as an unknown category.
		if ("GET".equals(method) && activeDev != null && conn != null
				&& conn.getRemoteAddress().getHostAddress().equals(activeDev.getIp())) {
			if (strTmp.startsWith("/image")) {
				// image thumbnails are not served
			} else if (strTmp.startsWith("/video")) {
				isHandled = this.handleGetVideoThumb(request, response, path);
			} else if (strTmp.startsWith("/audio")) {
				// audio thumbnails are not served
			} else if (strTmp.startsWith("/app")) {
				isHandled = this.handleGetAppThumb(request, response, path);
			}
			
			if (isHandled) {
				response.setStatusCode(HttpStatus.SC_OK);
				return;
			}
		}

		StringEntity entity = new StringEntity("404 NOT FOUND");
		response.setEntity(entity);
		response.setStatusCode(HttpStatus.SC_NOT_FOUND);
	}
}
