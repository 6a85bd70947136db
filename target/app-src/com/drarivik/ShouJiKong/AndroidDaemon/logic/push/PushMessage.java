package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

public class PushMessage {

    private String msg;
    private long mid;
    private long gid;

    public PushMessage(String msg, long mid, long gid) {
        this.msg = msg;
        this.mid = mid;
        this.gid = gid;
    }

    public String getMsg() {
        return msg;
    }

    public long getMid() {
        return mid;
    }

    public boolean isPrivate() {
        return (gid == 0);
    }

}
