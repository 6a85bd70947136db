/*
 * Opens the shared cache database and copies every app_cache_list row into a map keyed by package
 * name; callers construct it, call loadEntries, then close.
 */
package com.drarivik.ShouJiKongService.appcache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.ConcurrentHashMap;

public final class CacheDbLoader 
{
	private SQLiteDatabase db = null;
	
	public CacheDbLoader(Context context)
	{
		CacheDatabaseHelper dbHelper = CacheDatabaseHelper.getInstance(context);
		db = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Columns are read by index, so they must stay in the order of the create statement, with
	 * index 1 being the stored APK time. A failure stops reading and leaves the rows read so far
	 * in the map.
	 */
	public final void loadEntries(ConcurrentHashMap<String, AppCacheEntry> map)
	{
		if (db == null || map == null) return;
		
		Cursor cursor = null;
		try 
		{
			cursor = db.query("app_cache_list", null, null, null, null, null, null);
			
			// 读取所有记录
			while (cursor.moveToNext())
			{
				AppCacheEntry cacheEntry = new AppCacheEntry();
				
				cacheEntry.packageName = cursor.getString(0);
				cacheEntry.lastModified = cursor.getLong(1);
				
				cacheEntry.versionCode = cursor.getInt(2);
				cacheEntry.versionName = cursor.getString(3);
				cacheEntry.label =  cursor.getString(4);
				
				cacheEntry.flags = cursor.getInt(5);
				cacheEntry.appSize = cursor.getLong(6);
				cacheEntry.dataSize = cursor.getLong(7);
				cacheEntry.isSystem = ( 1==cursor.getInt(8) );
				
				cacheEntry.shareUserId = cursor.getString(9);
				cacheEntry.lastUpTime = cursor.getLong(10);
				cacheEntry.signature = cursor.getString(11);
				cacheEntry.md5Sign = cursor.getString(12);

			    map.put(cacheEntry.packageName, cacheEntry);
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		finally 
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}
	
	/**
	 * Nulls the handle, so a second close does nothing and a later loadEntries returns at once.
	 */
	public final void close()
	{
		if (db != null)
		{
			db.close();
			db = null;
		}
	}
}
