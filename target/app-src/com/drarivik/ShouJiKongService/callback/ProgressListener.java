package com.drarivik.ShouJiKongService.callback;

/**
 * Callback pair that marks when a progress run starts and when it stops.
 */
public interface ProgressListener {

	/**
	 * 进度开始
	 */
	public void onStart2();
	
	/**
	 * 进度结束
	 */
	public void onStop();
	
}
