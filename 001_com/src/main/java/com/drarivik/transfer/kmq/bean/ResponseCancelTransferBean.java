package com.drarivik.transfer.kmq.bean;

import com.drarivik.export_jar.framework.server.http.bean.ResponseBaseBean;

/**
 * Answer to CANCEL_TRANSFER: "ok" when the receiver stopped.
 */
public class ResponseCancelTransferBean extends ResponseBaseBean {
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

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }
}
