package com.drarivik.common.kinfoc;

/**
 * The app and device details written at the head of a crash report.
 */
public class DeviceInfo {
    public String versionCode;
    public String versionName;
    public String currentActivity;
    public String channel;
    public int appFlags;
    public boolean debug;
    public String imei;
    public String nid;
    public String board;
    public String bootLoader;
    public String brand;
    public String cpuAbi;
    public String cpuAbi2;
    public String device;
    public String display;
    public String fingerPrint;
    public String hardware;
    public String host;
    public String manufacturer;
    public String model;
    public String product;
    public String radio;
    public String tags;
    public String type;
    public String user;
    public String codeName;
    public String incremental;
    public String release;
    public String sdk;
    public int sdkInt;
}
