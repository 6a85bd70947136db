package com.drarivik.export_jar.framework.server.http.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestServicesReadyBean extends RequestBaseBean{
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * connType stays 0 if unset. The string fields stay null.
     */
    public static class DataBean {
        // 连接类型
        private int connType;
        // 手机标识
        private String devIdentify;
        // 手机名字
        private String devName;
        /**
         * Starts as an empty HashMap, so getFunc is non-null on a new bean. setFunc can still
         * replace it with null.
         */
        private Map<String, Integer> func = new HashMap<>();
        // imsi
        private String imsi;
        // 手机IPv4地址
        private String ipv4;
        // mac地址
        private String mac;
        // uuid
        private String uuid;

        public int getConnType() {
            return connType;
        }

        public String getDevIdentify() {
            return devIdentify;
        }

        public String getDevName() {
            return devName;
        }

        /**
         * Returns the live map, not a copy, so a caller's changes show up in this bean. Values are
         * boxed, so unboxing a null entry to int throws NullPointerException.
         */
        public Map<String, Integer> getFunc() {
            return func;
        }

        public String getImsi() {
            return imsi;
        }

        public String getIpv4() {
            return ipv4;
        }

        public String getMac() {
            return mac;
        }

        public String getUuid() {
            return uuid;
        }

        public void setConnType(int connType) {
            this.connType = connType;
        }

        public void setDevIdentify(String devIdentify) {
            this.devIdentify = devIdentify;
        }

        public void setDevName(String devName) {
            this.devName = devName;
        }

        public void setFunc(Map<String, Integer> func) {
            this.func = func;
        }

        public void setImsi(String imsi) {
            this.imsi = imsi;
        }

        public void setIpv4(String ipv4) {
            this.ipv4 = ipv4;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }
}
