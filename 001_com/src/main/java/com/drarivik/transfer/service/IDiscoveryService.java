/*
 * Binder interface of a LAN device discovery service: starts a foreground or background scan,
 * stops scanning, reports whether it is broadcasting, and returns found devices as a whole list or
 * one by identity.
 */
package com.drarivik.transfer.service;

import android.os.IInterface;

import com.drarivik.transfer.core.bean.LanDeviceInfo;

import java.util.List;

/**
 * Interface for DiscoveryService
 */
public interface IDiscoveryService extends IInterface {
    /**
     * 前台扫描
     */
    void startFgDiscovery() throws android.os.RemoteException;

    /**
     * 后台扫描
     */
    void startDiscovery();

    /**
     * 停止扫描
     */
    void stopDiscovery();

    boolean isBroadcasting();

    /**
     * 扫描到的设备列表
     */
    List<LanDeviceInfo> getDeviceList();

    /**
     * 根据设备标识得到设备
     */
    LanDeviceInfo getDevice(String identity);
}
