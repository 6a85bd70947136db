package com.drarivik.transfer.transfer.transdata.scan;

import com.drarivik.transfer.core.bean.DeviceInfo;

/**
 * onScanReset fires before startScan clears the queued devices and seen identities.
 */
public interface LanScanListener {
	public void onScanReset();

	public void onScanBegin(int nType);

	public void onScanEnd(int nType);

	public void onDeviceFound(DeviceInfo deviceInfo);
}
