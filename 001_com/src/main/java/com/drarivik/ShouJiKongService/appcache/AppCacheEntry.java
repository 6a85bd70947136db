/*
 * Holds one installed package's details and sizes as public fields and turns them into JSON for
 * replies: toJson gives the app-list shape and toCacheJson the storage-size shape. Every size, and
 * lastUpTime, is written as a decimal string rather than a JSON number.
 */
package com.drarivik.ShouJiKongService.appcache;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * 应用详细信息
 *
 */
public final class AppCacheEntry
{
	/**
	 * Raw ApplicationInfo flags, copied from the package manager or read back from the cache
	 * table.
	 */
	public int flags = 0; 
	public int versionCode = 0;
	public long lastUpTime = 0; 
	public long appSize = 0;
	public long dataSize = 0;
	public long tempSize = 0;
	public long cacheSize = 0;
	public long extCodeSize = 0;
	public long extCacheSize = 0;
	public long extDataSize = 0;
	public boolean isSystem = false;
	
	public String label = "";
	public String packageName = "";
	public String versionName = "";
	public String shareUserId = "";
	public String signature = "";
	public String md5Sign = "";

	public long lastModified = 0;
	
	/**
	 * If a put fails, the exception is printed and the object built so far is returned. The APK
	 * size is sent under both app_size and size.
	 */
	public final JSONObject toJson()
	{
		JSONObject returnJson = new JSONObject();
        try 
        {
			returnJson.put("ver_code", versionCode);
			returnJson.put("ver_name", versionName);
			
			returnJson.put("pkg_name", packageName);
			returnJson.put("name",  label);
			returnJson.put("flags", flags); 
			returnJson.put("app_size", formatSize(appSize));
			returnJson.put("size", formatSize(appSize));
			returnJson.put("data_size", formatSize(dataSize));
			returnJson.put("is_system", isSystem);
			returnJson.put("share_user_id", shareUserId); 
			returnJson.put("last_up_time", formatSize(lastUpTime));
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
        
        return returnJson;
	}
	
	public final JSONObject toCacheJson()
	{
		JSONObject returnJson = new JSONObject();
        try 
        {
			returnJson.put("pkg_name", packageName);
			returnJson.put("app_size", formatSize(appSize));
			returnJson.put("cache_size", formatSize(cacheSize));
			returnJson.put("data_size", formatSize(dataSize));
			returnJson.put("ext_code_size", formatSize(extCodeSize));
			returnJson.put("ext_cache_size", formatSize(extCacheSize));
			returnJson.put("ext_data_size", formatSize(extDataSize));
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
        
        return returnJson;
	}
	
	/**
	 * Locale.ROOT keeps ASCII digits whatever the device locale; for example 2048 becomes "2048".
	 */
	private static String formatSize(long lSize)
	{
		return String.format(Locale.ROOT, "%d", lSize);
	}
}
