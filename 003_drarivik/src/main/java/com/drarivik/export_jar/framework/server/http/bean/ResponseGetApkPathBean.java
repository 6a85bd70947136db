package com.drarivik.export_jar.framework.server.http.bean;

/**
 * GET_APK_PATH response: the folder pushed APKs are saved in.
 */
public class ResponseGetApkPathBean extends ResponseBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String apkPath;

        public String getApkPath() {
            return apkPath;
        }

        public void setApkPath(String apkPath) {
            this.apkPath = apkPath;
        }
    }
}
