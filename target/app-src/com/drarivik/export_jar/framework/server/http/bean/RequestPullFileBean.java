package com.drarivik.export_jar.framework.server.http.bean;

public class RequestPullFileBean extends RequestBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Three free-form strings with no path or package checks here. Any of them that is never set
     * stays null, and data itself stays null until setData.
     */
    public static class DataBean {
        private String fromFile;
        private String packageName;
        private String toFile;

        public String getFromFile() {
            return fromFile;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getToFile() {
            return toFile;
        }

        public void setFromFile(String fromFile) {
            this.fromFile = fromFile;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setToFile(String toFile) {
            this.toFile = toFile;
        }
    }
}
