package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

/**
 * 下载异常
 *
 */
public class DownloadException extends Exception {
    private static final long serialVersionUID = 1L;
    
    /**
     * code is the error category, e.g. 3 when no storage has room. resCode stays 0 with the
     * two-argument constructor.
     */
    public int code;
    public int resCode;
    String message;
    
    public DownloadException(int code, String message) {
        super(message);        
        this.code = code;
        this.message = message;
    }

    public DownloadException(int code, int resCode, String message) {
        super(message);        
        this.code = code;
        this.resCode = resCode;
        this.message = message;
    }
    
    /**
     * Shows code, resCode and message in place of the default exception text.
     */
    @Override
    public String toString(){
        return "DE [code=" + code + ", resCode=" + resCode + ", mMsg="
                + message + "]";
    }
}
