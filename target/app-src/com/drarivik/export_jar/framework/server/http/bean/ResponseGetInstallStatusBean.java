package com.drarivik.export_jar.framework.server.http.bean;

public class ResponseGetInstallStatusBean extends ResponseBaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * installState and installMethod are free strings, not enums. isScreenLocked reads false when
     * it is never set.
     */
    public static class DataBean {
        //apk安装状态
        private String installState;
        //apk安装方式
        private String installMethod;
        //扩展信息
        private String installExtend;
        private boolean isScreenLocked;

        public String getInstallExtend() {
            return installExtend;
        }

        public String getInstallMethod() {
            return installMethod;
        }

        public String getInstallState() {
            return installState;
        }

        /**
         * The isScreenLocked/setScreenLocked pair gives the bean property name "screenLocked", so
         * rename the two together.
         */
        public boolean isScreenLocked() {
            return isScreenLocked;
        }

        public void setInstallExtend(String installExtend) {
            this.installExtend = installExtend;
        }

        public void setInstallMethod(String installMethod) {
            this.installMethod = installMethod;
        }

        public void setInstallState(String installState) {
            this.installState = installState;
        }

        public void setScreenLocked(boolean screenLocked) {
            isScreenLocked = screenLocked;
        }
    }
}
