package com.drarivik.transfer.kmq.bean;

/**
 * This phone's description sent over TCP in answer to another device's discovery broadcast.
 */
public class TcpPingRequestBean {
    private int index;
    private String identity;
    private String to;
    private String devName;
    private String devCategory;
    private String devType;
    private String appVersion;
    private String kmqVersion;
    private String devModel;
    private String devAccount;
    private String status;
    private String mac;
    private String ip;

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

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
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

    public String getDevModel() {
        return devModel;
    }

    public void setDevModel(String devModel) {
        this.devModel = devModel;
    }

    public String getDevAccount() {
        return devAccount;
    }

    public void setDevAccount(String devAccount) {
        this.devAccount = devAccount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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
}
