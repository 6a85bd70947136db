package com.drarivik.ShouJiKong.service.apprundb;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.service.download.CListAppBean;

import java.util.List;
import java.util.Map;

/**
 * The daemon's market app table (TABLE_NAME_MARKETAPPLIST: upgradable and ignored apps) as the UI
 * process reaches it through AppDbProxy. sql names the statement, type is a SQLType ordinal.
 */
public interface IProcessService extends IInterface {
	void insertApp(String sql, CListAppBean app, int type) throws RemoteException;

	void insertAppList(String sql, List<CListAppBean> apps, int type) throws RemoteException;

	List<CListAppBean> queryAllUpgradeApps(String sql, int type) throws RemoteException;

	int countAppByPackage(String sql, String pkname, int type) throws RemoteException;

	CListAppBean queryAppByPackage(String sql, String pkname, int type) throws RemoteException;

	void deleteAppById(String sql, int id, int type) throws RemoteException;

	Map queryIgnoredApps() throws RemoteException;
}
