/*
 * Keeps one app's progress listeners and passes download progress on to them. The list is
 * synchronized and ignores duplicate adds. notifyProgress loops over an array snapshot, so a
 * listener that adds or removes listeners during its callback does not disturb the loop. Two
 * holders count as equal when they share an appId.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.OnRangeChangedListener;

class AppDownloadListeners {
	final BannerManager manager;

	public int appId = -1; 
	
	private List<OnRangeChangedListener> listeners = Collections
			.synchronizedList(new ArrayList<OnRangeChangedListener>());

	public AppDownloadListeners(BannerManager manager, int appId) {
		this.manager = manager;
		this.appId = appId;
	}
	
	/**
	 * 添加下载监听器
	 * @param listener
	 */
	public void addListener(OnRangeChangedListener listener) {
		// A listener already in the list is not added again, so each one gets a single callback
		// per event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	/**
	 * 删除下载监听器
	 * @param listener
	 */
	public void removeListener(OnRangeChangedListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * 触发进度事件
	 * @param progress
	 * @param total
	 */
	public void notifyProgress(int appId, int progress, int total) {
		// The appId argument, not the field, is passed on to listeners.
		for (OnRangeChangedListener listener : listeners.toArray(new OnRangeChangedListener[0])) {
			if (listener != null) {
				listener.onRangeChanged(appId, progress, total);
			}
		}
	}
	
	/**
	 * 清理下载监听
	 */
	public void clearListeners() {
		if (!listeners.isEmpty()) {
			listeners.clear();
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof AppDownloadListeners) {
			AppDownloadListeners handler = (AppDownloadListeners) o;
			// Only appId is compared; the manager reference plays no part.
			return handler.appId == this.appId;
		}
		
		// Any object that is not an AppDownloadListeners falls back to Object identity, which
		// gives false here.
		return super.equals(o);
	}
}
