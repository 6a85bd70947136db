package com.drarivik.transfer.wifi;

/**
 * Receives 1 to 5 as named by WifiStateMonitor.stateName, once on registration and then after each
 * change.
 */
public interface WifiStateListener {
    void onWifiStateChanged(int wifistate);

}
