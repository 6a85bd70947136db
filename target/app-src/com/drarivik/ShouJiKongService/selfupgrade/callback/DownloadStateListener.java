package com.drarivik.ShouJiKongService.selfupgrade.callback;

import com.drarivik.ShouJiKongService.selfupgrade.model.DownloadState;

/**
 * 下载状态监听接口
 */
public interface DownloadStateListener {
	/**
	 * oldState版本的状态变更为 newState
	 * 
	 * @param oldState
	 *            旧状态
	 * @param newState
	 *            新状态
	 */
	public void onStateChanged(DownloadState oldState, DownloadState newState);
}
