/*
 * Runs one send to a server: it picks the files still to send, drives a TransferTaskThread, and
 * turns file-handler and speed callbacks into progress broadcasts through TransferBase. The
 * constructor resets every bean and registers the task as the callback of KFileServiceHandler's
 * instance. startTransfer must then run to build the path-to-bean map and stats before onFileEvent
 * can find any bean. retry reruns startTransfer without rebuilding that data, pause and resume
 * stop and relaunch the worker thread, and stopTransfer or onServerStopAccept end it. The task's
 * own lock guards thread switching and progress updates.
 */
package com.drarivik.transfer.transfer.transdata.service;

import com.drarivik.transfer.common.report.internal.TransferStatusReporter;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.TransferStage;
import com.drarivik.transfer.transfer.global.TransferData;
import com.drarivik.transfer.transfer.global.bean.AppBean;
import com.drarivik.transfer.transfer.global.bean.DocumentBean;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.global.bean.MusicBean;
import com.drarivik.transfer.transfer.global.bean.OtherBean;
import com.drarivik.transfer.transfer.global.bean.OperationStatus;
import com.drarivik.transfer.transfer.global.bean.TaskState;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.pkginfo.exportprefs.TransferDevicePreferences;
import com.drarivik.transfer.transfer.transdata.handler.FileTransferListener;
import com.drarivik.transfer.transfer.transdata.handler.KFileServiceHandler;
import com.drarivik.transfer.transfer.transdata.handler.SpeedListener;
import com.drarivik.transfer.transfer.transdata.handler.SpeedMonitor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/* 文件传输任务 START */
class TransferTask extends TransferBase implements FileTransferListener,
		SpeedListener {

	TransferData transferData = null;

	/**
	 * Keyed by file path; built once on the first run and used by onFileEvent to find the bean an
	 * event belongs to.
	 */
	private Map<String, MediaBean> beanMap = null;

	KFileServiceHandler serviceHandler = null;

	/**
	 * Added to the current file's byte count in both progress paths.
	 */
	long baseOffset = 0;
	
	/**
	 * Holds the done count last broadcast; starting at -1 makes the first update with positive
	 * total bytes always broadcast.
	 */
	private int currentIndex = -1;

	SpeedMonitor speedMonitor = null;

	private TransferTaskThread transferThread = null;

	/**
	 * Stays true until retry sets it false, which makes startTransfer skip rebuilding beanMap, the
	 * stats and the status report.
	 */
	private boolean firstRun = true;

	TransferStatusReporter statusReporter = TransferStatusReporter.getInstance();

	/**
	 * Index of the bean from the last file event and its byte count so far, used to turn
	 * cumulative counts into per-event deltas.
	 */
	int lastIndex = -1;
	long lastBytes = 0;

	// 构造函数
	TransferTask(String serverName, String serverIp, String serverToken,
			TransferData transDate) {
		Logger.debug("KTransfer",
				"[TransferTask] serverName=%s, serverIp=%s", serverName,
				serverIp);
		firstRun = true;
		startTime = System.currentTimeMillis();
		serviceHandler = KFileServiceHandler.getInstance();
		serviceHandler.setCallback(this);

		serverStopped = false;
		state = ServiceState.IDLE;
		this.serverName = serverName;
		this.serverIp = serverIp;
		this.serverToken = serverToken;
		transferData = transDate;
		resetBeanStates(transferData);
		// Receives the samples onFileEvent adds, with this task as its SpeedListener.
		speedMonitor = new SpeedMonitor(80, 10000, this);
	}

	// 暂停传送
	void pause() {
		Logger.debug("KTransfer", "[pauseTransfer]");
		// Does nothing when no thread is referenced. Otherwise the service handler is stopped on
		// its own thread, and the old worker is flagged and dropped, so resume must start a new
		// one.
		if (transferThread != null) {
			serverStopped = false;
			new StopServiceTask(serviceHandler).start();
			transferThread.setWifiDisconnected(true);
			transferThread = null;
		}
	}

	// 继续传送
	void resume() {
		Logger.debug("KTransfer", "[continueTransfer]");
		serverStopped = false;
		// Always builds a fresh worker with resume set, since pause drops the old one.
		TransferTaskThread thread = new TransferTaskThread(this);
		thread.resume = true;
		transferThread = thread;
		transferThread.start();
		Logger.debug("KTransfer", "[continueTransfer] mThread start");
	}

	/**
	 * 开始传输任务
	 */
	void startTransfer() {
		// 如果是传输重试 则不需要更新数据
		synchronized (this) {
			if (firstRun) {
				Logger.debug("KTransfer",
						"[startTransfer] First >>> ThreadId=%d", Long.valueOf(Thread
								.currentThread().getId()));
				long fileSizeMax = 0;
				// Only beans whose transfer flag is not DONE go into the map and stats. When two
				// beans share a path, the map keeps the later bean while both are counted.
				beanMap = new HashMap<String, MediaBean>();
				List<ImageBean> imageList = transferData.getImages();
				int fileTotal = 0;
				if (imageList != null && imageList.size() > 0) {
					Iterator<ImageBean> iterator = imageList.iterator();
					while (iterator.hasNext()) {
						ImageBean bean = iterator.next();
						if (bean.getTransferFlag() != OperationStatus.DONE) {
							long size = bean.getSize();
							if (size > fileSizeMax) {
								fileSizeMax = size;
							}
							bean.setState(TaskState.IDLE);
							beanMap.put(bean.getPath(), bean);
							stats.fileTotal++;
							stats.totalBytes += size;
						}
					}
					// The local fileTotal counts every listed item, including ones already DONE,
					// and that is what the status report gets; stats.fileTotal counts only the
					// queued items.
					fileTotal = fileTotal + imageList.size();
				}

				// 获取用户选择的歌曲数据
				List<MusicBean> musicList = transferData.getMusic();
				if (musicList != null && musicList.size() > 0) {
					Iterator<MusicBean> iterator = musicList.iterator();
					while (iterator.hasNext()) {
						MusicBean bean = iterator.next();
						if (bean.getTransferFlag() != OperationStatus.DONE) {
							long size = bean.getSize();
							if (size > fileSizeMax) {
								fileSizeMax = size;
							}
							bean.setState(TaskState.IDLE);
							beanMap.put(bean.getPath(), bean);
							stats.fileTotal++;
							stats.totalBytes += size;
						}
					}
					fileTotal = fileTotal + musicList.size();
				}

				// 获取用户选择的视频数据
				List<VideoBean> videoList = transferData.getVideos();
				if (videoList != null && videoList.size() > 0) {
					Iterator<VideoBean> iterator = videoList.iterator();
					while (iterator.hasNext()) {
						VideoBean bean = iterator.next();
						if (bean.getTransferFlag() != OperationStatus.DONE) {
							long size = bean.getSize();
							if (size > fileSizeMax) {
								fileSizeMax = size;
							}
							bean.setState(TaskState.IDLE);
							beanMap.put(bean.getPath(), bean);
							stats.fileTotal++;
							stats.totalBytes += size;
						}
					}
					fileTotal = fileTotal + videoList.size();
				}

				// 获取用户选择的应用数据
				List<AppBean> appList = transferData.getApps();
				if (appList != null && appList.size() > 0) {
					Iterator<AppBean> iterator = appList.iterator();
					while (iterator.hasNext()) {
						AppBean bean = iterator.next();
						if (bean.getTransferFlag() != OperationStatus.DONE) {
							long size = bean.getSize();
							if (size > fileSizeMax) {
								fileSizeMax = size;
							}
							bean.setState(TaskState.IDLE);
							beanMap.put(bean.getPath(), bean);
							stats.fileTotal++;
							stats.totalBytes += size;
						}
					}
					fileTotal = fileTotal + appList.size();
				}

				// 获取用户选择的文档数据
				List<DocumentBean> docList = transferData.getDocuments();
				if (docList != null && docList.size() > 0) {
					Iterator<DocumentBean> iterator = docList.iterator();
					while (iterator.hasNext()) {
						DocumentBean bean = iterator.next();
						if (bean.getTransferFlag() != OperationStatus.DONE) {
							long size = bean.getSize();
							if (size > fileSizeMax) {
								fileSizeMax = size;
							}
							bean.setState(TaskState.IDLE);
							beanMap.put(bean.getPath(), bean);
							stats.fileTotal++;
							stats.totalBytes += size;
						}
					}
					fileTotal = fileTotal + docList.size();
				}

				List<OtherBean> otherList = transferData.getOthers();
				if (otherList != null && otherList.size() > 0) {
					Iterator<OtherBean> iterator = otherList.iterator();
					while (iterator.hasNext()) {
						OtherBean bean = iterator.next();
						if (bean.getTransferFlag() != OperationStatus.DONE) {
							long size = bean.getSize();
							if (size > fileSizeMax) {
								fileSizeMax = size;
							}
							bean.setState(TaskState.IDLE);
							beanMap.put(bean.getPath(), bean);
							stats.fileTotal++;
							stats.totalBytes += size;
						}
					}
					fileTotal = fileTotal + otherList.size();
				}

				statusReporter = TransferStatusReporter.getInstance();
				statusReporter.reset();

				String devType = TransferDevicePreferences.getDeviceType();
				// Device type pc or notebook is reported as 1, and anything else as 2.
				if (devType.equals("pc") || devType.equals("notebook")) {
					statusReporter.setDeviceType(1);
				} else {
					statusReporter.setDeviceType(2);
				}
				statusReporter.setFileCount(fileTotal);
				statusReporter.setMaxFileSize(fileSizeMax);
				statusReporter.setTotalSize(stats.totalBytes);
			} else {
				Logger.debug("KTransfer",
						"[startTransfer] Retry >>> ThreadId=%d", Long.valueOf(Thread
								.currentThread().getId()));
			}

			// A retry replaces the running worker: the old one is flagged interrupted before the
			// new thread starts.
			if (transferThread != null) {
				transferThread.setInterrupted(true);
				transferThread = null;
			}

			serverStopped = false;
			transferThread = new TransferTaskThread(this);
			transferThread.start();
		}
	}

	// 传输完成 会中断线程
	void stopTransfer(boolean clientStop) {
		synchronized (this) {
			Logger.debug("KTransfer", "[stopTransfer]");
			if (transferThread != null) {
				Logger.debug("KTransfer",
						"[stopTransfer] clientInterrupt=%s",
						Boolean.valueOf(clientStop));
				// The worker is flagged only for a client stop on a running thread. Whenever a
				// thread existed, the reference is cleared and the handler's transfer is
				// cancelled.
				if ((clientStop) && (transferThread.isRunning())) {
					transferThread.setInterrupted(true);
				}
				transferThread = null;
				KFileServiceHandler.getInstance().cancelTransfer();
			}
		}
	}

	// 重试传输
	void retry() {
		synchronized (this) {
			Logger.debug("KTransfer", "[retryTransfer]");
			// Clearing firstRun keeps the bean map and stats from the first run, so a retry
			// continues counting instead of starting over.
			firstRun = false;
			startTransfer();
		}
	}

	// 更新进度
	synchronized void updateProgress(long speed, int doneCount,
			int targetCount, long transferedBytes, long totalBytes,
			int nIndex) {
		// With zero total bytes nothing is broadcast, which also keeps calcPercent from dividing
		// by zero. A negative speed leaves lastSpeed unchanged, but the broadcast carries the -1
		// as given. Because lastSpeed only ever holds values of 0 or more, such a call always
		// passes the change test.
		if (totalBytes > 0) {
			int progress = calcPercent(transferedBytes, totalBytes);
			if ((progressPercent != progress)
					|| (currentIndex != doneCount)
					|| (this.lastSpeed != speed)) {
				progressPercent = progress;
				currentIndex = doneCount;
				if (speed >= 0) {
					this.lastSpeed = speed;
				}
				broadcastUpdate(serverName, progress, speed, doneCount,
						targetCount, nIndex,
						transferThread != null && transferThread.interrupted);
			}
		}
	}


	// 是否正在运行
	synchronized boolean isWorking() {
		return transferThread != null && transferThread.isRunning();
	}

	// 修改传输状态
	void setState(ServiceState state) {
		this.state = state;
		broadcastStateChange(state.ordinal());
	}

	// 文件传输回调函数
	@Override
	public void onFileEvent(String serverName, TransferStage state, String filePath,
			long transferedBytes, long totalBytes) {
		// CANCEL and END events stop here; BEGIN and any other stage go on to update the bean and
		// the progress.
		if (state == TransferStage.CANCEL) {
			Logger.debug("KTransfer",
					"[onTransferUpdate] CANCEL >>>>>");
			return;
		} else if (state == TransferStage.BEGIN) {
			Logger.debug("KTransfer",
					"[onTransferUpdate] BEGIN >>>>> filePath[" + filePath + "]");
		} else if (state == TransferStage.END) {
			Logger.debug("KTransfer",
					"[onTransferUpdate] END >>>>> filePath[" + filePath + "]");
			return;
		}

		MediaBean bean = beanMap.get(filePath);
		if (bean == null) {
			return;
		}
		if (bean.getState() == TaskState.IDLE) {
			bean.setState(TaskState.DOING);
		}
		bean.setTransferedSize(transferedBytes);
		// A new bean index restarts the byte baseline: for one file reporting 100 and then 250
		// bytes, the monitor gets samples of 100 and 150.
		if (bean.getIndex() != lastIndex) {
			lastIndex = bean.getIndex();
			lastBytes = 0;
		}
		long readBytes = transferedBytes - lastBytes;
		lastBytes = transferedBytes;
		if (speedMonitor != null) {
			speedMonitor.addSample(readBytes, System.currentTimeMillis());
		}
		// -1 marks this as a byte update, not a speed update, so lastSpeed is kept.
		updateProgress(-1, stats.successCount + stats.failCount,
				stats.fileTotal, baseOffset + transferedBytes, stats.totalBytes, stats.currentIndex);
	}

	// 速度
	@Override
	public void onSpeedChanged(long speed) {
		// Uses the last byte count onFileEvent saw, since the monitor reports only a speed.
		updateProgress(speed, stats.successCount + stats.failCount,
				stats.fileTotal, baseOffset + lastBytes, stats.totalBytes, stats.currentIndex);
	}

	// 服务结束
	void onServerStopAccept() {
		Logger.debug("KTransfer",
				"[onServerStopAccept] >>>>> PC CANCEL");
		// The flag makes this handling run only once, until start, pause or resume clears it.
		if (!serverStopped) {
			serverStopped = true;
			// stopTransfer clears transferThread, so the clientStop argument below is false and
			// the stop notification is posted.
			stopTransfer(false);
			broadcastStopAccept(getServerName(),
					(transferThread != null) && (transferThread.interrupted));
		}

	}

}
/* 文件传输任务 END */
