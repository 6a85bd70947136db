package com.drarivik.ShouJiKong.service.apprundb;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.service.download.CListAppBean;

import java.util.List;
import java.util.Map;

/**
 * The daemon's table of app MD5s (TABLE_NAME_MARKETMD5APPLIST) as the UI process reaches it
 * through AppMD5Proxy. type is a SQLType ordinal.
 */
public interface IAppMD5Service extends IInterface {
	void executeApp(String sql, CListAppBean app, int type) throws RemoteException;

	void executeAppList(String sql, List<CListAppBean> apps, int type) throws RemoteException;

	CListAppBean executeByPkname(String sql, String pkname, int type) throws RemoteException;

	Map queryAllApps() throws RemoteException;
}
