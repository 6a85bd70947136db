package com.drarivik.ShouJiKongService.transfer.business;

import com.drarivik.ShouJiKongService.transfer.bean.TransferStatus;

import java.util.List;

/**
 * 文传历史记录的文件列表查询回调接口
 * 
 */
public interface HistoryFileListener {

	/**
	 * 文传历史记录的文件列表查询结束
	 * @param files 文件列表
	 */
	void onQueryFinished(List<TransferStatus> files);
}
