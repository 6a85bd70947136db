package com.drarivik.transfer.transfer.mainactivities.devicescanning.discovery;

import com.drarivik.transfer.core.bean.DeviceInfo;

/**
 * Receives the outcome of DeviceConnector.connect, along with the device that was passed in.
 */
public interface ConnectCallback {
    public void onConnected(DeviceInfo device);
    public void onConnectFailed(DeviceInfo device); 
}
