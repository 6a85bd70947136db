package com.drarivik.transfer.kmq.bean;

import com.drarivik.export_jar.framework.server.http.bean.ResponseBaseBean;

/**
 * Start-transfer response. data stays null until set.
 */
public class ResponseStartTransferBean extends ResponseBaseBean {

    private ResponseStartTransferBean$DataBean data;


    public ResponseStartTransferBean$DataBean getData() {
        return data;
    }

    public void setData(ResponseStartTransferBean$DataBean data) {
        this.data = data;
    }


}
