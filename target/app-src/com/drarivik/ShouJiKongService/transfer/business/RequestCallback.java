package com.drarivik.ShouJiKongService.transfer.business;

/**
 * 发送命令到远端回调
 * 
 */
public interface RequestCallback {
	/**
	 * Every method is called on the main thread. The path may be empty, and trusted devices also
	 * arrive here.
	 */
	void onResponseAllow(String thumbFilePath);
	void onResponseDeny();
	/**
	 * message may be null.
	 */
	void onResponseFailed(String message);
	void onResponseServerBusy();
	void onResponseWait();
}
