/*
 * Response message that extends the framework's ResponseBaseBean with a ResponseServicesReadyData
 * payload, which holds a string-to-integer map.
 */
package com.drarivik.transfer.kmq.bean;

import com.drarivik.export_jar.framework.server.http.bean.ResponseBaseBean;

public class ResponseServicesReadyBean extends ResponseBaseBean {

    private ResponseServicesReadyData data;


    public ResponseServicesReadyData getData() {
        return data;
    }

    public void setData(ResponseServicesReadyData data) {
        this.data = data;
    }


}
