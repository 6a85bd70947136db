/*
 * Shared state and broadcast helpers for one outgoing file transfer to a server, extended by
 * TransferTask. The fields record the target server, the service state, running counts in stats,
 * and the last percent and speed. The subclass writes these fields and the getters expose them to
 * TransferServiceBinder. The broadcast methods turn progress, finish, stop and state-change events
 * into Intents keyed by KTransferService constants, and post user notifications unless the client
 * itself stopped the transfer. Every broadcast except the state change is dropped when its server
 * name differs from the one held here.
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

class TransferBase {

	/**
	 * Set to the wall-clock start in milliseconds by TransferTask's constructor; send history
	 * entries use it as their time.
	 */
	long startTime = 0;
	/**
	 * Equals Integer.MAX_VALUE, the same value the binder reports for this when it has no task.
	 */
	long minDuration = 2147483647L;
	TransferStats stats = new TransferStats();

	/**
	 * Only FINISHED is tested here, by isFinished; TransferTask.setState changes the state and
	 * broadcasts the new ordinal.
	 */
	ServiceState state = ServiceState.IDLE;
	boolean serverStopped;

	// PC服务名称
	String serverName;

	// PC服务Ip
	String serverIp;

	// 该服务的token
	String serverToken;

	// 进度
	int progressPercent = 0;

	long lastSpeed = 0;

	/**
	 * 重置状态
	 * 
	 * @param transData
	 */
	void resetBeanStates(TransferData transData) {
		// Indices run on across lists in the order images, music, apps, videos. With two images
		// and one song, the images get 0 and 1 and the song gets 2.
		int nCurIndex = 0;

		List<ImageBean> imageList = transData.getImages();
		// A null list is skipped by the loop condition and uses up no indices.
		for (int i = 0; imageList != null && i < imageList.size(); i++) {
			ImageBean image = imageList.get(i);
			image.setTransferFlag(OperationStatus.UNDO);
			image.setState(TaskState.IDLE);
			image.setIndex(nCurIndex++);
		}

		List<MusicBean> musicList = transData.getMusic();
		for (int i = 0; musicList != null && i < musicList.size(); i++) {
			MusicBean music = musicList.get(i);
			music.setTransferFlag(OperationStatus.UNDO);
			music.setState(TaskState.IDLE);
			music.setIndex(nCurIndex++);
		}

		List<AppBean> appList = transData.getApps();
		for (int i = 0; appList != null && i < appList.size(); i++) {
			AppBean app = appList.get(i);
			app.setTransferFlag(OperationStatus.UNDO);
			app.setState(TaskState.IDLE);
			app.setIndex(nCurIndex++);
		}

		List<VideoBean> videoList = transData.getVideos();
		for (int i = 0; videoList != null && i < videoList.size(); i++) {
			VideoBean video = videoList.get(i);
			video.setTransferFlag(OperationStatus.UNDO);
			video.setState(TaskState.IDLE);
			video.setIndex(nCurIndex++);
		}
	}

	void broadcastUpdate(String serverName, int progress, long speed,
			int fileDone, int fileTotal, int currentIndex, boolean clientStop) {
		// Events from a server other than the current one are ignored, and so is any event before
		// a server name is set.
		if (this.serverName == null || !this.serverName.equals(serverName)) {
			return;
		}

		// A client-side stop skips the notification, but the broadcast below is still sent.
		if (!clientStop) {
			TransferNotifier.sendTransferProgress(KApplication.getInstance(),
					serverName, progress, false);
		}

		Intent intent = new Intent(KTransferService.ACTION_TRANSFER_UPDATE);
		intent.putExtra(KTransferService.EXTRA_PROGRESS, progress);
		intent.putExtra(KTransferService.EXTRA_SPEED, speed);
		intent.putExtra(KTransferService.EXTRA_FILE_DONE, fileDone);
		intent.putExtra(KTransferService.EXTRA_FILE_TOTAL, fileTotal);
		intent.putExtra(KTransferService.EXTRA_CURRENT_INDEX, currentIndex);
		KApplication.getInstance().sendBroadcast(intent);
	}

	void broadcastFinished(String serverName, int state, long costTime,
			long transferedBytes, int doneCount, int targetCount,
			boolean clientStop) {
		if (this.serverName == null || !this.serverName.equals(serverName)) {
			return;
		}
		// The last-export time is saved only when at least one file got through, so a send in
		// which nothing completed leaves the earlier value in place.
		if (doneCount > 0) {
			PreferenceHelper editor = new PreferenceHelper(
					KApplication.getInstance(), "export_info",
					Context.MODE_PRIVATE);
			editor.putLong("last_export_timemillis", System.currentTimeMillis());
			editor.commit();
		}

		Logger.debug("KTransfer", "[broadcastTransferFinished] serverName=%s", serverName);
		Intent intent = new Intent(KTransferService.ACTION_TRANSFER_FINISHED);
		intent.putExtra(KTransferService.EXTRA_STATE, state);
		intent.putExtra(KTransferService.EXTRA_DEV_NAME, serverName);
		intent.putExtra(KTransferService.EXTRA_COST_TIME, costTime);
		intent.putExtra(KTransferService.EXTRA_TRANSFERED_BYTES,
				transferedBytes);
		intent.putExtra(KTransferService.EXTRA_NUM_OF_DONE, doneCount);
		intent.putExtra(KTransferService.EXTRA_NUM_OF_TOTAL, targetCount);
		KApplication.getInstance().sendBroadcast(intent);

		// The notification comes after the broadcast and is again skipped for a client-side stop.
		if (!clientStop) {
			TransferNotifier.sendTransferFinish(KApplication.getInstance(),
					serverName, doneCount, false);
		}
	}

	void broadcastStateChange(int state) {
		Intent intent = new Intent(KTransferService.ACTION_TRANSFER_STATE_CHANGE);
		intent.putExtra(KTransferService.EXTRA_TRANSFER_STATE, state);
		KApplication.getInstance().sendBroadcast(intent);
	}

	void broadcastStopAccept(String serverName, boolean clientStop) {
		// Unlike the other two helpers, this one sends no broadcast, only the notification.
		if (this.serverName == null || !this.serverName.equals(serverName)) {
			return;
		}
		Logger.debug("KTransfer", "[broadcastStopAcceptFilesFromServer] serverName=%s", serverName);
		if (!clientStop) {
			TransferNotifier.sendStopAcceptFiles(KApplication.getInstance(),
					serverName);
		}
	}

	// 获取服务器地址
	String getServerUrl() {
		String ip = NetWorkConnectUtil.getWifiIpAddress(KApplication
				.getInstance());
		// Yields the literal string "error" when no Wi-Fi address is available; otherwise it
		// returns a URL on port 20206 of that address.
		return TextUtils.isEmpty(ip) ? "error" : "http://" + ip + ":20206";
	}

	/**
	 * 获取服务名称
	 */
	String getServerName() {
		return serverName;
	}

	/**
	 * 获取服务token
	 */
	String getServerToken() {
		return serverToken;
	}

	/**
	 * 获取开始时间
	 */
	long getStartTime() {
		return startTime;
	}

	/**
	 * 获取最小时长
	 */
	long getMinDuration() {
		return minDuration;
	}

	/**
	 * Bytes of the files sent so far.
	 */
	long getBytesTransferred() {
		return stats.bytesTransferred;
	}

	/**
	 * 是否完成
	 */
	boolean isFinished() {
		return state == ServiceState.FINISHED;
	}

	/**
	 * 服务端是否已停止
	 */
	boolean isServerStopped() {
		return serverStopped;
	}

	/**
	 * 获取服务IP
	 */
	String getServerIp() {
		return serverIp;
	}

	/**
	 * 获取百分比
	 */
	int getProgressPercent() {
		return progressPercent;
	}

	long getSpeed() {
		return lastSpeed;
	}

	/**
	 * 获取文件总数
	 */
	int getFilesTotal() {
		return stats.fileTotal;
	}

	/**
	 * 获取已完成文件数
	 */
	int getFileDone() {
		// Failed files count as done along with successful ones.
		return stats.failCount + stats.successCount;
	}

	int calcPercent(long done, long totalBytes) {
		// Clamped to 1..100, so callers never see 0: 50 of 200 bytes gives 25, and 0 bytes gives
		// 0, which is raised to 1. totalBytes must be non-zero, and updateProgress checks that
		// before calling.
		int progress = (int) (100 * done / totalBytes);
		if (progress < 1) {
			progress = 1;
		} else if (progress > 100) {
			progress = 100;
		}
		return progress;
	}

}
