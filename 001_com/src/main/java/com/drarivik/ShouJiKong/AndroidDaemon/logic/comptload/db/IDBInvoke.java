package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.db;

import android.content.Context;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ICallbackVersion;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.IDdDataCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.ILogCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.INetWorkStateCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.IUiHandleCallback;

/**
 * What the host calls on the loaded db component (DBInvokeAdapter forwards it by reflection).
 */
public interface IDBInvoke {
	int getVersion();

	int supportedMinCallbackVersion();

	boolean init();

	void unInit();

	void setCallbackVersion(ICallbackVersion ver);

	void setLogIter(ILogCallback iter);

	void setContext(Context context);

	void setDbDataIter(IDdDataCallback iter);

	void setNetWorkStateIter(INetWorkStateCallback iter);

	void setUiHandleCallback(IUiHandleCallback iter);

	Object handleSQL(String strdatabase, Object obj, short commandType, String strSQL);

	void onDestroy();
}
