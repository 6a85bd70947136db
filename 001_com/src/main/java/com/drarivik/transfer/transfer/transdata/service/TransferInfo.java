/*
 * Holds one transfer's state, meaning the server name and IP, receive directory, timing, progress
 * and status, and sends the broadcasts and notifications that report it. resetTransferItems
 * numbers the items before a run. Progress, finish and stop-accept reports are dropped unless they
 * name the server stored here. The getters read either these fields or the TransferProgress
 * object. The constructor leaves serverName null, so those server-filtered reports are dropped
 * until it is assigned.
 */
package com.drarivik.transfer.transfer.transdata.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.common.utils.NetWorkConnectUtil;
import com.drarivik.transfer.common.utils.PreferenceHelper;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.global.TransferData;
import com.drarivik.transfer.transfer.global.bean.AppBean;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.global.bean.MusicBean;
import com.drarivik.transfer.transfer.global.bean.OperationStatus;
import com.drarivik.transfer.transfer.global.bean.TaskState;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.notification.TransferNotifier;

import java.util.List;

class TransferInfo {

	boolean ready;
	String receiveDir;

	String serverName;// Server Name
	String serverIp;// Server ip
	long startTime;
	/**
	 * Starts at Integer.MAX_VALUE, the same value the binder returns when no task exists.
	 */
	long minTime;
	TransferProgress progress;
	TransferStatus status;

	int fileDone;
	long transferedBytes;

	TransferInfo() {
		startTime = 0;
		minTime = Integer.MAX_VALUE;
		progress = new TransferProgress();
		status = TransferStatus.IDLE;

		this.fileDone = 0;
		this.transferedBytes = 0;
	}

	/**
	 * Marks every item UNDO and IDLE and gives it one index across all lists, in the order images,
	 * music, apps, videos. For example, 2 images, 1 song, 1 app and 3 videos get indexes 0–1, 2, 3
	 * and 4–6. A null list is skipped and uses no indexes.
	 */
	void resetTransferItems(TransferData data) {
		int index = 0;
		int idx = 0;

		List<ImageBean> ims = data.getImages();
		if (ims != null) {
			int len = ims.size();
			for (int i = 0; i < len; ++i, ++index) {
				ImageBean temp = ims.get(i);
				temp.setTransferFlag(OperationStatus.UNDO);
				temp.setState(TaskState.IDLE);
				temp.setIndex(index);
			}
		}

		// indexes run on across all lists
		idx = index;
		List<MusicBean> mus = data.getMusic();
		if (mus != null) {
			int len = mus.size();
			for (int i = 0; i < len; ++i, ++idx) {
				MusicBean temp = mus.get(i);
				temp.setTransferFlag(OperationStatus.UNDO);
				temp.setState(TaskState.IDLE);
				temp.setIndex(idx);
			}
		}

		List<AppBean> aps = data.getApps();
		if (aps != null) {
			int len = aps.size();
			for (int i = 0; i < len; ++i, ++idx) {
				AppBean temp = aps.get(i);
				temp.setTransferFlag(OperationStatus.UNDO);
				temp.setState(TaskState.IDLE);
				temp.setIndex(idx);
			}
		}

		List<VideoBean> vbs = data.getVideos();
		if (vbs != null) {
			int len = vbs.size();
			for (int i = 0; i < len; ++i, ++idx) {
				VideoBean temp = vbs.get(i);
				temp.setTransferFlag(OperationStatus.UNDO);
				temp.setState(TaskState.IDLE);
				temp.setIndex(idx);
			}
		}
	}

	void broadcastUpdate(String serverName, int progress, long speed, int fileDone, int fileTotal, int currentIndex, boolean inBackground) {
		// Reports for another server, or any report while serverName is null, are dropped before
		// anything is sent.
		if (null == this.serverName || !this.serverName.equals(serverName))
			return;

		// inBackground suppresses only the notification; the broadcast below is still sent.
		if (!inBackground)
			TransferNotifier.sendTransferProgress(KApplication.getInstance(), serverName, progress, false);

		Intent it = new Intent(KTransferService.ACTION_TRANSFER_UPDATE);
		it.putExtra(KTransferService.EXTRA_PROGRESS, progress);
		it.putExtra(KTransferService.EXTRA_SPEED, speed);
		it.putExtra(KTransferService.EXTRA_FILE_DONE, fileDone);
		it.putExtra(KTransferService.EXTRA_FILE_TOTAL, fileTotal);
		it.putExtra(KTransferService.EXTRA_CURRENT_INDEX, currentIndex);

		KApplication.getInstance().sendBroadcast(it);
	}

	void broadcastTransferFinished(String serverName, int error, long costTime, long transferedBytes, int numOfDone, int numOfTotal,
			boolean inBackground) {
		if (null == this.serverName || !this.serverName.equals(serverName))
			return;

		// The export time is stored only when at least one file was done, so a run with none done
		// leaves the previous time in place.
		if (numOfDone > 0) {
			PreferenceHelper ph = new PreferenceHelper(KApplication.getInstance(), "export_info", Context.MODE_PRIVATE);
			ph.putLong("last_export_timemillis", System.currentTimeMillis());
			ph.commit();
		}

		Logger.infoSimplify("KTransfer", "[broadcastTransferFinished] serverName=%s", serverName);

		Intent it = new Intent(KTransferService.ACTION_TRANSFER_FINISHED);
		it.putExtra(KTransferService.EXTRA_STATE, error);
		it.putExtra(KTransferService.EXTRA_DEV_NAME, serverName);
		it.putExtra(KTransferService.EXTRA_COST_TIME, costTime);
		it.putExtra(KTransferService.EXTRA_TRANSFERED_BYTES, transferedBytes);
		it.putExtra(KTransferService.EXTRA_NUM_OF_DONE, numOfDone);
		it.putExtra(KTransferService.EXTRA_NUM_OF_TOTAL, numOfTotal);

		KApplication.getInstance().sendBroadcast(it);

		// The finish notification is sent after the broadcast, and only when not in background.
		if (!inBackground)
			TransferNotifier.sendTransferFinish(KApplication.getInstance(), serverName, numOfDone, false);
	}

	/**
	 * Unlike the other broadcasts, this one has no server check and is always sent.
	 */
	void broadcastStateChange(int state) {
		Intent intent = new Intent(KTransferService.ACTION_TRANSFER_STATE_CHANGE);
		intent.putExtra(KTransferService.EXTRA_TRANSFER_STATE, state);
		KApplication.getInstance().sendBroadcast(intent);
	}

	void broadcastStopAcceptFiles(String serverName, boolean inBackground) {
		if (null == this.serverName || !this.serverName.equals(serverName))
			return;

		Logger.infoSimplify("KTransfer", "[broadcastStopAcceptFilesFromServer] serverName=%s", serverName);

		// In background only the log line above is written.
		if (!inBackground)
			TransferNotifier.sendStopAcceptFiles(KApplication.getInstance(), serverName);
	}

	String getServerAddress() {
		// 手机服务器IP
		String serverHost = NetWorkConnectUtil.getWifiIpAddress(KApplication.getInstance());
		if (TextUtils.isEmpty(serverHost)) {
			return "error";
		}
		serverHost = "http://" + serverHost + ":20206";
		return serverHost;
	}

	String getServerName() {
		return serverName;
	}

	String getServerIp() {
		return serverIp;
	}

	long getStartTime() {
		return this.startTime;
	}

	long getMinTime() {
		return this.minTime;
	}

	long getSpeed() {
		return progress.speed;
	}

	boolean isFinished() {
		return status == TransferStatus.FINISHED;
	}

	boolean isReady() {
		return ready;
	}

	String getReceiveDir() {
		return this.receiveDir;
	}

	int getFileDone() {
		return fileDone;
	}

	long getTransferedBytes() {
		return transferedBytes;
	}

	int getCurrentIndex() {
		return progress.currentIndex;
	}

	int getNumOfDone() {
		// Skipped files count as done, so 5 done and 2 skipped report 7.
		return progress.doneFiles + progress.skippedFiles;
	}

	/**
	 * Returns an integer percent clamped to 1..100, so a started transfer never shows 0. For
	 * example, 3 of 400 gives 300/400 = 0, which becomes 1, and 399 of 400 gives 99. A size of 0
	 * throws ArithmeticException from the long division.
	 */
	int calcPercent(long done, long size) {
		int progress = (int) (100 * done / size);
		if (progress < 1)
			progress = 1;
		if (progress > 100)
			progress = 100;
		return progress;
	}
}
