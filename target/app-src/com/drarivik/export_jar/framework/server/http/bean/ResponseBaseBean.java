package com.drarivik.export_jar.framework.server.http.bean;

/**
 * Not Parcelable, unlike RequestBaseBean. err stays 0 unless setErr is called, and the strings
 * stay null.
 */
public class ResponseBaseBean {

    /**
     * 请求序号，类型是String
     */
    private String seq;
    /**
     * 活动标识，类型是String
     */
    private String act;
    /**
     * 命令标识 类型是String
     */
    private String cmd;
    /**
     * 错误码
     */
    private int err;

    public String getAct() {
        return act;
    }

    public String getCmd() {
        return cmd;
    }

    public int getErr() {
        return err;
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

    public void setErr(int err) {
        this.err = err;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }
}
