/*
 * Loads the file rows of one history record in the background through HistoryFileQuery's
 * HistoryFileTask and passes the list to the listener on the main thread.
 */
package com.drarivik.ShouJiKongService.transfer.business;

import android.content.Context;

/**
 * 异步查询文传历史记录的文件列表
 * 
 */
public final class HistoryFileQuery {
	Context context = null;
	HistoryFileListener listener = null;

	public HistoryFileQuery(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 设置查询结果回调接口
	 * 
	 * @param listener
	 */
	public final void setListener(HistoryFileListener listener) {
		this.listener = listener;
	}

	/**
	 * 加载指定文传历史记录的文件列表
	 * 
	 * @param pid 指定文传历史记录的ID
	 */
	public final void loadFilesByPid(int pid) {
		// A fresh task is built on each call, since an AsyncTask instance can run only once.
		HistoryFileTask task = new HistoryFileTask(this);
		task.execute(Integer.valueOf(pid));
	}
}
