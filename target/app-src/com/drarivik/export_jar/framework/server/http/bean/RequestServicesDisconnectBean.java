package com.drarivik.export_jar.framework.server.http.bean;

public class RequestServicesDisconnectBean extends RequestBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * ipv4 and mac are plain strings with no format check. Each field stays null until set, and
     * data itself stays null until setData.
     */
    public static class DataBean {
        /**
         * 手机标识
         */
        private String devIdentify;
        /**
         * 手机名
         */
        private String devName;
        /**
         * 手机IP地址
         */
        private String ipv4;
        /**
         * mac地址
         */
        private String mac;

        public String getDevIdentify() {
            return devIdentify;
        }

        public String getDevName() {
            return devName;
        }

        public String getIpv4() {
            return ipv4;
        }

        public String getMac() {
            return mac;
        }

        public void setDevIdentify(String devIdentify) {
            this.devIdentify = devIdentify;
        }

        public void setDevName(String devName) {
            this.devName = devName;
        }

        public void setIpv4(String ipv4) {
            this.ipv4 = ipv4;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

    }
}
