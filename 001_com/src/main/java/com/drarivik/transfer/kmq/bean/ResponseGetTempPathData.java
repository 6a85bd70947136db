package com.drarivik.transfer.kmq.bean;

/**
 * Same fields as ResponseStartTransferData but a separate class, so change both together.
 */
public class ResponseGetTempPathData {

    private String result;

    private String tmpPath;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getTmpPath() {
        return tmpPath;
    }

    public void setTmpPath(String tmpPath) {
        this.tmpPath = tmpPath;
    }
}
