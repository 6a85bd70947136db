/*
 * Saves the application's shared transfer data to history on its own thread, stamped with the
 * task's start time and server name. Nothing is saved if the task or the transfer data is null.
 */
package com.drarivik.transfer.transfer.transdata.service;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.global.TransferData;
import com.drarivik.transfer.transfer.history.DataStore;

class SaveDbTask extends Thread {
	private TransferTask task;

	public SaveDbTask(TransferTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		if (task != null) {
			TransferData msg = KApplication.getTransferData();
			if (msg != null) {
				long startTime = task.getStartTime();
				String remoteName = task.getServerName();
				Logger.infoSimplify("KTransfer", "[SaveDBTask] >>>>> ");
				DataStore.saveHistory(KApplication.getInstance(), startTime, remoteName, msg);

			}
		}
	}

}
