package com.drarivik.export_jar.framework.server.http.bean;

import java.util.List;

public class RequestSetPhoneVibratorBean extends RequestBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * 手机函数
         */
        private String function;

        /**
         * 震动模式
         */
        private List<Long> pattern;



        public String getFunction() {
            return function;
        }

        /**
         * Null until setPattern is called. The list is stored as given, and a null element throws
         * NullPointerException when unboxed to long.
         */
        public List<Long> getPattern() {
            return pattern;
        }

        public void setFunction(String function) {
            this.function = function;
        }

        public void setPattern(List<Long> pattern) {
            this.pattern = pattern;
        }
    }
}
