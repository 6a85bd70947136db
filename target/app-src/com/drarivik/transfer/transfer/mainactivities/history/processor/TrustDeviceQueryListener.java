package com.drarivik.transfer.transfer.mainactivities.history.processor;

import com.drarivik.transfer.transfer.mainactivities.history.model.TrustDeviceBean;

import java.util.List;

/**
 * 数据库查询完之后的回调。
 */
public interface TrustDeviceQueryListener {

	/**
	 * Called on the main thread from onPostExecute. The list is never null but may be empty, and
	 * is ordered newest connection first.
	 */
	public void onQueryFinished(List<TrustDeviceBean> trustDevices);
}
