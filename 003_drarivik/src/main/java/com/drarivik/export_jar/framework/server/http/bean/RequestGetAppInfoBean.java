package com.drarivik.export_jar.framework.server.http.bean;

/**
 * GET_APP_INFO request: the package asked about.
 */
public class RequestGetAppInfoBean extends RequestBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String packageName;

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }
}
