package com.drarivik.ShouJiKongService.core;

import com.drarivik.ShouJiKongService.core.bean.LanDeviceInfo;

public interface LanScanListener {

	public abstract void onConsume(LanDeviceInfo lanDevice);

	/**
	 * 当扫描开始时调用。
	 * 
	 * @param index 扫描序号。
	 */
	public abstract void onDiscoveryBegin(int index);

	/**
	 * 当扫描结束时调用。
	 * 
	 * @param index 扫描序号。
	 */
	public abstract void onDiscoveryEnd(int index);

}
