package com.drarivik.ShouJiKongService.transfer.business;

/**
 * When a non-null callback is given to a probe, exactly one of these runs on the main thread.
 */
public interface ConnectCallback {
	public void onSuccess();
	public void onFailed();
}
