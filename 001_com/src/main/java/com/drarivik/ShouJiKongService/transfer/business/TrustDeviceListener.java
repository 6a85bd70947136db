package com.drarivik.ShouJiKongService.transfer.business;

import com.drarivik.ShouJiKongService.transfer.bean.TransferConfig;

import java.util.List;

/**
 * “信任电脑”列表查询回调接口
 * 
 */
public interface TrustDeviceListener {

	/**
	 * “信任电脑”列表查询结束
	 * @param trusts 信任设备列表
	 */
	void onQueryFinished(List<TransferConfig> trusts);
}
