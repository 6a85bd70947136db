package com.drarivik.transfer.kmq.bean;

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
