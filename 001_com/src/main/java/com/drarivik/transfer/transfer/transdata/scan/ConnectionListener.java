/*
 * Reacts to Wi-Fi state changes for a LanScanManager, but only while its scanning flag is false:
 * state 3 starts a timer-triggered scan that clears cached devices, and state 4 queries the Wi-Fi
 * SSID.
 */
package com.drarivik.transfer.transfer.transdata.scan;

import com.drarivik.transfer.common.utils.NetWorkConnectUtil;
import com.drarivik.transfer.wifi.WifiStateListener;

class ConnectionListener implements WifiStateListener {
	
	final LanScanManager manager;
	
	ConnectionListener(LanScanManager manager) {
			this.manager = manager;
	}

	@Override
	public void onWifiStateChanged(int state) {
		if (!this.manager.scanning) {
			if (state == 4) {
				NetWorkConnectUtil.getWifiSsid(manager.context);
			} else if (state == 3) {
				this.manager.startScan(true, true);
			}
		}
	}
}
