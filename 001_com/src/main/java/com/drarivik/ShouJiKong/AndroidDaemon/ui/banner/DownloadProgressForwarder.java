/*
 * Single progress listener installed as the download task. It hands each update to the manager,
 * which fans it out to the group for that download ID.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener;

class DownloadProgressForwarder implements DownloadProgressListener {
	final BannerDownloadManager manager;
	
	DownloadProgressForwarder(BannerDownloadManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void onProgress(int downloadId, int progress, int state) {
		manager.dispatchProgress(downloadId, progress, state);
	}
}
