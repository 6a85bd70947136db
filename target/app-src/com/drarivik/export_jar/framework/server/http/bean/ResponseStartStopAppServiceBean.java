package com.drarivik.export_jar.framework.server.http.bean;

public class ResponseStartStopAppServiceBean extends ResponseBaseBean {

    /**
     * data : {"isRun":false}
     */

    private DataBean data;


    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }


    public static class DataBean {
        /**
         * isRun : false
         */

        private boolean isRun;

        public boolean isRun() {
            return isRun;
        }

        public void setRun(boolean run) {
            isRun = run;
        }
    }
}
