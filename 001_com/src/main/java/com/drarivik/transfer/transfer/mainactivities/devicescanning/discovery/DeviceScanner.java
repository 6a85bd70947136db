/*
 * Runs a foreground device discovery and relays its broadcasts to a ScanListener. The constructor
 * registers a receiver for the begin, end and device-found actions, and release must be called
 * with a context to unregister it. startScan clears the found-device lists, asks ServiceManager2
 * for the discovery service and starts foreground discovery. Each device-found broadcast is looked
 * up through that service, recorded once per id under lock, and then passed to onDeviceFound.
 * Broadcasts are handled only when their fgInvoke extra is true.
 */
package com.drarivik.transfer.transfer.mainactivities.devicescanning.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drarivik.transfer.core.bean.DeviceInfo;
import com.drarivik.transfer.core.bean.LanDeviceInfo;
import com.drarivik.transfer.service.IDiscoveryService;
import com.drarivik.transfer.transfer.connection.DiscoveryCallback;
import com.drarivik.transfer.transfer.connection.ServiceManager2;

import java.util.ArrayList;
import java.util.List;

public class DeviceScanner {
    /**
     * Set by startScan, either from requestDiscovery's return value or later in
     * onDiscoveryConnected; while it is null, device lookups and stopScan do nothing.
     */
    IDiscoveryService discoveryService = null;

    /**
     * Guards devices, deviceIds and seenIds between startScan and the receiver.
     */
    Object lock = new Object();
    List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
    /**
     * Device ids already recorded in devices; the receiver skips a found broadcast whose identity
     * is already in this list.
     */
    List<String> deviceIds = new ArrayList<String>();
    private List<String> seenIds = new ArrayList<String>();
    
    ScanListener listener= null;
    
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without fgInvoke set to true is ignored whatever its action.
            if (intent.getBooleanExtra("fgInvoke", false)) {
                if ("com.drarivik.transfer.DISCOVERY_BEGIN".equals(action)) {
                    if (listener != null) {
                        // The index extra defaults to 0 when absent; ScanListener names it
                        // maxRounds for begin and curRound for end.
                        int index = intent.getIntExtra("index", 0);
                        listener.onDiscoveryBegin(index);
                    }
                }
                else if ("com.drarivik.transfer.DISCOVERY_END".equals(action)) {
                    if (listener != null) {
                        int index = intent.getIntExtra("index", 0);
                        listener.onDiscoveryEnd(index);
                    }
                }
                else if ("com.drarivik.transfer.DISCOVERY_DEVICE_FOUND".equals(action)) {
                    String identity = intent.getStringExtra("identity");
                    LanDeviceInfo device = null;
                    // The lookup and both list additions happen under lock so they cannot
                    // interleave with startScan's clearing; the listener is called after the lock
                    // is released.
                    synchronized (lock) {
                        if (!deviceIds.contains(identity)) {
                            try {
                                if (discoveryService != null) {
                                    device = discoveryService.getDevice(identity);

                                    // A null lookup result or a caught exception records nothing
                                    // and sends no callback, so a later broadcast for the same
                                    // identity tries again.
                                    if ( device != null) {
                                        deviceIds.add(device.getDeviceId());
                                        devices.add(device);
                                    }
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    
                    if (device != null && listener != null) {
                        listener.onDeviceFound(device);
                    }
                }
            }
        }
    };
    
    public DeviceScanner(Context context, ScanListener listener) {
        this.listener = listener;
        registerReceiver(context);
    }
    
    public void release(Context context) {
        unregisterReceiver(context);
    }
    
    private void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.drarivik.transfer.DISCOVERY_BEGIN");
        filter.addAction("com.drarivik.transfer.DISCOVERY_END");
        filter.addAction("com.drarivik.transfer.DISCOVERY_DEVICE_FOUND");
        context.registerReceiver(receiver, filter);
    }
    
    private void unregisterReceiver(Context context) {
        context.unregisterReceiver(receiver);
    }
    
    public void startScan(final boolean isRestart) {
        // Clearing first lets devices found in an earlier scan be reported again in this one.
        synchronized (lock) {
            devices.clear();
            deviceIds.clear();
            seenIds.clear();
        }

        // Discovery is started from two places: in the callback when it delivers a non-null
        // service, and below when this call returned one.
        discoveryService = ServiceManager2.getInstance().requestDiscovery(new DiscoveryCallback() {
            @Override
            public void onDiscoveryConnected(IDiscoveryService service) {
                if (service != null) {
                    discoveryService = service;
                    try {
                        discoveryService.startFgDiscovery();  
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        
        if(discoveryService != null) {
            try {
                discoveryService.startFgDiscovery();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void stopScan() {
        // Does nothing if no discovery service has been obtained; the receiver stays registered
        // until release.
        if(discoveryService != null) {
            try {
                discoveryService.stopDiscovery();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
}
