package com.drarivik.common.kinfoc;

/**
 * The device's build and app details as DeviceInfo2.collectDeviceInfo gathers them.
 */
public class DeviceProfile {
    public String versionCode;
    public String versionName;
    public String channel;
    public String statusCode;
    public String flag;
    public String deviceId;
    public String board;
    public String bootloader;
    public String brand;
    public String cpuAbi;
    public String cpuAbi2;
    public String device;
    public String display;
    public String fingerprint;
    public String hardware;
    public String host;
    public String buildId;
    public String manufacturer;
    public String model;
    public String product;
    public String radio;
    public String tags;
    public String type;
    public String user;
    public String codename;
    public String incremental;
    public String release;
    public String sdk;
    public int sdkInt;
}
