/*
 * Binder handed out by KTransferService that owns at most one TransferTask. It forwards start,
 * retry, stop, pause, resume and the status getters to that task. Every call holds the binder's
 * lock, so a getter never sees the task half replaced. With no task, the getters fall back to
 * fixed values: null names, Integer.MAX_VALUE times, zero counts, finished true and running false.
 * Completed items are copied from the application's TransferData into the send history when
 * saveTransferRecord or startSubTask runs.
 */
package com.drarivik.transfer.transfer.transdata.service;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.receiver.KmqServerCmdReceiver;
import com.drarivik.transfer.service.ResponseCallback;
import com.drarivik.transfer.transfer.global.TransferData;
import com.drarivik.transfer.transfer.global.bean.AppBean;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.global.bean.MusicBean;
import com.drarivik.transfer.transfer.global.bean.TaskState;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.history.SendHistoryHelper;

public class TransferServiceBinder extends ResponseCallback {

	/**
	 * Replaced on each startTransfer and not set back to null afterwards, so the getters keep
	 * reporting the last task after it ends.
	 */
	private TransferTask transferTask;

	// 开启传输任务
	@Override
	public boolean startTransfer(String serverName, String serverIp, String serverToken) {
		TransferData transferData = KApplication.getTransferData();
		Logger.debug("KTransfer",
				"[startTransfer] serverName=" + serverName + ", serverIp=" + serverIp);
		synchronized (this) {
			if (transferTask != null) {
				transferTask = null;
			}

			// The new task takes over from any earlier one. Its constructor resets bean states and
			// registers it as the file handler callback, and its startTransfer launches the worker
			// thread.
			transferTask = new TransferTask(serverName, serverIp, serverToken, transferData);
			transferTask.startTransfer();
		}

		// Sent outside the lock after the task starts; this method returns true in every case.
		KmqServerCmdReceiver.broadcastWaitSendingFilseAsClient(KApplication.getInstance(), false);
		return true;
	}

	// 重试传输任务
	@Override
	public void retryTransfer() {
		synchronized (this) {
			Logger.debug("KTransfer", "[retryTransfer]");
			if (transferTask != null) {
				transferTask.retry();
			}
		}
	}

	// 停止任务
	@Override
	public void stopTransfer() {
		synchronized (this) {
			if (transferTask != null) {
				Logger.debug("KTransfer", "[stopTransfer]");
				transferTask.stopTransfer(true);
			}
		}
	}

	//获取服务器名称
	@Override
	public String getServerName() {
		synchronized (this) {
			return transferTask != null ? transferTask.getServerName() : null;
		}
	}

	//服务器Token
	@Override
	public String getServerToken() {
		synchronized (this) {
			return transferTask != null ? transferTask.getServerToken() : null;
		}
	}

	//起始时间
	@Override
	public long getStartTime() {
		synchronized (this) {
			// Integer.MAX_VALUE is widened to long here, matching a task's default minDuration.
			return transferTask != null ? transferTask.getStartTime()
					: Integer.MAX_VALUE;
		}
	}

	//最小时长
	@Override
	public long getMinDuration() {
		synchronized (this) {
			return transferTask != null ? transferTask.getMinDuration()
					: Integer.MAX_VALUE;
		}
	}

	//已发送的字节数
	@Override
	public long getBytesTransferred() {
		synchronized (this) {
			return transferTask != null ? transferTask.getBytesTransferred() : 0;
		}
	}

	//获取传输完成比
	@Override
	public int getProgressPercent() {
		synchronized (this) {
			return transferTask != null ? transferTask.getProgressPercent() : 0;
		}
	}

	//是否完成
	@Override
	public boolean isFinished() {
		synchronized (this) {
			// No task counts as finished.
			return transferTask != null ? transferTask.isFinished() : true;
		}
	}

	//服务端是否已停止
	@Override
	public boolean isServerStopped() {
		synchronized (this) {
			return transferTask != null ? transferTask.isServerStopped() : false;
		}
	}

	//服务器IP
	@Override
	public String getServerIp() {
		synchronized (this) {
			return transferTask != null ? transferTask.getServerIp() : null;
		}
	}

	@Override
	public int getFileDone() {
		synchronized (this) {
			return transferTask != null ? transferTask.getFileDone() : 0;
		}
	}

	@Override
	public int getFilesTotal() {
		synchronized (this) {
			return transferTask != null ? transferTask.getFilesTotal() : 0;
		}
	}

	@Override
	public long getSpeed() {
		synchronized (this) {
			return transferTask != null ? transferTask.getSpeed() : 0;
		}
	}

	//开启副线程
	@Override
	public void startSubTask() {
		synchronized (this) {
			if (transferTask != null) {
				// The finished send's done files go to the send history first.
				saveTransferRecord();
				// SubTaskThread is given the same task, so the getters keep reading that task's
				// state while the thread runs.
				new SubTaskThread(transferTask).start();
			}
		}
	}

	//暂停传输
	@Override
	public void pauseTransfer() {
		synchronized (this) {
			if (transferTask != null) {
				transferTask.pause();
			}
		}
	}

	//继续传送
	@Override
	public void continueTransfer() {
		synchronized (this) {
			if (transferTask != null) {
				transferTask.resume();
			}
		}
	}

	//任务运行
	@Override
	public boolean isRunning() {
		synchronized (this) {
			return transferTask != null ? transferTask.isWorking() : false;
		}
	}


	//保存传送记录
	@Override
	public void saveTransferRecord() {
		synchronized (this) {
			if (transferTask == null) {
				return;
			}

			/* 记录发送历史 START */
			TransferData doneData = buildDoneData();
			// History is written only when at least one image, video, song or app finished.
			// Documents and other files are not collected, so a send of those alone adds no entry.
			if (doneData.getImageCount() != 0 || doneData.getVideoCount() != 0
					|| doneData.getMusicCount() != 0 || doneData.getAppCount() != 0) {
				// The entry uses the task's start time and server name, not the time of saving.
				long time = transferTask.getStartTime();
				String name = transferTask.getServerName();
				SendHistoryHelper.addHistory(
						KApplication.getInstance(), time, name, doneData);
			}
			/* 记录发送历史 END */
		}
	}


	//收集已传送完成的数据
	private TransferData buildDoneData() {
		// Reads the application's shared TransferData, the same source startTransfer passed to the
		// task, and keeps only beans in state DONE; null beans are skipped.
		TransferData data = KApplication.getTransferData();
		TransferData doneData = new TransferData();

		for (ImageBean bean : data.getImages()) {
			if (bean != null && bean.getState() == TaskState.DONE) {
				doneData.addImage(bean);
			}
		}

		for (VideoBean bean : data.getVideos()) {
			if (bean != null && bean.getState() == TaskState.DONE) {
				doneData.addVideo(bean);
			}
		}

		for (MusicBean bean : data.getMusic()) {
			if (bean != null && bean.getState() == TaskState.DONE) {
				doneData.addMusic(bean);
			}
		}

		for (AppBean bean : data.getApps()) {
			if (bean != null && bean.getState() == TaskState.DONE) {
				doneData.addApp(bean);
			}
		}

		return doneData;
	}

}
