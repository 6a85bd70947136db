package com.drarivik.ShouJiKong.AndroidDaemon.complements.db;

import android.content.Context;

/**
 * What the host calls on the db plug-in's entry (DBCompt), by reflection on these names.
 */
public interface IDBInvoke {
	int getVersion();

	int supportedMinCallbackVersion();

	boolean init();

	void unInit();

	void setCallbackVersion(Object iter);

	void setLogIter(Object logIter);

	void setContext(Context context);

	void setDbDataIter(Object dbDataIter);

	void setNetWorkStateIter(Object iter);

	void setUiHandleCallback(Object iter);

	Object handleSQL(String action, Object SQlData, short sqlType, String tableName);

	void onDestroy();
}
