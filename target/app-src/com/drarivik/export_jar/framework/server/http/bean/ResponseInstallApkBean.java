package com.drarivik.export_jar.framework.server.http.bean;

public class ResponseInstallApkBean extends ResponseBaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The booleans read false and extendCode reads 0 when unset, so an unfilled payload reports
     * not installed and no signature match.
     */
    public static class DataBean {

        /**
         * 扩展参数
         */
        private int extendCode;

        /**
         * apk是否安装
         */
        private boolean isInstall;


        /**
         * 签名是否匹配
         */
        private boolean isSignMatch;

        public int getExtendCode() {
            return extendCode;
        }

        /**
         * isInstall/setInstall give the property name "install", not "isInstall".
         */
        public boolean isInstall() {
            return isInstall;
        }

        public boolean isSignMatch() {
            return isSignMatch;
        }

        public void setExtendCode(int extendCode) {
            this.extendCode = extendCode;
        }

        public void setInstall(boolean install) {
            isInstall = install;
        }

        public void setSignMatch(boolean signMatch) {
            isSignMatch = signMatch;
        }
    }
}
