/*
 * Callbacks reporting push start, stop, errors with an integer reason, and each received
 * PushNotice.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

public interface PushStateListener {

	public void onStart();

	public void onStop();

	public void onError(Throwable ex, int reason);

	public void onMessage(PushNotice msg);

}
