package com.drarivik.export_jar.framework.server.http.bean;

public class RequestInstallApkBean extends RequestBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * fileCRC is kept as text, not a number, and is not checked here. timeout is an int that stays
     * 0 if it is never set.
     */
    public static class DataBean {
        private String fileCRC;
        private String filePath;
        private int timeout;

        public String getFileCRC() {
            return fileCRC;
        }

        public String getFilePath() {
            return filePath;
        }

        public int getTimeout() {
            return timeout;
        }

        public void setFileCRC(String fileCRC) {
            this.fileCRC = fileCRC;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }
    }
}
