/*
 * Writes one transfer task's history to the database on its own thread. run() reads the task's
 * start time, server name and byte counts, takes the application's current transfer file list and
 * passes them all to the service's addHistory.
 */
package com.drarivik.ShouJiKongService.service;

import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.ShouJiKongService.bean.TransferFileBean;
import com.drarivik.common.utils.log.Logger;

import java.util.List;

/**
 * 异步保存传输任务历史到数据库
 * 
 * 
 */
public final class SaveDBTask extends Thread {
	final KTransferService service;
	private TransferTask task = null;

	/**
	 * 构造函数
	 * @param service 所属的传输服务
	 * @param task 所属的传输线程
	 */
	public SaveDBTask(KTransferService service, TransferTask task) {
		this.service = service;
		this.task = task;
	}
	
	@Override
	public final void run() {
		if (task != null) {
			long startTime = task.getStartTime();;
			String name = task.getServerName();
			long totalBytes = task.getTransferredBytes();
			long totalTime = task.getTotalBytes();
			List<TransferFileBean> fileList = KApplication.getTransferFileList();
			// Unlike saveDoneHistory(), every file in the list is saved, whatever its state.
			if(fileList.size() != 0){
				Logger.debug("KTransfer",
						"[SaveDBTask] >>>>> fileList.size=" + fileList.size());
				service.addHistory(startTime, name, fileList, totalBytes, totalTime);
			}
		}
	}	
}
