package com.drarivik.export_jar.framework.server.http.bean;

/**
 * START_APP_SERVICE / STOP_APP_SERVICE request: the package and service class.
 */
public class RequestStartStopAppServiceBean extends RequestBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String packageName;
        private String serviceName;

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getServiceName() {
            return serviceName;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }
    }
}
