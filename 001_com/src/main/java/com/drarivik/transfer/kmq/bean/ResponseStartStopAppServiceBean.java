/*
 * Response message that extends the framework's ResponseBaseBean with a
 * ResponseStartStopAppServiceData payload, which holds a single boolean isRun flag.
 */
package com.drarivik.transfer.kmq.bean;

import com.drarivik.export_jar.framework.server.http.bean.ResponseBaseBean;

public class ResponseStartStopAppServiceBean  extends ResponseBaseBean {

    private ResponseStartStopAppServiceData data;


    public ResponseStartStopAppServiceData getData() {
        return data;
    }

    public void setData(ResponseStartStopAppServiceData data) {
        this.data = data;
    }

}
