package com.drarivik.transfer.transfer.transdata.lanscan;

import com.drarivik.transfer.core.bean.DeviceInfo;

public interface LanScanListener {

	void onScanReset();
	void onDeviceFound(DeviceInfo device);
	void onDiscoveryBegin(int nScanType);
	void onDiscoveryEnd(int nScanType);

}
