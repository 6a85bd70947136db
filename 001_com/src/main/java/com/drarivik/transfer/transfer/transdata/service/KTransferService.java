/*
 * Bound Android service whose only work is to hand out a TransferServiceBinder, plus the action
 * names and extra keys of the broadcasts that the transfer code sends. Progress updates use
 * ACTION_TRANSFER_UPDATE and the end of a send uses ACTION_TRANSFER_FINISHED. State changes carry
 * a ServiceState ordinal under EXTRA_TRANSFER_STATE.
 */
package com.drarivik.transfer.transfer.transdata.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 传输服务(Service)
 */
public class KTransferService extends Service {

	/**
	 * Created on the first bind and then reused, so every client that binds talks to the same
	 * binder and so to the same current transfer task.
	 */
	private TransferServiceBinder mBinder;

	/** 传输状态变化 */
	public static final String ACTION_TRANSFER_STATE_CHANGE = "com.drarivik.transfer.ACTION_TRANSFER_STATE_CHANGE";

	/**
	 * Holds the ServiceState ordinal sent with ACTION_TRANSFER_STATE_CHANGE.
	 */
	public static final String EXTRA_TRANSFER_STATE = "transfer_state";

	/* EXPORT(发送文件)START */
	/** 传输进度有更新 */
	public static final String ACTION_TRANSFER_UPDATE = "com.drarivik.transfer.KTransferService.UPDATE";

	/** 服务端设备名称 */
	public static final String EXTRA_DEV_NAME = "devName";

	/** 当前相对于整个传输的百分比 */
	public static final String EXTRA_PROGRESS = "progress";

	/** 当前传输速度 */
	public static final String EXTRA_SPEED = "speed";

	/** 已完成的文件数量 */
	public static final String EXTRA_FILE_DONE = "fileDone";

	/** 总文件数 */
	public static final String EXTRA_FILE_TOTAL = "fileTotal";

	/** 当前传输的文件索引 */
	public static final String EXTRA_CURRENT_INDEX = "currentIndex";

	/**
	 * 传输完成
	 */
	public static final String ACTION_TRANSFER_FINISHED = "com.drarivik.transfer.KTransferService.FINISHED";

	/** 传输结果 */
	public static final String EXTRA_STATE = "state";

	/** 传输时间 */
	public static final String EXTRA_COST_TIME = "costTime";

	/** 成功传输的文件大小 */
	public static final String EXTRA_TRANSFERED_BYTES = "transferedBytes";

	/** 需要传输的文件数 */
	public static final String EXTRA_NUM_OF_TOTAL = "numOfTotal";

	/** 成功传输的文件数 */
	public static final String EXTRA_NUM_OF_DONE = "numOfDone";

	/** 传输完成 END */

	@Override
	public IBinder onBind(Intent intent) {
		if (mBinder == null) {
			mBinder = new TransferServiceBinder();
		}
		return mBinder;
	}

}
