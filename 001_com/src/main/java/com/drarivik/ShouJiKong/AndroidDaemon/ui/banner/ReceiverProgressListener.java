/*
 * Broadcast-side progress listener that re-attaches the manager's forwarder for a download ID.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadProgressListener;

//下载状态为-1或0时重新绑定已注册的监听
class ReceiverProgressListener implements DownloadProgressListener {
	final BannerDownloadManager manager;
	
	ReceiverProgressListener(BannerDownloadManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void progressListener(int progress, String pkName, int id, int state) {
		// Ignores every other state, and IDs with no registered group, so only tracked downloads
		// are rebound.
		if(state != -1 
				&& state != 0) {
			return;
		}
		
		if(manager.listenerGroups.indexOfKey(id) < 0) {
			return;
		}
		
		manager.bindListener(id);
	}
}
