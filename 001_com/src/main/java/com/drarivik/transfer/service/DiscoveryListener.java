/*
 * Callbacks from LAN discovery: a port becoming ready, and devices found.
 */
package com.drarivik.transfer.service;

import com.drarivik.transfer.core.bean.LanDeviceInfo;

public interface DiscoveryListener {
    void onPortReady(int port);

    void onDeviceFound(LanDeviceInfo deviceInfo);
}
