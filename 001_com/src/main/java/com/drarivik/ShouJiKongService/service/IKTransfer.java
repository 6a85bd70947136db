/*
 * Binder interface for one transfer: a start call taking device name, server address and thumbnail
 * file, controls to pause, resume, cancel and retry, two history saves, and getters for progress,
 * counts, timing, speed and bytes.
 */
package com.drarivik.ShouJiKongService.service;

import android.os.IInterface;

public abstract interface IKTransfer extends IInterface {
	
	public abstract boolean startTransfer(String deviceName, String serverIp, String thumbFile); 

	public abstract boolean isCancelled();

	public abstract int getProgress();

	public abstract long getElapsedTime();

	public abstract long getSpeed();

	public abstract int getTotalCount();

	public abstract int getDoneCount();

	public abstract long getTransferredBytes();

	public abstract String getServerIp();

	public abstract String getCurrentPath();

	public abstract String getDeviceName();

	public abstract boolean isTransferring();

	public abstract void pause();

	public abstract void resume();

	public abstract void cancel();

	public abstract void saveHistory();

	public abstract void saveDoneHistory();

	public abstract boolean isFinished();

	public abstract void retry();
	
}
