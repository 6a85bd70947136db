/*
 * Request message that pairs the base header fields with a RequestEndTransferData payload in data,
 * which stays null until set.
 */
package com.drarivik.transfer.kmq.bean;

public class RequestEndTransferBean extends RequestBaseBean {
    private RequestEndTransferData data;

    public RequestEndTransferData getData() {
        return data;
    }

    public void setData(RequestEndTransferData data) {
        this.data = data;
    }

}
