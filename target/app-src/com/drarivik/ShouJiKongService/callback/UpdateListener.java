package com.drarivik.ShouJiKongService.callback;

/**
 * Callback fired on each progress step; it carries no progress value itself.
 */
public interface UpdateListener {

	/**
	 * 进度更新
	 */
	public void onProgress();
}
