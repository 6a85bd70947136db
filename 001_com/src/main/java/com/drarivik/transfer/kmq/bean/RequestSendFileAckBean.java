/*
 * Request message that pairs the base header fields with a RequestSendFileAckData payload in data,
 * which stays null until set.
 */
package com.drarivik.transfer.kmq.bean;

public class RequestSendFileAckBean extends RequestBaseBean {
    private RequestSendFileAckData data;

    public RequestSendFileAckData getData() {
        return data;
    }

    public void setData(RequestSendFileAckData data) {
        this.data = data;
    }

}
