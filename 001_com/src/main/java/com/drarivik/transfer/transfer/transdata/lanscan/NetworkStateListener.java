/*
 * Reacts to Wi-Fi state changes only while a scan is running.
 */
package com.drarivik.transfer.transfer.transdata.lanscan;

import com.drarivik.transfer.common.utils.NetWorkConnectUtil;
import com.drarivik.transfer.wifi.WifiStateListener;

class NetworkStateListener implements WifiStateListener {

	final LanScanManager manager;

	NetworkStateListener(LanScanManager manager) {
		this.manager = manager;
	}

	@Override
	public void onWifiStateChanged(int state) {
		// 如果没有启动扫描，就不去管网络变化
		if (!manager.stopped) {
			if (state == 4) {
				NetWorkConnectUtil.getWifiSsid(manager.context);

			} else if (state == 3) {
				// Restarts with manual and reset both set, so the queue and identities are cleared
				// and no new service request is posted.
				manager.startScan(true, true);
			}
		}
	}

}
