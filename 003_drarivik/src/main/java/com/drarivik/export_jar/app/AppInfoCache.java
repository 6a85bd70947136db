package com.drarivik.export_jar.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drarivik.export_jar.manager.CAppManager.APP_LIST_TYPE;
import com.drarivik.export_jar.util2.StringUtil;
import com.drarivik.export_jar.util2.AppLog.Logger;
import com.drarivik.export_jar.media.bean.AppSizeInfo;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/** 应用信息缓存 */
public final class AppInfoCache {
	public static AppInfoCache getInstance() {
		return instance;
	}

	private static final AppInfoCache instance = new AppInfoCache();

	private final ConcurrentHashMap<String, AppSizeInfo> cache = new ConcurrentHashMap<String, AppSizeInfo>();

	/** 创建应用信息对象 */
	private static AppSizeInfo createAppInfo(PackageManager pm,
			PackageInfo packageInfo) {
		if ((pm == null) || (packageInfo == null)
				|| "com.drarivik.ShouJiKongService"
						.equals(packageInfo.packageName)) {
			return null;
		}

		AppSizeInfo jAppInfo = new AppSizeInfo();
		jAppInfo.pkgName = packageInfo.packageName;
		jAppInfo.versionCode = packageInfo.versionCode;
		jAppInfo.verName = packageInfo.versionName;
		jAppInfo.flags = packageInfo.applicationInfo.flags;
		jAppInfo.name = packageInfo.applicationInfo.loadLabel(pm).toString();

		File file = new File(packageInfo.applicationInfo.publicSourceDir);
		jAppInfo.appSize = file.length();
		jAppInfo.lastUpTime = file.lastModified() / 1000;
		jAppInfo.installTime = file.lastModified();

		return jAppInfo;
	}

	private static boolean isFileUnchanged(long id, String fileName) {
		File file = new File(fileName);
		return (id == file.lastModified());
	}

	/** 获取应用列表 */
	public final JSONArray getAppList(Context context, APP_LIST_TYPE type) {
		if (context == null) {
			return null;
		}

		JSONArray jsonArray = new JSONArray();

		List<PackageInfo> packageInfos = AppHelper
				.getInstalledPackages(context);
		PackageManager pm = context.getPackageManager();
		for (PackageInfo packageInfo : packageInfos) {
			int flags = packageInfo.applicationInfo.flags;
			if (APP_LIST_TYPE.NORMAL == type) {// list normal App

				if (1 == (flags & ApplicationInfo.FLAG_SYSTEM)) {
					continue;
				}
			} else if (APP_LIST_TYPE.SYSTEM == type) {// list system App
				if (1 != (flags & ApplicationInfo.FLAG_SYSTEM)) {
					continue;
				}
			}

			AppSizeInfo appInfo = cache.get(packageInfo.packageName);
			if ((null == appInfo)
					|| !AppInfoCache.isFileUnchanged(appInfo.installTime,
							packageInfo.applicationInfo.publicSourceDir)) {
				appInfo = createAppInfo(pm, packageInfo);
				if (appInfo == null) {
					continue;
				}

				cache.remove(appInfo.pkgName);
				cache.put(appInfo.pkgName, appInfo);
			}

			jsonArray.put(appInfo.toJson());
		}

		return jsonArray;
	}

	/**
	 * Reloads the cache from the database.
	 * 
	 * @param context
	 */
	public final synchronized void reloadCache(Context context) {
		if (context != null) {
			AppCacheDatabase appCacheDatabase = new AppCacheDatabase(context);
			cache.clear();
			appCacheDatabase.loadAll(cache);
			appCacheDatabase.close();
		}
	}
	
	// 获取某个应用的签名（SHA1与MD5值）
	public final String[] getAppSignature2(Context context, String pkgName) {
		String[] signArray = new String[] { "", "" };
		if (context == null || pkgName == null) {
			Logger.debug("CAppCache", "getAppSignature() null return");
			return signArray;
		}
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(pkgName,
					0);
			// package change
			AppSizeInfo appInfo = cache.get(pkgName);
			if (appInfo == null || !AppInfoCache.isFileUnchanged(appInfo.installTime, packageInfo.applicationInfo.publicSourceDir) || 
					appInfo.appLabel.equals("") || StringUtil.isBlank(appInfo.appIconPath)) {
				AppSizeInfo info = AppInfoCache.createAppInfo(context.getPackageManager(), packageInfo);
				if (info != null) {
					signArray = AppHelper.getAppSignatures(context, info.pkgName);
					info.appLabel = signArray[0];
					info.appIconPath = signArray[1];
					cache.remove(info.pkgName);
					cache.put(info.pkgName, info);
				} else {
					Logger.debug("CAppCache", "getAppSignature() appInfo == null 1");
					return signArray;
				}
			} else {
				appInfo = cache.get(pkgName);
				if (appInfo != null) {
					signArray[0] = appInfo.appLabel;
					signArray[1] = appInfo.appIconPath;
				} else {
					Logger.debug("CAppCache", "getAppSignature() appInfo == null 2");
					return signArray;
				}
			}
		} catch (PackageManager.NameNotFoundException e1) {
			Logger.error("CAppCache", e1);
		}
		return signArray;
	}

	/**
	 * 保存应用信息缓存
	 * 
	 * @param context
	 */
	public final synchronized void saveCache(Context context) {
		if (context != null) {
			AppCacheDatabase appCacheDatabase = new AppCacheDatabase(context);
			appCacheDatabase.clearTable();
			appCacheDatabase.insertAll(cache);
			appCacheDatabase.close();
		}
	}
}
