package com.drarivik.export_jar.framework.server.http.bean;

/**
 * STAY_AWAKE request: how many seconds to keep the screen on.
 */
public class RequestStayAwakeBean extends RequestBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private int duration;

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }
}
