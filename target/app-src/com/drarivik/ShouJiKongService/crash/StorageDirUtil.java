package com.drarivik.ShouJiKongService.crash;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class StorageDirUtil {
	public static String getSubDirectory(Context context, String subdir) {
		String dpath = getFilesDirectoryPath(context);
		// Returns null when no base path exists. A non-empty subdir yields a path ending in "/",
		// and mkdirs failures are ignored.
		if (TextUtils.isEmpty(dpath)) {
			dpath = null;
		} else if (!TextUtils.isEmpty(subdir)) {
			try {
				dpath = dpath + "/" + subdir + "/";
				new File(dpath).mkdirs();
			} catch (Exception e) {
			}
		}
		return dpath;
	}
	
	public static String getDirectoryEnsured(Context context) {
		String dpath = getFilesDirectoryPath(context);
		if (TextUtils.isEmpty(dpath)) {
			dpath = null;
		} else {
			new File(dpath).mkdirs();
		}
		return dpath;
	}

	/*
	 * 本产品崩溃和捕获的所有崩溃日志存放目录
	 */
	public static String getCrashDirectory(Context context) {
		return getSubDirectory(context, "crash");
	}

	private static File getExternalFilesDirectory(Context context) {
		File file = null;
		if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			try {
				file = context.getExternalFilesDir(null);
			} catch (Exception e) {
			}
		}
		return file;
	}

	private static String getFilesDirectoryPath(Context context) {
		String dpath = null;
		if (context != null) {
			File externalFilesDir = getExternalFilesDirectory(context);
			if (externalFilesDir != null) {
				dpath = externalFilesDir.getAbsolutePath();
			}
			try {
				// If getExternalFilesDir gave nothing, builds the same layout by hand under the
				// external storage root. Only a null context leaves the result null.
				if (TextUtils.isEmpty(dpath)) {
					File extStore = Environment.getExternalStorageDirectory();
					File dirsdir = new File(extStore, "/android/data/" + context.getPackageName() + "/files/");
					dpath = dirsdir.getAbsolutePath();
				}
				new File(dpath + "/").mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dpath;
	}
	
	public static String getCrashDirPath(Context context){
		String dirPath;
		// Without mounted external storage, uses the private "crash" directory from getDir, which
		// Android names "app_crash".
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dirPath = getCrashDirectory(context);
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdir();
			}
		} else {
			dirPath = context.getDir("crash", 0).toString();
		}
		return dirPath;
	}
	
	public static String getAppDirPath(Context context) {
		String dirPath;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dirPath = getDirectoryEnsured(context);
			if (dirPath != null) {
				File dir = new File(dirPath);
				if (!dir.exists()) {
					dir.mkdir();
				}
			}
		} else {
			dirPath = context.getDir("", 0).toString();
		}
		return dirPath;
	}
}
