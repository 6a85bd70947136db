/*
 * Bound service that relays transfer progress to the rest of the app and records transfers in the
 * history database. Progress, finish and stop-accept reports are dropped unless their serverName
 * equals the name of the current transferSession, which is read under the service lock. Accepted
 * reports become app broadcasts and NotificationHandler calls. addHistory writes one summary row
 * to history_tasks and one row per file to history_files through the HistoryDbHelper singleton.
 * TransferController is the binder handed to clients.
 */
package com.drarivik.ShouJiKongService.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.drarivik.ShouJiKongService.bean.TransferFileBean;
import com.drarivik.ShouJiKongService.bean.TransferFileBean.STATE;
import com.drarivik.ShouJiKongService.localmedia.image.business.NotificationHandler;
import com.drarivik.ShouJiKongService.transfer.db.HistoryDbHelper;
import com.drarivik.common.utils.LogUtils;
import com.drarivik.common.utils.SharedPrefs;

import java.util.List;

public class KTransferService extends Service {
	/**
	 * Set in onCreate. The broadcast and history methods send and query through it, so they rely
	 * on onCreate having run.
	 */
	Context serviceContext = null;

	// 文件传输
	TransferTask transferSession = null;

	@Override
	public void onCreate() {
		super.onCreate();
		debug("[onCreate]");
		serviceContext = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		debug("[onDestroy]");
	}

	private TransferController binder = new TransferController(this);

	public static enum TransferState {
		IDLE,
		CONNECTING,
		CONNECT_FAILED,
		CONNECTED, 
		CONNECT_LOSED,
		FINISHED,
	}

	@Override
	public IBinder onBind(Intent intent) {
		debug("[onBind]");
		return binder;
	}
	@Override
	public boolean onUnbind(Intent intent) {
		debug("[onUnbind]");
		return super.onUnbind(intent);
	}

	/**
	 * Reads transferSession under the service lock and returns its server name, or null when no
	 * session is set. Each report method compares this name with the one it was given.
	 */
	private String getCurrentServerName() {
		String serverName = null;
		synchronized (this) {
			if (null != transferSession) {
				serverName = transferSession.getServerName();
			}
		}
		return serverName;
	}

	// 广播传输状态变化
	void broadcastTransferState(int state) {
		Intent intent = new Intent("com.drarivik.ShouJiKongService.ACTION_TRANSFER_STATE_CHANGE");
		intent.putExtra("transfer_state", state);
		serviceContext.sendBroadcast(intent);
	}


	// 传输控制接口/广播
	int lastProgress = -1;
	// 更新传输状态
	public final void broadcastTransferProgress(String serverName, int progress, long transferedSpeed, int finishedCount, int totalCount, int currentIndex) {
		String curName = getCurrentServerName();
		// A report from any server other than the current session's, or any report while no
		// session exists, is ignored.
		if (null == curName || !curName.equals(serverName)) {
			return;
		}

		// The notification is updated only when progress exceeds the highest value seen so far;
		// the start of -1 lets a first report of 0 through. For example, reports 10, 10, 5, 20
		// update the notification for 10 and 20 only, while all four still go out as UPDATE
		// broadcasts.
		if(progress > lastProgress){
			lastProgress = progress;
			NotificationHandler.broadcastTransferProgress(serviceContext, serverName, progress);
		}

		Intent intent = new Intent("com.drarivik.ShouJiKongService.KTransferService.UPDATE");
		intent.putExtra("progress", progress);
		intent.putExtra("speed", transferedSpeed);
		intent.putExtra("fileDone", finishedCount);
		intent.putExtra("fileTotal", totalCount);
		intent.putExtra("currentIndex", currentIndex);
		serviceContext.sendBroadcast(intent);
	}

	public final void broadcastTransferFinished(String serverName, long costTime, long transederedBytes, int finishedCount, int totalCount) {
        // 传输过程中更改了目标端，丢掉消息
		String curName = getCurrentServerName();
		if (null == curName || !curName.equals(serverName)) {
		    return;
		}

		// The last export time is saved only when at least one file finished. A run with zero
		// finished files keeps the previous time.
		if(finishedCount > 0){
			SharedPrefs prefs = new SharedPrefs(getApplicationContext(), "export_info");
			prefs.putLong("last_export_timemillis", System.currentTimeMillis());
			prefs.commit();
		}

		LogUtils.Logger.debug("KTransfer", "[broadcastTransferFinished] serverName=" + serverName);

		// The "state" extra is always 0 here. The counts, time and byte total are passed through
		// from the caller unchanged.
		Intent intent = new Intent("com.drarivik.ShouJiKongService.KTransferService.FINISHED");
		intent.putExtra("state", 0);
		intent.putExtra("devName", serverName);
		intent.putExtra("costTime", costTime);
		intent.putExtra("transferedBytes", transederedBytes);
		intent.putExtra("numOfDone", finishedCount);
		intent.putExtra("numOfTotal", totalCount);

		serviceContext.sendBroadcast(intent);

		NotificationHandler.broadcastTransferFinish(serviceContext, serverName, finishedCount);
	}

	// 收到PC停止接收任务消息广播
	public final void broadcastStopAcceptFiles(String serverName){
        String curName = getCurrentServerName();
        if (null == curName || !curName.equals(serverName)) {
            return;
        }

        LogUtils.Logger.debug("KTransfer", "[broadcastStopAcceptFilesFromServer] serverName=" + serverName);

		// Unlike the progress and finish reports, this sends no app broadcast, only the
		// notification call.
		NotificationHandler.broadcastStopAcceptFilesFromServer(serviceContext, serverName);
	}

	/**
	 * Writes one history_tasks row, then one history_files row per file inside a single
	 * transaction. addFiles must not be null. A getFileType value of 2 counts as image and 1 as
	 * video; other values count as neither. For example, values 2, 2, 1 with states DONE, DONE,
	 * other give 2 images, 1 video, 2 done and 1 undone.
	 */
	public final void addHistory(long startTime, String devName, List<TransferFileBean> addFiles, long transferedBytes, long totalBytes){
		{
			int imgCount = 0;
			int vidCount = 0;
			int undoCount = 0;
			int doneCount = 0;
			for(int i = 0; i < addFiles.size(); i++){
				TransferFileBean fTrans = addFiles.get(i);
				int type = fTrans.getFileType();
				if(type == 2){
					imgCount++;
				}else if(type == 1){
					vidCount++;
				}

				STATE state = fTrans.getState();
				if(state == STATE.DONE) {
					doneCount++;
				} else {
					undoCount++;
				}
			}
			LogUtils.Logger.error("HistoryHelper", "[addHistory] numOfUndo=" + undoCount + ", numOfDone=" + doneCount + ", transferedBytes=" + transferedBytes + ", totalBytes=" + totalBytes);

			// The task row's thumbnail is the first file's. An empty list stores the empty string.
			String thumbPath = "";
			if(addFiles.size() > 0){
				TransferFileBean fTrans = addFiles.get(0);
				thumbPath = fTrans.getThumbPath();
			}
			long taskRowId = addTaskToHistory(startTime, devName, imgCount, vidCount, undoCount, doneCount, transferedBytes, totalBytes, thumbPath);
			// File rows are written only when the task row was inserted, because each file row
			// points back to it through pid.
			if(taskRowId >= 0){
				// Only the file inserts fall between beginTransaction2 and endTransaction2; the
				// task row was inserted before this. A failed file insert is logged, and the loop
				// carries on with the rest.
				HistoryDbHelper.getInstance(serviceContext).beginTransaction2();
				for(int i = 0; i < addFiles.size(); i++){
					TransferFileBean fileInfo = addFiles.get(i);
					int pid = (int)taskRowId;
					String fileName = fileInfo.getDisplayName();
					int fileType = fileInfo.getFileType();
					String srcPath = fileInfo.getPath();
					String thumbNailPath = fileInfo.getThumbPath();
					boolean isFinished = fileInfo.getState() == STATE.DONE;
				    long fileRowId = addTaskFileToHistory(pid, fileName, fileType, srcPath, thumbNailPath,isFinished);

				    if(fileRowId < 0){
				    	LogUtils.Logger.error("HistoryHelper", "[addHistory] failed to insert file data => " + fileInfo.getDisplayName());
				    }
				}
				HistoryDbHelper.getInstance(serviceContext).setTransactionSuccessful2();
				HistoryDbHelper.getInstance(serviceContext).endTransaction2();
			}else{
				LogUtils.Logger.error("HistoryHelper", "[addHistory] failed to insert task data");
			}
		}
	}
	
	/**
	 * Column names must match the history_tasks table. Returns insert3's row id, which addHistory
	 * treats as a failure when it is negative.
	 */
	private long addTaskToHistory(long create_time, String action_info, int numOfImage, int numOfVideo,
                                  int numOfUndo, int numOfDone, long transderedBytes, long totalBytes, String thumbPath){
		HistoryDbHelper helper = HistoryDbHelper.getInstance(serviceContext);
		ContentValues values = new ContentValues();
		values.put("start_time", Long.valueOf(create_time));
		values.put("dev_name", action_info);
		values.put("num_of_image", Integer.valueOf(numOfImage));
		values.put("num_of_video", Integer.valueOf(numOfVideo));
		values.put("num_of_undo", Integer.valueOf(numOfUndo));
		values.put("num_of_done", Integer.valueOf(numOfDone));
		values.put("transfered_bytes", Long.valueOf(transderedBytes));
		values.put("total_bytes", Long.valueOf(totalBytes));
		values.put("thumb_path", thumbPath);
		return helper.insert3("history_tasks", values);
	}

	/**
	 * targetPath is stored in the thumb_path column, and addHistory passes each file's thumbnail
	 * path here. is_finished is 1 for DONE files and 0 otherwise.
	 */
	private long addTaskFileToHistory(int pid, String fileName, int fileType, String srcPath, String targetPath, boolean isFinished){
		HistoryDbHelper helper = HistoryDbHelper.getInstance(serviceContext);
		ContentValues values = new ContentValues();
		values.put("pid", Integer.valueOf(pid));
		values.put("file_name", fileName);
		values.put("file_type", Integer.valueOf(fileType));
		values.put("src_path", srcPath);
		values.put("thumb_path", targetPath);
		values.put("is_finished", Integer.valueOf(isFinished ? 1 : 0));
		return helper.insert3("history_files", values);
	}

	private void debug(String txt) {
		LogUtils.Logger.debug("KTransferService", txt);
	}
}
