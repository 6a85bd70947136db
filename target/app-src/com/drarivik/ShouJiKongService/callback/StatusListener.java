package com.drarivik.ShouJiKongService.callback;

/**
 * 一个监听器
 */
public interface StatusListener {

	/**
	 * 成功执行
	 */
	public void onSuccess();
	
	/**
	 * 执行失败
	 */
	public void onFailure();
}
