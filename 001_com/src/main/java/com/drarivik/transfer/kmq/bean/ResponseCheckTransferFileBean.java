package com.drarivik.transfer.kmq.bean;

import java.util.List;

import com.drarivik.export_jar.framework.server.http.bean.ResponseBaseBean;

/**
 * Answer to CHECK_TRANSFER_FILE: result, whether the receiver already has the file and the CRCs of its parts.
 */
public class ResponseCheckTransferFileBean extends ResponseBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** What the answer carries. */
    public static class DataBean {
        private String result;
        private boolean exists;
        private List<String> crcData;

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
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
}
