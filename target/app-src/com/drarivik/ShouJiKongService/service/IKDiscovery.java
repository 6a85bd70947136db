package com.drarivik.ShouJiKongService.service;

import android.os.IInterface;

import com.drarivik.ShouJiKongService.core.bean.LanDeviceInfo;

import java.util.List;

/**
 * Binder interface that controls LAN device discovery.
 */
public abstract interface IKDiscovery extends IInterface {

    public abstract List<LanDeviceInfo> getDeviceList();

    public abstract LanDeviceInfo getDevice(String paramString);

    public abstract void startDiscovery();

    public abstract void stopDiscovery();
    
}
