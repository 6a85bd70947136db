package com.drarivik.export_jar.framework.server.http.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

@SuppressLint("DefaultLocale")
public class RequestHandlerKcApk implements HttpRequestHandler {

	private Context mContext = null;
	private String mPattern = null;

	public RequestHandlerKcApk(Context ctx, String pattern) {
		this.mContext = ctx;
		this.mPattern = pattern;
	}

	private boolean handleGetKcApk(final Context ctx, final HttpResponse response) {
		boolean ok = false;
		try {
			// Serve this app's own installed APK
			PackageInfo packInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
					0);
			if (packInfo != null) {
				String srcDir = packInfo.applicationInfo.sourceDir;
				File apkFile = new File(srcDir);
				if (apkFile.exists()) {
					FileEntity xentity = new FileEntity(apkFile, "application/vnd.android.package-archive");
					response.setEntity(xentity);
					ok = true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ok;
	}

	@Override
	public void handle(final HttpRequest request, final HttpResponse response, final HttpContext context)
			throws IOException {
		String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
		String path = request.getRequestLine().getUri();

		if ("GET".equals(method) && this.handleGetKcApk(this.mContext, response)) {
			response.setStatusCode(HttpStatus.SC_OK);

			Intent intent = new Intent("com.drarivik.ShouJiKongService.ui.ConnectDownload");
			mContext.sendBroadcast(intent);
		} else {
			StringEntity entity = new StringEntity("404 NOT FOUND");
			response.setEntity(entity);
			response.setStatusCode(HttpStatus.SC_NOT_FOUND);
		}
	}
}
