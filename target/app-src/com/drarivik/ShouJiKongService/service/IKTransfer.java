package com.drarivik.ShouJiKongService.service;

import android.os.IInterface;

/**
 * Binder interface for one transfer task. Each method has a fixed code in IKTransferStub, so a new
 * method also needs a new code there.
 */
public abstract interface IKTransfer extends IInterface {
	
	public abstract boolean startTransfer(String info, String ip, String url); 

	public abstract boolean isRunning();

	public abstract int getProgress();

	public abstract long getTransferredBytes();

	public abstract long getTotalBytes();

	public abstract int getState();

	public abstract int getSpeed();

	public abstract long getRemainingBytes();

	public abstract String getTaskId();

	public abstract String getCurrentPath();

	public abstract String getDeviceName();

	public abstract boolean hasError();

	public abstract void pause();

	public abstract void resume();

	public abstract void cancel();

	public abstract void clearQueue();

	public abstract void release();

	public abstract boolean isPaused();

	public abstract void start4();
	
}
