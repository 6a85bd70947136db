/*
 * Exposes one current TransferTask through the TransferStub interface. startTransfer cancels and
 * replaces that task, control calls are forwarded to it, and queries return its values or fixed
 * defaults when there is no task. Every read or write of taskRef happens inside synchronized
 * (this), so a query cannot run while the task is being replaced. History is written either as the
 * whole shared transfer data on a background thread, or as the completed items only, on the
 * calling thread.
 */
package com.drarivik.transfer.transfer.transdata.service;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.receiver.KmqServerCmdReceiver;
import com.drarivik.transfer.service.TransferStub;
import com.drarivik.transfer.transfer.global.TransferData;
import com.drarivik.transfer.transfer.global.bean.AppBean;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.global.bean.MusicBean;
import com.drarivik.transfer.transfer.global.bean.TaskState;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.history.DataStore;

import java.util.List;

public class TransferBinder extends TransferStub {

	/**
	 * Null until the first startTransfer; cancel and finishing do not clear it, so the getters
	 * keep reporting the last task.
	 */
	private TransferTask taskRef;

	@Override
	public boolean startTransfer(String remoteName, String remoteIp, String receiveDir) {

		TransferData transferData = KApplication.getTransferData();
		Logger.infoSimplify("KTransfer", "[startTransfer] serverName=" + remoteName + ", serverIp=" + remoteIp);
		// A new task replaces any previous reference and is started before the wait-sending
		// broadcast. startTransfer always returns true.
		synchronized (this) {
			if (taskRef != null) {
				// The old task is cancelled here because, once the reference is overwritten,
				// nothing in this class can reach it again.
				taskRef.cancel();
				taskRef = null;
			}

			taskRef = new TransferTask(remoteName, remoteIp, receiveDir, transferData);
			taskRef.start();
		}

		// Sent after the lock is released, so other binder calls are not held up by the broadcast.
		KmqServerCmdReceiver.broadcastWaitSendingFilseAsClient(KApplication.getInstance(), false);

		return true;
	}

	@Override
	public void retry() {
		synchronized (this) {
			Logger.infoSimplify("KTransfer", "[retryTransfer]");
			if (taskRef != null) {
				// Restarts the existing task through start2 rather than building a new one, so the
				// same server, directory and data are reused; with no task nothing happens.
				taskRef.start2();
			}
		}
	}

	@Override
	public void pause() {
		synchronized (this) {
			if (taskRef != null) {
				Logger.infoSimplify("KTransfer", "[stopTransfer]");
				taskRef.stop(true);
			}
		}
	}

	@Override
	public String getServerName() {
		synchronized (this) {
			if (taskRef != null)
				return taskRef.getServerName();
			return null;
		}
	}

	@Override
	public String getReceiveDir() {
		synchronized (this) {
			if (taskRef != null)
				return taskRef.getReceiveDir();
			return null;
		}
	}

	@Override
	public int getFileDone() {
		synchronized (this) {
			if (taskRef != null)
				return taskRef.getFileDone();
			return 0;
		}
	}

	@Override
	public int getNumOfDone() {
		synchronized (this) {
			if (taskRef != null)
				return taskRef.getNumOfDone();
			return 0;
		}
	}

	@Override
	public int getCurrentIndex() {
		synchronized (this) {
			if (taskRef != null)
				return taskRef.getCurrentIndex();
			return 0;
		}
	}

	@Override
	public long getTransferredBytes() {
		synchronized (this) {
			if (taskRef != null)
				return taskRef.getTransferedBytes();
			return 0;
		}
	}

	@Override
	public boolean isFinished() {
		synchronized (this) {
			// With no task this reports finished, while isReady and isConnected report false.
			return (taskRef == null || taskRef.isFinished());
		}
	}

	@Override
	public long getSpeed() {
		synchronized (this) {
			if (taskRef != null)
				return taskRef.getSpeed();
			return 0;
		}
	}

	@Override
	public long getMinTime() {
		synchronized (this) {
			if (taskRef != null)
				return taskRef.getMinTime();
			// Integer.MAX_VALUE (2147483647, widened to long) is the no-task value here and in
			// getStartTime, not a real time.
			return Integer.MAX_VALUE;
		}
	}

	@Override
	public long getStartTime() {
		synchronized (this) {
			if (taskRef != null)
				return taskRef.getStartTime();
			return Integer.MAX_VALUE;
		}
	}

	@Override
	public boolean isReady() {
		synchronized (this) {
			return (taskRef != null && taskRef.isReady());
		}
	}

	@Override
	public void saveHistory() {
		synchronized (this) {
			if (taskRef != null) {
				// SaveDbTask reads the application's transfer data only when its thread runs, so
				// it saves whatever is held at that moment.
				SaveDbTask saveTask = new SaveDbTask(taskRef);
				saveTask.start();
			}
		}
	}

	@Override
	public void saveDoneHistory() {
		synchronized (this) {
			if (taskRef != null) {
				// Unlike saveHistory, this filters to completed items and writes while holding the
				// binder's lock.
				TransferData msg = buildDoneData();
				// Only these four counts are checked; a run with nothing in DONE state gives all
				// zeros and writes no history.
				if (msg.getImageCount() != 0 || msg.getVideoCount() != 0 || msg.getMusicCount() != 0 || msg.getAppCount() != 0) {
					long startTime = taskRef.getStartTime();
					String remoteName = taskRef.getServerName();
					DataStore.saveHistory(KApplication.getInstance(), startTime, remoteName, msg);
				}
			}
		}
	}

	/**
	 * Builds a new TransferData holding only the image, video, music and app entries whose state
	 * is DONE, skipping null entries.
	 */
	private TransferData buildDoneData() {
		TransferData msgData = KApplication.getTransferData();
		TransferData data = new TransferData();

		List<ImageBean> imageList = msgData.getImages();
		for (ImageBean comp : imageList) {
			if (comp != null && comp.getState() == TaskState.DONE)
				data.addImage(comp);
		}

		List<VideoBean> videoList  =  msgData.getVideos();
		for (VideoBean comp : videoList) {
			if (comp != null && comp.getState() == TaskState.DONE)
				data.addVideo(comp);
		}

		List<MusicBean> musicList  =  msgData.getMusic();
		for (MusicBean comp : musicList) {
			if (comp != null && comp.getState() == TaskState.DONE)
				data.addMusic(comp);
		}

		List<AppBean> appList  = msgData.getApps();
		for (AppBean comp : appList) {
			if (comp != null && comp.getState() == TaskState.DONE)
				data.addApp(comp);
		}
		return data;
	}

	@Override
	public String getServerIp() {
		synchronized (this) {
			if (taskRef != null)
				return taskRef.getServerIp();
			return null;
		}
	}

	@Override
	public void resume() {
		synchronized (this) {
			if (taskRef != null) {
				taskRef.resume();
			}
		}
	}

	@Override
	public void cancel() {
		synchronized (this) {
			if (taskRef != null) {
				// The reference stays in place after cancel, so later queries still read this
				// task.
				taskRef.cancel();
			}
		}
	}

	@Override
	public boolean isConnected() {
		synchronized (this) {
			return (taskRef != null && taskRef.isConnected());
		}
	}
}
