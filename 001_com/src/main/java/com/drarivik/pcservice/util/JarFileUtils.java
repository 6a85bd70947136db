/*
 * Manages the plugin jar at filesDir/microservice.jar: it decides whether the bundled copy must be
 * extracted again, copies it and reads the app's versionCode. A copy is needed when the file is
 * missing, or when the versionCode recorded after the last successful copy differs from the
 * installed app's. For example, recorded 12 and installed 13 triggers a copy.
 */
package com.drarivik.pcservice.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.drarivik.pcservice.jar.AssetDexCopier;
import com.drarivik.pcservice.jar.PcServicePrefs;

import java.io.File;

/**
 * Jar 包工具类
 */
public class JarFileUtils {

	/**
	 * 获取jar的存放地址
	 */
	public static String getJarPath(Context context) {
		if (context != null) {
			return context.getFilesDir() + File.separator + "microservice.jar";
		} else {
			return null;
		}
	}

	/**
	 * 复制jar文件，成功后记录当前版本号
	 */
	public static boolean copyJarFile(Context context) {
		boolean ret = false;

		if (context != null) {
			ret = AssetDexCopier.copyAssetDex(context, getJarPath(context));
			// The version is recorded only on success, so a failed copy is retried on the next
			// check.
			if (ret) {
				PcServicePrefs.saveLastCopyVersion(getVersionCode(context));
			}
		}
		return ret;
	}

	public static boolean isCopyNeeded(Context context) {
		boolean ret = true;
		if (context == null) {
			return false;
		}

		Log.d("PCService", "JarFileHandler->isNeedCopyAssetsJarFile ");
		String jarFileDir = getJarPath(context);
		File jarFile = new File(jarFileDir);
		if (jarFile.exists()) {
			// 0 is the default when no copy was ever recorded; if getVersionCode also falls back
			// to 0, an existing file counts as current.
			int versionCode = PcServicePrefs.getLastCopyVersion(0);
			if (getVersionCode(context) == versionCode) {
				ret = false;
			}
		}
		return ret;
	}

	public static int getVersionCode(Context context) {
		// Falls back to 0 for a null context or an unknown package name.
		int versionCode = 0;
		if (context != null) {
			try {
				String packageName = context.getPackageName();
				PackageInfo info = context.getPackageManager().getPackageInfo(
						packageName, PackageManager.GET_ACTIVITIES);

				Log.d("PCService",
						"JarFileHandler->getVersionCode : "
								+ context.getPackageName() + " : "
								+ info.versionCode);

				versionCode = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return versionCode;
	}

	public static boolean fileExists(String filename) {
		boolean ret = false;

		// Null or empty paths count as missing, before any File is built.
		if (TextUtils.isEmpty(filename) == true) {
			return ret;
		}

		File file = new File(filename);
		ret = file.exists();
		return ret;
	}
}
