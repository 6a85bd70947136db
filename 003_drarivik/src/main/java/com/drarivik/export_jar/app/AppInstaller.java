package com.drarivik.export_jar.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drarivik.export_jar.util2.SocketPack;
import com.drarivik.export_jar.util2.AppLog.Logger;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Installs and uninstalls applications on request.
 **/
public final class AppInstaller {
	// 正常安装卸载应用
	/**
	 * 安装Apk文件
	 *
	 * @param pkt
	 */
	public static boolean installApkFromPacket(SocketPack pkt, Context context) {
		if (null == pkt) {
			return false;
		}
		byte[] byteBuf;
		int intBuffSize = pkt.getLength();

		byteBuf = new byte[intBuffSize];
		pkt.copyPayload(byteBuf);
		try {
			String str = new String(byteBuf, "utf-8");
			JSONObject jsonObj = new JSONObject(str);
			if (null != jsonObj && jsonObj.has("strApkPath")) {
				String strApkPath = jsonObj.getString("strApkPath");
				return installApk(strApkPath, context);
			}
		} catch (JSONException e) {
		} catch (IOException e) {
		}

		return false;
	}

	/**
	 * 安装Apk文件
	 *
	 * @param strApkPath
	 */
	public static boolean installApk(String strApkPath, Context context) {
		Intent intent;

		intent = new Intent("android.intent.action.VIEW");
		Uri uri = Uri.parse(strApkPath);
		String scheme = uri.getScheme();
		if (scheme == null) {
			uri = Uri.fromFile(new File(strApkPath));
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");

		// add flag to start a activity from other apps
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.info("CAppTask", "" + e.getMessage());

			return false;
		}

		return true;
	}

	/**
	 * 删除一个应用
	 * 
	 * @param pkt
	 */
	public static boolean uninstallFromPacket(SocketPack pkt, Context context) {
		if (null == pkt) {
			return false;
		}
		byte[] byteBuf;
		int intBuffSize = pkt.getLength();
		byteBuf = new byte[intBuffSize];
		pkt.copyPayload(byteBuf);
		try {
			String str = new String(byteBuf, "utf-8");
			JSONObject jsonObj = new JSONObject(str);
			if (null != jsonObj && jsonObj.has("strPackageName")) {
				String strPkgName = jsonObj.getString("strPackageName");
				Uri uri = Uri.parse(String.format("package:%s", strPkgName));
				Intent intent = new Intent(Intent.ACTION_DELETE, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (JSONException e) {
		} catch (IOException e) {
		}

		return true;
	}
}
