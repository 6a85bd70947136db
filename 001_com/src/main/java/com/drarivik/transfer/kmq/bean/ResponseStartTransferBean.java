/*
 * Response message that extends the framework's ResponseBaseBean with a ResponseStartTransferData
 * payload, which holds a result string and a tmpPath string.
 */
package com.drarivik.transfer.kmq.bean;

import com.drarivik.export_jar.framework.server.http.bean.ResponseBaseBean;

public class ResponseStartTransferBean extends ResponseBaseBean {

    private ResponseStartTransferData data;


    public ResponseStartTransferData getData() {
        return data;
    }

    public void setData(ResponseStartTransferData data) {
        this.data = data;
    }


}
