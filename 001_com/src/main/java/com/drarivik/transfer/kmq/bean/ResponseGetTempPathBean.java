/*
 * Response message that extends the framework's ResponseBaseBean with a ResponseGetTempPathData
 * payload, which holds a result string and a tmpPath string.
 */
package com.drarivik.transfer.kmq.bean;

import com.drarivik.export_jar.framework.server.http.bean.ResponseBaseBean;

public class ResponseGetTempPathBean extends ResponseBaseBean {

    private ResponseGetTempPathData data;


    public ResponseGetTempPathData getData() {
        return data;
    }

    public void setData(ResponseGetTempPathData data) {
        this.data = data;
    }


}
