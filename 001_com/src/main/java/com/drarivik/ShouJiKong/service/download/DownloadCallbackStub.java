package com.drarivik.ShouJiKong.service.download;

/**
 * Client side of the download service's callback: hands each DownloadListener call on under the
 * client's names (task progress, reload after queueing, task count, changed app record).
 */
public abstract class DownloadCallbackStub implements DownloadListener {

	public abstract void updateAppProgress(int appid, int downloadstate, int progress);

	public abstract void reloadDownloadingApps();

	public abstract void notifyTaskCount(int count);

	public abstract void onAppInfoReceived(CListAppBean appInfo);

	@Override
	public void onProgress(int appId, int state, int progress) {
		updateAppProgress(appId, state, progress);
	}

	@Override
	public void onAppUpdated(CListAppBean app) {
		onAppInfoReceived(app);
	}

	@Override
	public void onTaskCountChanged(int count) {
		notifyTaskCount(count);
	}

	@Override
	public void onDownloadsQueued() {
		reloadDownloadingApps();
	}
}
