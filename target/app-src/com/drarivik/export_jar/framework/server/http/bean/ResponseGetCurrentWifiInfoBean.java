package com.drarivik.export_jar.framework.server.http.bean;

public class ResponseGetCurrentWifiInfoBean extends ResponseBaseBean{

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * All three values are plain strings. security is free text, not an enum, and nothing here
     * checks the ssid or bssid format.
     */
    public static class DataBean {
        //ssid
        private String ssid;
        //bssid
        private String bssid;
        //安全
        private String security;

        public String getBssid() {
            return bssid;
        }

        public String getSecurity() {
            return security;
        }

        public String getSsid() {
            return ssid;
        }

        public void setBssid(String bssid) {
            this.bssid = bssid;
        }

        public void setSecurity(String security) {
            this.security = security;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

    }
}
