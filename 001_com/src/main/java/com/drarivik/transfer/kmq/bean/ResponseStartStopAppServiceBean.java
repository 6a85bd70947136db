package com.drarivik.transfer.kmq.bean;

import com.drarivik.export_jar.framework.server.http.bean.ResponseBaseBean;

/**
 * Start or stop response. data stays null until set.
 */
public class ResponseStartStopAppServiceBean  extends ResponseBaseBean {

    private ResponseStartStopAppServiceBean$DataBean data;


    public ResponseStartStopAppServiceBean$DataBean getData() {
        return data;
    }

    public void setData(ResponseStartStopAppServiceBean$DataBean data) {
        this.data = data;
    }

}
