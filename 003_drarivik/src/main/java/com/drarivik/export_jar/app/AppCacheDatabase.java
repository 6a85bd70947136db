package com.drarivik.export_jar.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.export_jar.media.bean.AppSizeInfo;
import com.drarivik.export_jar.transport.cache.CacheDatabaseHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppCacheDatabase {
	public AppCacheDatabase(Context context) {
		db = CacheDatabaseHelper.getInstance(context).getWritableDatabase();
	}

	private SQLiteDatabase db = null;

	public final void clearTable() {
		if (db != null) {
			try {
				db.delete("app_cache_list", null, null);
			} catch (Exception e) {
			}
		}
	}

	public final void insertAll(ConcurrentHashMap<String, AppSizeInfo> cache) {
		if (cache == null || db == null) {
			return;
		}
		for (Map.Entry<String, AppSizeInfo> item : cache.entrySet()) {
			AppSizeInfo appInfo = item.getValue();
			if (appInfo == null) {
				continue;
			}

			ContentValues contentValues = new ContentValues();
			contentValues.put("pkg_name", appInfo.pkgName);
			contentValues.put("time_stamp", appInfo.installTime);
			contentValues.put("ver_code", appInfo.versionCode);
			contentValues.put("ver_name", appInfo.verName);
			contentValues.put("name", appInfo.name);
			contentValues.put("flags", appInfo.flags);
			contentValues.put("app_size", appInfo.appSize);
			contentValues.put("data_size", appInfo.dataSize);
			contentValues.put("is_system", appInfo.isSystem);
			contentValues.put("share_user_id", appInfo.shareUserId);
			contentValues.put("last_up_time", appInfo.lastUpTime);
			contentValues.put("sign", appInfo.appLabel);
			contentValues.put("md5_sign", appInfo.appIconPath);

			try {
				db.insert("app_cache_list", null, contentValues);
			} catch (Exception e) {
			}
		}
	}

	public final void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	public final void loadAll(ConcurrentHashMap<String, AppSizeInfo> out) {
		if (db == null || out == null) {
			return;
		}

		Cursor cursor = null;

		try {
			cursor = db.query("app_cache_list", null, null, null, null, null,
					null);
			while (cursor.moveToNext()) {
				AppSizeInfo appInfo = new AppSizeInfo();
				appInfo.pkgName = cursor.getString(0);
				appInfo.installTime = cursor.getLong(1);
				appInfo.versionCode = cursor.getInt(2);
				appInfo.verName = cursor.getString(3);		
				appInfo.name = cursor.getString(4);				
				appInfo.flags = cursor.getInt(5);
				appInfo.appSize = cursor.getLong(6);
				appInfo.dataSize = cursor.getLong(7);
				appInfo.isSystem = (1 == cursor.getInt(8));
				appInfo.shareUserId = cursor.getString(9);
				appInfo.lastUpTime = cursor.getLong(10);
				appInfo.appLabel = cursor.getString(11);
				appInfo.appIconPath = cursor.getString(12);
				
				out.put(appInfo.pkgName, appInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
