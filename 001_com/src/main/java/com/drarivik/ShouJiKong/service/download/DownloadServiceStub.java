package com.drarivik.ShouJiKong.service.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import java.util.List;

/**
 * Binder side of IDownloadService: each call the UI's DownloadManager makes is handed on to the
 * daemon's DownloadServiceImpl under its own names. asInterface hands back the service object that
 * lives in this process.
 */
public abstract class DownloadServiceStub extends Binder implements IDownloadService {
	static final String DESCRIPTOR = "com.drarivik.ShouJiKong.service.download.IDownloadService";

	public DownloadServiceStub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static IDownloadService asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		return local instanceof IDownloadService ? (IDownloadService) local : null;
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	public abstract void setDownloadListener(DownloadListener listener);

	public abstract boolean startDownload(CListAppBean bean);

	public abstract void pauseDownload(CListAppBean bean);

	public abstract void deleteDownload(CListAppBean bean);

	public abstract void startDownloads(List<CListAppBean> data);

	public abstract void deleteDownloads(List<CListAppBean> data);

	public abstract void pauseDownloads(List<CListAppBean> data);

	public abstract void queueWaitingDownload(CListAppBean data, boolean interactive);

	public abstract void queueWaitingDownloads(List<CListAppBean> data, boolean interactive);

	public abstract void resumeStoppedDownloads(boolean clearWaitingQueue);

	public abstract void restoreDownload(CDownloadInfo item, boolean check);

	public abstract List<CDownloadInfo> getDownloadInfos();

	public abstract int getRunningCount();

	public abstract int getStoppedCount();

	public abstract double getStoppedSizeMb();

	public abstract void setPaused(boolean pauseAll);

	public abstract boolean isPaused();

	@Override
	public void setCallback(DownloadListener callback) {
		setDownloadListener(callback);
	}

	@Override
	public List<CDownloadInfo> getDownloadList() {
		return getDownloadInfos();
	}

	@Override
	public int getActiveCount() {
		return getRunningCount();
	}

	@Override
	public void queue(CListAppBean app, boolean show) {
		queueWaitingDownload(app, show);
	}

	@Override
	public void queueList(List<CListAppBean> apps, boolean show) {
		queueWaitingDownloads(apps, show);
	}

	@Override
	public boolean addApp(CListAppBean app) {
		return startDownload(app);
	}

	@Override
	public void addApps(List<CListAppBean> apps) {
		startDownloads(apps);
	}

	@Override
	public void removeApp(CListAppBean app) {
		pauseDownload(app);
	}

	@Override
	public void removeApps(List<CListAppBean> apps) {
		pauseDownloads(apps);
	}

	@Override
	public void cancelApp(CListAppBean app) {
		deleteDownload(app);
	}

	@Override
	public void cancelApps(List<CListAppBean> apps) {
		deleteDownloads(apps);
	}

	@Override
	public void setAutoDownload(boolean enable) {
		resumeStoppedDownloads(enable);
	}

	@Override
	public void setDownloadOnWifiOnly(boolean enable) {
		setPaused(enable);
	}

	@Override
	public boolean isDownloadAllowed() {
		return isPaused();
	}

	@Override
	public void startDownload(CDownloadInfo info, boolean ignoreSdCard) {
		restoreDownload(info, ignoreSdCard);
	}

	@Override
	public double getTotalSpeed() {
		return getStoppedSizeMb();
	}

	@Override
	public int getDownloadingCount() {
		return getStoppedCount();
	}
}
