package com.drarivik.export_jar.framework.server.http.bean;

import java.util.HashMap;
import java.util.Map;

public class ResponseServicesReadyBean extends ResponseBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Starts empty, so it is never null on a new bean. getFunc returns this same map, not a
         * copy.
         */
        private Map<String, Integer> func = new HashMap<>();

        public Map<String, Integer> getFunc() {
            return func;
        }

        public void setFunc(Map<String, Integer> func) {
            this.func = func;
        }
    }
}
