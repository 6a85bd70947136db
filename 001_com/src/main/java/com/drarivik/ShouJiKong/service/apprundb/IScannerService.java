package com.drarivik.ShouJiKong.service.apprundb;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.service.download.CListAppBean;

import java.util.List;

/**
 * The daemon's table of reported market apps (TABLE_NAME_MARKETREPORTSAPPLIST) as the UI process
 * reaches it through AppReportProxy. type is a SQLType ordinal.
 */
public interface IScannerService extends IInterface {
	void insertOrUpgradeReportApp(String sql, CListAppBean app, int type) throws RemoteException;

	List<CListAppBean> insertAllReportApps(String sql, List<CListAppBean> apps, int type) throws RemoteException;

	CListAppBean queryReportAppById(String sql, int id, int type) throws RemoteException;
}
