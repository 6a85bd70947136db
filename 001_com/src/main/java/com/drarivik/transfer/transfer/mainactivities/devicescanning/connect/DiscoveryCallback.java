package com.drarivik.transfer.transfer.mainactivities.devicescanning.connect;

import com.drarivik.transfer.core.bean.DeviceInfo;

/**
 * Told when a device search starts, each time its list of found devices grows (the whole list),
 * and when a round ends.
 */
public interface DiscoveryCallback {
    void onPreExecute();

    void onDevicesFound(DeviceInfo[] devices);

    void onSearchFinished();
}
