package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

/**
 * code stays 0 and message stays null until their setters run.
 */
public class ResultInfo {
    int code;
    String message;

    public int getCode() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
