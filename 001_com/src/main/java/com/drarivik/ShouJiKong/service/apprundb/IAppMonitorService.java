package com.drarivik.ShouJiKong.service.apprundb;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.service.download.CDownloadInfo;

import java.util.List;

/**
 * The daemon's table of downloads (TABLE_NAME_MARKETDOWNLOADINGAPPLIST) as the UI process reaches
 * it through DownloadingAppDbProxy. type is a SQLType ordinal.
 */
public interface IAppMonitorService extends IInterface {
	List<CDownloadInfo> queryAllDownloading() throws RemoteException;

	void updateDownloadApp(String sql, CDownloadInfo info, int type) throws RemoteException;

	void deleteDownloadByAppId(String sql, int appId, int type) throws RemoteException;

	void updateDownloadByPackage(String sql, String pkname, int type) throws RemoteException;

	CDownloadInfo queryDownloadByAppId(String sql, int appId, int type) throws RemoteException;

	CDownloadInfo queryDownloadByPackage(String sql, String pkname, int type) throws RemoteException;
}
