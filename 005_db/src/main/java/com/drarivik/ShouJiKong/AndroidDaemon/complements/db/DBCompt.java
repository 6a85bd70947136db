/*
 * Entry point through which the host drives the database plugin via IDBInvoke. setContext stores a
 * static Context that init checks and that ShoujikongDbHelper reads, so it must come before
 * handleSQL. handleSQL forwards requests to DbEngine, and onDestroy closes DbEngine.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.db;

import android.content.Context;

public class DBCompt implements IDBInvoke {

	public static Context mContext;

	@Override
	public int getVersion() {
		return DbVersion.COMPT_VERSION;
	}

	@Override
	public int supportedMinCallbackVersion() {
		return DbVersion.SUPPORT_MAIN_VERSION;
	}

	@Override
	public boolean init() {
		if (mContext != null) {
			return true;
		}
		return false;
	}

	@Override
	public void unInit() {

	}

	@Override
	public void setCallbackVersion(Object iter) {

	}

	@Override
	public void setLogIter(Object logIter) {

	}

	@Override
	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public void setDbDataIter(Object dbDataIter) {

	}

	@Override
	public void setNetWorkStateIter(Object iter) {

	}

	@Override
	public void setUiHandleCallback(Object iter) {

	}

	@Override
	public Object handleSQL(String action, Object SQlData, short sqlType,
			String tableName) {
		if (mContext == null) {
			throw new RuntimeException("db compt context not init");
		}
		// The context is checked before the type, so an uninitialised plugin throws even for a bad
		// type. Types outside 1..6, such as 0 or 7, return null without reaching DbEngine.
		if (sqlType < 1 || sqlType > 6) {
			return null;
		}
		return DbEngine.getInstance().handleSQL(action, SQlData, sqlType,
				tableName);
	}

	@Override
	public void onDestroy() {
		DbEngine.getInstance().close();
	}
}
