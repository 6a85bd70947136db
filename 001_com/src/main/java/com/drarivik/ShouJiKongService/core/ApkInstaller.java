/*
 * Turns requests into the system install and uninstall screens. installApk builds an ACTION_VIEW
 * intent for an APK URI and starts it. The two request handlers read a SocketPack body as UTF-8
 * JSON, take the APK path or package name from it, and launch the matching intent. The boolean
 * results report only whether the intent was started, not whether the user finished installing or
 * removing.
 */
package com.drarivik.ShouJiKongService.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drarivik.ShouJiKongService.server.v1.SocketPack;
import com.drarivik.common.utils.LogUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApkInstaller {
	
	/**
	 * 安装指定位置的Apk
	 */
	public static boolean installApk(String apkPath, Context context) {
		
		boolean result = false;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
		Uri apkUri = Uri.parse(apkPath);
		// A bare path such as /sdcard/a.apk has no scheme, so it is wrapped as a file URI. Strings
		// that already carry a scheme pass through unchanged.
		if(apkUri.getScheme() == null) {
			apkUri = Uri.fromFile(new File(apkPath));
		}
		
		intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		// NEW_TASK lets the activity start from a non-Activity context such as a service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		try {
			context.startActivity(intent);
			result = true;
		} catch(Exception e) {
			LogUtils.Logger.debug("CAppTask", "" + e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * 安装请求中指定的Apk
	 */
	public static boolean installApkFromRequest(SocketPack pack, Context context) {
		
		boolean result = false;
		
		if(pack != null) {
			// getWord4 gives the body length. A negative value rejects the request before any
			// buffer is allocated.
			int bodyLength = pack.getWord4();
			if(bodyLength < 0) {
				return false;
			}
			byte[] data = new byte[bodyLength];
			pack.copyBodyTo(data);
			
			try {
				String apkPath = "";

				String str = new String(data, "utf-8");
				JSONObject jobj = new JSONObject(str);
				apkPath = jobj.getString("strApkPath");
				
				result = installApk(apkPath,context);
			} catch (JSONException jexc) {
			} 
			catch (IOException ioexc) {
			}
		}
		
		return result;
	}

	/**
	 * 卸载应用
	 */
	public static boolean uninstallPackageFromRequest(SocketPack pack, Context context) {
		boolean result = false;
		
		if(pack != null) {
			int bodyLength = pack.getWord4();
			if(bodyLength < 0) {
				return false;
			}
			byte[] data = new byte[bodyLength];
			pack.copyBodyTo(data);
			
			try {
				String packageName = "";

				String str = new String(data, "utf-8");
				JSONObject jobj = new JSONObject(str);
				packageName = jobj.getString("strPackageName");
				
				Uri packageUri = Uri.parse(String.format("package:%s", packageName));
				Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
				
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (JSONException jexc) {
				return false;
				
			} catch (IOException ioexc) {
				
			}
			
			result = true;
		}
		
		return result;
	}
}
