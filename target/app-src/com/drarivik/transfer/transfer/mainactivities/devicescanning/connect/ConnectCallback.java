package com.drarivik.transfer.transfer.mainactivities.devicescanning.connect;

import com.drarivik.transfer.core.bean.DeviceInfo;

/**
 * Receives the outcome of DeviceConnector.connect together with the device it tried.
 */
public interface ConnectCallback {

    public void onDeviceConnected(DeviceInfo device);

    public void onDeviceConnectFailed(DeviceInfo device);
}
