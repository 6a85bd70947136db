package com.drarivik.transfer.kmq.bean;

/**
 * Request that carries the finished-transfer summary in data.
 */
public class RequestEndTransferBean extends RequestBaseBean {
    private RequestEndTransferBean$DataBean data;

    public RequestEndTransferBean$DataBean getData() {
        return data;
    }

    public void setData(RequestEndTransferBean$DataBean data) {
        this.data = data;
    }

}
