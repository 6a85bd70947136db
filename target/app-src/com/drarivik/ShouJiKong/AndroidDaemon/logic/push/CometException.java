package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

/**
 * 封装GoPushMsgThread中出现的异常
 *
 */
public class CometException extends Exception {

    private static final long serialVersionUID = 3144068890739019483L;

    private int errorCode = 0;

    public CometException(String detailMessage, int errorCode) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public CometException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * 获取错误码
     *
     * @return int 错误码
     */
    public int getErrorCode() {
        return this.errorCode;
    }

}
