/*
 * Loads every transfer history record in the background through TaskHistoryTask and passes the
 * list to the listener on the main thread.
 */
package com.drarivik.ShouJiKongService.transfer.business;

import android.content.Context;

/**
 * 异步查询文传历史记录的任务列表
 * 
 */
public final class TaskHistoryQuery {
	Context context = null;
	TaskHistoryListener listener = null;

	public TaskHistoryQuery(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 设置查询结果回调接口
	 * 
	 * @param listener
	 */
	public final void setListener(TaskHistoryListener listener) {
		this.listener = listener;
	}

	/**
	 * 加载全部文传历史记录
	 */
	public final void loadTaskHistory() {
		// A new task on each call, since an AsyncTask instance runs only once.
		TaskHistoryTask task = new TaskHistoryTask(this);
		task.execute();
	}
}
