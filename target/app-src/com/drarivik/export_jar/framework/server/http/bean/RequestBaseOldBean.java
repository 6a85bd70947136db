package com.drarivik.export_jar.framework.server.http.bean;

/**
 * Stand-alone class, not a RequestBaseBean: it is not Parcelable, and devName lives only inside
 * data.
 */
public class RequestBaseOldBean {
    private String seq;
    private String act;
    private String cmd;
    private DataBean data;
    private String devIdentity;

    public String getAct() {
        return act;
    }

    public String getCmd() {
        return cmd;
    }

    public DataBean getData() {
        return data;
    }

    public String getDevIdentity() {
        return devIdentity;
    }

    public String getSeq() {
        return seq;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setDevIdentity(String devIdentity) {
        this.devIdentity = devIdentity;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public static class DataBean {
        /**
         * Spelled devIdentify here but devIdentity on the outer class. Each accessor pair follows
         * its own spelling.
         */
        private String devIdentify;
        private String devName;

        public String getDevIdentify() {
            return devIdentify;
        }

        public String getDevName() {
            return devName;
        }

        public void setDevIdentify(String devIdentify) {
            this.devIdentify = devIdentify;
        }

        public void setDevName(String devName) {
            this.devName = devName;
        }
    }
}
