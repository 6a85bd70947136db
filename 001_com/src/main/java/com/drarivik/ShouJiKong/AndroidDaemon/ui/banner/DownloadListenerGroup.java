/*
 * Holds the listeners for one download ID and passes each progress update to all of them.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadProgressListener;

class DownloadListenerGroup {
	final BannerDownloadManager manager;
	
	public int downloadId = -1;
	private List<DownloadProgressListener> listeners = null;
	
	public DownloadListenerGroup(BannerDownloadManager manager, int downloadId) {
		this.manager = manager;
		// Wrapped with Collections.synchronizedList, so each single add, remove or contains call
		// is atomic.
		listeners = Collections.synchronizedList(new ArrayList<DownloadProgressListener>());
		this.downloadId = downloadId;
	}
	
	public void addListener(DownloadProgressListener listener) {
		// Adding the same listener twice keeps one entry, so it is notified once per update.
		if(!listeners.contains(listener))
			listeners.add(listener);
	}
	
	public void removeListener(DownloadProgressListener listener) {
		if(listeners.contains(listener))
			listeners.remove(listener);
	}
	
	public void notifyProgress(int downloadId, int progress, int state) {
		// Iterates over a copy, so a listener may unregister itself during the callback without
		// disturbing the loop.
		for(DownloadProgressListener listener : listeners.toArray(new DownloadProgressListener[0])) {
			if(listener != null) {
				listener.onProgress(downloadId, progress, state);
			}
		}
	}
	
	@Override
	public boolean equals(Object o) {
		// Groups are equal when their download IDs match; other objects fall back to identity.
		if(o == null || !(o instanceof DownloadListenerGroup)) {
			return super.equals(o);
		}
		
		DownloadListenerGroup that = (DownloadListenerGroup) o;
		return that.downloadId == downloadId;
	}
}
