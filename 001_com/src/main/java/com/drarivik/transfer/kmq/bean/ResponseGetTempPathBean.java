package com.drarivik.transfer.kmq.bean;

import com.drarivik.export_jar.framework.server.http.bean.ResponseBaseBean;

/**
 * Temp-path response. data stays null until set.
 */
public class ResponseGetTempPathBean extends ResponseBaseBean {

    private ResponseGetTempPathBean$DataBean data;


    public ResponseGetTempPathBean$DataBean getData() {
        return data;
    }

    public void setData(ResponseGetTempPathBean$DataBean data) {
        this.data = data;
    }


}
