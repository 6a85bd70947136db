package com.drarivik.ShouJiKong.service.download;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The daemon's download service as the UI process's DownloadManager drives it: queue, start,
 * cancel and remove downloads, read their state and speed, and get progress through a callback.
 */
public interface IDownloadService extends IInterface {
	void setCallback(DownloadListener callback) throws RemoteException;

	List<CDownloadInfo> getDownloadList() throws RemoteException;

	String getSpeedText(int appId) throws RemoteException;

	int getActiveCount() throws RemoteException;

	void queue(CListAppBean app, boolean show) throws RemoteException;

	void queueList(List<CListAppBean> apps, boolean show) throws RemoteException;

	boolean addApp(CListAppBean app) throws RemoteException;

	void addApps(List<CListAppBean> apps) throws RemoteException;

	void removeApp(CListAppBean app) throws RemoteException;

	void removeApps(List<CListAppBean> apps) throws RemoteException;

	void cancelApp(CListAppBean app) throws RemoteException;

	void cancelApps(List<CListAppBean> apps) throws RemoteException;

	void setAutoDownload(boolean enable) throws RemoteException;

	void setDownloadOnWifiOnly(boolean enable) throws RemoteException;

	boolean isDownloadAllowed() throws RemoteException;

	void startDownload(CDownloadInfo info, boolean ignoreSdCard) throws RemoteException;

	double getTotalSpeed() throws RemoteException;

	int getDownloadingCount() throws RemoteException;
}
