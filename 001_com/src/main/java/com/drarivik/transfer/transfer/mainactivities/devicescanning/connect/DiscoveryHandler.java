package com.drarivik.transfer.transfer.mainactivities.devicescanning.connect;

import android.content.Context;

import com.drarivik.transfer.core.bean.DeviceInfo;
import com.drarivik.transfer.transfer.mainactivities.devicescanning.discovery.DeviceScanner;
import com.drarivik.transfer.transfer.mainactivities.devicescanning.discovery.ScanListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the device search of the search screen on a DeviceScanner and hands the screen the list of
 * devices found in the current search.
 */
public class DiscoveryHandler implements ScanListener {
    private final DeviceScanner scanner;
    private final DiscoveryCallback callback;
    private final List<DeviceInfo> found = new ArrayList<DeviceInfo>();

    public DiscoveryHandler(Context context, DiscoveryCallback callback) {
        this.callback = callback;
        this.scanner = new DeviceScanner(context, this);
    }

    public void startSearch(boolean isRestart) {
        synchronized (found) {
            found.clear();
        }
        scanner.startScan(isRestart);
    }

    public void stopSearch() {
        scanner.stopScan();
    }

    public void release(Context context) {
        scanner.release(context);
    }

    public void onDiscoveryBegin(int round) {
        callback.onPreExecute();
    }

    public void onDiscoveryEnd(int round) {
        callback.onSearchFinished();
    }

    public void onDeviceFound(DeviceInfo device) {
        DeviceInfo[] devices;
        synchronized (found) {
            found.add(device);
            devices = found.toArray(new DeviceInfo[found.size()]);
        }
        callback.onDevicesFound(devices);
    }
}
