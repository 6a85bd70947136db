/*
 * Routes download progress to banner listeners grouped by download ID. Registering a listener puts
 * it in the group for its ID and makes the shared forwarder the task of that ID's download record.
 * Progress then reaches dispatchProgress and from there every listener in the group. A receiver
 * listener is registered with DownloadAppReceiver when the singleton is built, and it rebinds the
 * forwarder for registered IDs when a download reports state -1 or 0.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.util.SparseArray;

import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener;

public class BannerDownloadManager {

	private static BannerDownloadManager instance = null;

	// 下载进度的监听者，按下载ID进行分组
	SparseArray<DownloadListenerGroup> listenerGroups = new SparseArray<DownloadListenerGroup>();

	/**
	 * One forwarder serves all downloads, and bindListener compares against it by identity to skip
	 * rebinding.
	 */
	private DownloadProgressListener progressListener = new DownloadProgressForwarder(this);
	
	private com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadProgressListener receiver = new ReceiverProgressListener(this);

	public synchronized static BannerDownloadManager getInstance() {
		if (instance == null) {
			instance = new BannerDownloadManager();
		}

		return instance;
	}

	private BannerDownloadManager() {
		DownloadAppReceiver.regObserver(receiver);
	}
	
	/**
	 * 绑定监听器
	 * 
	 * @param key
	 */
	synchronized final void bindListener(int key) {
		// Returns early when no downloading record exists for the ID, or when the forwarder is
		// already its task.
		DownloadInfo info = DownloadManager.getInstance().findDownloadingApp(
				key);

		if (info == null) {
			return;
		}

		if (info.getDownloadTask() == progressListener) {
			return;
		}

		info.setDownloadTask(progressListener);
	}

	/**
	 * 通知所有的下载监听者
	 * 
	 * @param downloadId
	 * @param progress
	 * @param state
	 */
	synchronized final void dispatchProgress(int downloadId, int progress, int state) {
		DownloadListenerGroup group = listenerGroups.get(downloadId);
		
		if(group != null) {
			group.notifyProgress(downloadId, progress, state);
		}
	}
	
	/**
	 * 注册一个监听器
	 * 
	 * @param downloadId
	 */
	public void registerListener(int downloadId, DownloadProgressListener listener) {
		// Creates the group on the first registration for an ID; later calls reuse it.
		if(listenerGroups.indexOfKey(downloadId) < 0) {
			DownloadListenerGroup group = new DownloadListenerGroup(this, downloadId);
			listenerGroups.put(downloadId, group);
		}
		
		listenerGroups.get(downloadId).addListener(listener);
		bindListener(downloadId);
	}
	
	public void unregisterListener(int downloadId, DownloadProgressListener listener) {
		if(listenerGroups.indexOfKey(downloadId) < 0) {			
			return;
		}
		
		listenerGroups.get(downloadId).removeListener(listener);		
	}
}
