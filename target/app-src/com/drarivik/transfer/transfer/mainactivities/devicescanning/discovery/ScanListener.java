package com.drarivik.transfer.transfer.mainactivities.devicescanning.discovery;

import com.drarivik.transfer.core.bean.DeviceInfo;

/**
 * Both round callbacks receive the broadcast's "index" extra, or 0 if it is absent.
 */
public interface ScanListener {
    public void onDiscoveryBegin(int maxRounds);
    public void onDiscoveryEnd(int curRound);
    public void onDeviceFound(DeviceInfo device);
}
