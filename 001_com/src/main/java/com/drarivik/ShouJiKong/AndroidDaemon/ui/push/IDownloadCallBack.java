package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback from WebViewService to a web page host: download state changes (as JSON),
 * progress, and whether to show the continue-download dialog.
 */
public interface IDownloadCallBack extends IInterface {

	void onDownLoadStatusChange(String json) throws RemoteException;

	void onDownLoadProgressChange(int id, int total, int current) throws RemoteException;

	void onShowContinueDownDialog(boolean isShow, int num, double downloadSize) throws RemoteException;
}
