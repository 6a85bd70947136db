/*
 * Runs on its own thread and adds one history record for a received file (its size, path and
 * transfer data) through HistoryDataHelper.addHistory, so the database write stays off the thread
 * that calls start().
 */
package com.drarivik.transfer.transfer.mainactivities.receivingactivity.savedb;

import android.app.Activity;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.global.TransferData;
import com.drarivik.transfer.transfer.history.HistoryDataHelper;

/**
 * 向数据库更新历史记录
 */
public class SaveDbTask extends Thread {
	private Activity activity = null;
	private String filePath = null;
	private long fileSize = 0;
	private TransferData transferData = null;

	public SaveDbTask(Activity activity, String filePath,
			long fileSize, TransferData transData) {
		this.activity = activity;
		this.filePath = filePath;
		this.fileSize = fileSize;
		this.transferData = transData;
	}

	@Override
	public void run() {
		// When no transfer data was given, the thread ends without writing anything.
		if (transferData != null) {
			Logger.log("KTransfer", "[SaveDBTask] >>>>> ");
			HistoryDataHelper.addHistory(activity, fileSize, filePath,
					transferData);
		}
	}
}
