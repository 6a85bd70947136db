package com.drarivik.transfer.kmq.server;

import com.drarivik.transfer.kmq.OperationStatus;

import java.util.List;

/**
 * Result of a file check. The status defaults to SUCCESS and exists to false; crcData stays null
 * unless set, and that null is copied into the response as is.
 */
public class FileCheckResult {

    private OperationStatus result = OperationStatus.SUCCESS;
    private boolean exists;
    private List<String> crcData;

    /**
     * Exposes the status as its string value, which is what goes into the response JSON.
     */
    public String getResult() {
        return result.getValue();
    }

    public void setResult(OperationStatus result) {
        this.result = result;
    }

    public boolean isExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public List<String> getCrcData() {
        return crcData;
    }

    public void setCrcData(List<String> crcData) {
        this.crcData = crcData;
    }
}
