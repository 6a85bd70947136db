package com.drarivik.ShouJiKong.service.download;

import android.os.RemoteException;

/**
 * What the daemon's download service tells its client: a task's progress, an app record that
 * changed, the number of tasks, and that tasks were queued.
 */
public interface DownloadListener {
	void onProgress(int appId, int state, int progress) throws RemoteException;

	void onAppUpdated(CListAppBean app) throws RemoteException;

	void onTaskCountChanged(int count) throws RemoteException;

	void onDownloadsQueued() throws RemoteException;
}
