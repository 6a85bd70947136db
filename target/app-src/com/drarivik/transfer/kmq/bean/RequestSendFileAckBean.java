package com.drarivik.transfer.kmq.bean;

/**
 * Request that acknowledges a file send, with the task details in data.
 */
public class RequestSendFileAckBean extends RequestBaseBean {
    private RequestSendFileAckBean$DataBean data;

    public RequestSendFileAckBean$DataBean getData() {
        return data;
    }

    public void setData(RequestSendFileAckBean$DataBean data) {
        this.data = data;
    }

}
