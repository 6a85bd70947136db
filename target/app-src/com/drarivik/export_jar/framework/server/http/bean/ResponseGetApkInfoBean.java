package com.drarivik.export_jar.framework.server.http.bean;

public class ResponseGetApkInfoBean extends ResponseBaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * versionCode stays 0 and isInstalled stays false when unset, so an unfilled payload reads as
     * not installed.
     */
    public static class DataBean {
        //apk包名
        private String packageName;
        //签名
        private String signature;
        //版本号
        private int versionCode;
        //版本名
        private String versionName;
        //apk是否安装
        private boolean isInstalled;

        public String getPackageName() {
            return packageName;
        }

        public String getSignature() {
            return signature;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        /**
         * The isInstalled/setInstalled pair gives the bean property name "installed". Renaming
         * either method breaks that pairing.
         */
        public boolean isInstalled() {
            return isInstalled;
        }

        public void setInstalled(boolean installed) {
            isInstalled = installed;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }


    }
}
