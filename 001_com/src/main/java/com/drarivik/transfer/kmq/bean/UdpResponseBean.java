package com.drarivik.transfer.kmq.bean;

/**
 * Discovery broadcast of another device, as received on UDP 55432: who it is and where its handshake port listens.
 */
public class UdpResponseBean {
    private int index;
    private String identity;
    private String devName;
    private String devCategory;
    private String devType;
    private String devModel;
    private String appVersion;
    private String kmqVersion;
    private String mac;
    private String ip;
    private int port;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDevCategory() {
        return devCategory;
    }

    public void setDevCategory(String devCategory) {
        this.devCategory = devCategory;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getDevModel() {
        return devModel;
    }

    public void setDevModel(String devModel) {
        this.devModel = devModel;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getKmqVersion() {
        return kmqVersion;
    }

    public void setKmqVersion(String kmqVersion) {
        this.kmqVersion = kmqVersion;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
