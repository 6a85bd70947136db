package com.drarivik.transfer.kmq.bean;

import com.drarivik.export_jar.framework.server.http.bean.ResponseBaseBean;

/**
 * Services-ready response. data stays null until set.
 */
public class ResponseServicesReadyBean extends ResponseBaseBean {

    private ResponseServicesReadyBean$DataBean data;


    public ResponseServicesReadyBean$DataBean getData() {
        return data;
    }

    public void setData(ResponseServicesReadyBean$DataBean data) {
        this.data = data;
    }


}
