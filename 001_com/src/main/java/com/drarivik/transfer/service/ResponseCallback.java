package com.drarivik.transfer.service;

import android.os.Binder;

/**
 * In-process binder of the send service: what the send screens may ask of the running task.
 */
public abstract class ResponseCallback extends Binder {
	public abstract boolean startTransfer(String serverName, String serverIp, String serverToken);
	public abstract void retryTransfer();
	public abstract void stopTransfer();
	public abstract String getServerName();
	public abstract String getServerToken();
	public abstract long getStartTime();
	public abstract long getMinDuration();
	public abstract long getBytesTransferred();
	public abstract int getProgressPercent();
	public abstract boolean isFinished();
	public abstract boolean isServerStopped();
	public abstract String getServerIp();
	public abstract int getFileDone();
	public abstract int getFilesTotal();
	public abstract long getSpeed();
	public abstract void startSubTask();
	public abstract void pauseTransfer();
	public abstract void continueTransfer();
	public abstract boolean isRunning();
	public abstract void saveTransferRecord();
}
