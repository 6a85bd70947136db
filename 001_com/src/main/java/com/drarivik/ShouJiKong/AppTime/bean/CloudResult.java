package com.drarivik.ShouJiKong.AppTime.bean;

/**
 * The "result" part of a cloud reply: its code, 0 when the request succeeded.
 */
public class CloudResult {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
