package com.drarivik.ShouJiKongService.transfer.business;

import com.drarivik.ShouJiKongService.transfer.bean.TransferRecord;

import java.util.List;

/**
 * 文传历史记录查询回调接口
 * 
 */
public interface TaskHistoryListener {

	/**
	 * 文传历史记录查询结束
	 * @param data 任务列表
	 */
	void onQueryFinished(List<TransferRecord> data);
}
