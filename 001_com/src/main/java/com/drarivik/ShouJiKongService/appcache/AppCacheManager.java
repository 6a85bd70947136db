/*
 * Keeps one process-wide map from package name to AppCacheEntry and answers app-list and signature
 * requests from it. refresh refills the map from the cache database. The two lookups reuse an
 * entry only while its APK's modification time matches; otherwise they rebuild it from
 * PackageManager data and put it back in the map. Only refresh is synchronized, so lookups may run
 * while it clears and refills the map.
 */
package com.drarivik.ShouJiKongService.appcache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.drarivik.ShouJiKongService.checksum.PackageUtils;
import com.drarivik.ShouJiKongService.server.v2.stub.CAppManager;
import com.drarivik.common.utils.LogUtils;
import com.drarivik.common.utils.StringUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * 应用详细列表缓存
 *
 */
public final class AppCacheManager 
{
	private static final AppCacheManager INSTANCE = new AppCacheManager();  
	
	private final ConcurrentHashMap<String, AppCacheEntry> cacheMap = new ConcurrentHashMap<String, AppCacheEntry>();
	  
	public static AppCacheManager getInstance() {  
	    return INSTANCE;  
	}
	
	/**
	 * The map is cleared first, so entries rebuilt in memory since the last load are dropped; a
	 * null context leaves it untouched.
	 */
	public final synchronized void refresh(Context context)
	{
		if (context != null)
		{
			CacheDbLoader dbLoader = new CacheDbLoader(context);
			cacheMap.clear();
			dbLoader.loadEntries(cacheMap);
			dbLoader.close();
		}
	}
	
	/**
	 * Returns null for a null context, else a possibly empty array of toJson objects; types other
	 * than NORMAL and SYSTEM do not filter on the system flag.
	 */
	public final JSONArray getAppList(Context context, CAppManager.APP_LIST_TYPE eType)
	{
		if (context == null) return null;
		
		JSONArray jsonArray = null;
		do 
		{
			jsonArray = new JSONArray();
			List<PackageInfo> packageInfoList = PackageUtils.getInstalledPackages(context);
			
			PackageManager pManager = context.getPackageManager();
			for (PackageInfo packageInfo : packageInfoList)
			{
				final int flags = packageInfo.applicationInfo.flags;
				// 应用程序信息中标签是否有 FLAG_SYSTEM
	        	final boolean isSystem = ( 1 == (flags & ApplicationInfo.FLAG_SYSTEM) );
	        	if (CAppManager.APP_LIST_TYPE.NORMAL == eType)
				{
					if (isSystem) continue;
				}
				else if (CAppManager.APP_LIST_TYPE.SYSTEM == eType)
				{
	        		if (!isSystem) continue;
				}

				// 从缓存中读取信息
	        	AppCacheEntry appInfo = cacheMap.get(packageInfo.packageName);
	            // A reinstall or update changes the APK time and forces a rebuild; a null build,
	            // as for this service's own package, leaves it out of the list.
	            if (appInfo == null || 
	            	!isFileUnchanged(appInfo.lastModified, packageInfo.applicationInfo.publicSourceDir)) 
	            {
	                appInfo = buildAppEntry(pManager, packageInfo);
	                if (appInfo == null) continue;
					cacheMap.remove(appInfo.packageName);
					cacheMap.put(appInfo.packageName, appInfo);
	            }
				jsonArray.put(appInfo.toJson());
			}
		}while (false);
		
		return jsonArray;
	}
	
	/**
	 * Returns {signature, md5Sign}, or two empty strings for null input or an uninstalled package.
	 * Hashes are recomputed when the entry is missing or stale, or when either hash is empty or
	 * blank.
	 */
	public final String[] getAppSignature2(Context context, String strPkg)
	{
		String[] signatures = {"", ""};
		if (context != null && strPkg != null)
		{
			try 
			{
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(strPkg, 0);
				
				AppCacheEntry appInfo = cacheMap.get(strPkg);
	            if (appInfo == null || 
	            	!isFileUnchanged(appInfo.lastModified, packageInfo.applicationInfo.publicSourceDir) ||
	            	appInfo.signature.equals("") ||
					StringUtils.isBlank(appInfo.md5Sign)) 
	            {
	                appInfo = buildAppEntry(context.getPackageManager(), packageInfo);
	                if (appInfo != null)
	                {
					    signatures = PackageUtils.getSignatureHashes(context, appInfo.packageName);
	                	
	                	appInfo.signature = signatures[0];
	    				appInfo.md5Sign = signatures[1];
	    				
	    				cacheMap.remove(appInfo.packageName);
						cacheMap.put(appInfo.packageName, appInfo);
	                }
	                else
	                {
	                	LogUtils.Logger.error("CAppCache", "getAppSignature() appInfo == null 1");
	                }
	            }
	            else
	            {
	            	// The map is read again, so a refresh in between can leave it null.
	            	appInfo = cacheMap.get(strPkg);
	            	if (appInfo != null)
	            	{
		            	signatures[0] = appInfo.signature;
		            	signatures[1] = appInfo.md5Sign;
	            	}
	            	else
	            	{
	                	LogUtils.Logger.error("CAppCache", "getAppSignature() appInfo == null 2");
	            	}
	            }
			} 
			catch (NameNotFoundException e) 
			{
				LogUtils.Logger.logException("CAppCache", e);
			}
		}
		else
		{
        	LogUtils.Logger.error("CAppCache", "getAppSignature() null return");
		}
		return signatures;
	}
	
	/**
	 * isSystem, dataSize and the hashes keep their defaults. lastUpTime is the file time in
	 * seconds, e.g. 12345 ms gives 12, while lastModified keeps milliseconds for isFileUnchanged.
	 */
	private static AppCacheEntry buildAppEntry(PackageManager pManager, 
			   								   PackageInfo pInfo)
	{
		AppCacheEntry appInfo = null;
		do 
		{
			if (pManager == null || pInfo == null) break;
			if ("com.drarivik.ShouJiKongService".equals(pInfo.packageName))
			{
				break;
			}
			
			appInfo = new AppCacheEntry();
			
			appInfo.packageName = pInfo.packageName; 
			appInfo.versionCode = pInfo.versionCode;
			appInfo.versionName = pInfo.versionName;
			appInfo.flags = pInfo.applicationInfo.flags; 
			appInfo.label = pInfo.applicationInfo.loadLabel(pManager).toString();
			
			File file = new File(pInfo.applicationInfo.publicSourceDir); 
			appInfo.appSize = file.length();
			appInfo.lastUpTime = file.lastModified()/1000;
			appInfo.lastModified = file.lastModified();
			
        } while (false);
		
		return appInfo;
	}
	
	/**
	 * A missing file reads as time 0, matching only an entry stored with 0.
	 */
	private static boolean isFileUnchanged(long fileModifyTime, 
											String filePathStr)
	{
		File file = new File(filePathStr);
		final long TmpfileModifyTime = file.lastModified();
		return ( fileModifyTime == TmpfileModifyTime );
	}

}
