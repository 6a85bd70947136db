/*
 * Declares a Binder-style remote interface: it extends IInterface and every method throws
 * RemoteException, so any call may cross a process boundary and fail with that exception. The
 * methods check and describe an app by package name, start and stop downloads keyed by URL, start
 * an install from a file path, report tab and statistics data, and register callbacks.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.os.IInterface;
import android.os.RemoteException;

public interface IWebViewFun extends IInterface {

	public String checkAppStatus(String packageName) throws RemoteException;

	// 开始下载应用;
	public void startDownloadTask(String url, String downloadName,
			String packageName, String iconUrl) throws RemoteException;

	// 开始安装包;
	public void startInstall(String filepath, String packageName)
			throws RemoteException;

	// 停止下载;
	public void stopDownloadTask(String url) throws RemoteException;
	
	public void infoc(String params) throws RemoteException;

	public void sendTabShow(String tabname, String apppage, int action)
			throws RemoteException;
	
	public void showContinueDown(boolean isShow, int progress,
			double curDownloadSize) throws RemoteException;

	public void setContinueDownLoad(boolean IsContinueDowning)
			throws RemoteException;

	public String getAppInfo(String pkgName) throws RemoteException;

	public void sendAwardNotification(String title, String content)
			throws RemoteException;

	public String getInfoc_Info(String table_name) throws RemoteException;

	/**
	 * Takes a callback object, unlike regCallback below, which receives only a String.
	 */
	public void registerDownloadCallBack(IDownloadCallBack callback)
			throws RemoteException;
	
	public void regCallback(String callBack) throws RemoteException;
	
	public void prepareUnBind() throws RemoteException;

}
