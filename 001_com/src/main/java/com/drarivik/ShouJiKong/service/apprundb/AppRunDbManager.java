/*
 * Declares the six calls of the app run database service. Each may throw RemoteException because
 * AppRunDbManagerStub serves them over Binder and AppRunDbManagerProxy forwards them from other
 * processes.
 */
package com.drarivik.ShouJiKong.service.apprundb;

import java.util.List;
import java.util.Map;

public interface AppRunDbManager extends android.os.IInterface {
	void saveAppStat(com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy.CAppStat appStat)
			throws android.os.RemoteException;

	List loadAppRunList(int limit)
			throws android.os.RemoteException;

	Map queryAppRunStats(com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppRunDataQuery dataQuery)
			throws android.os.RemoteException;

	Map queryAllAppRunStats()
			throws android.os.RemoteException;

	List loadAllAppRuns()
			throws android.os.RemoteException;

	void clearAppRuns()
			throws android.os.RemoteException;
}
