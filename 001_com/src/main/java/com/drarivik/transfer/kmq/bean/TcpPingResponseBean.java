package com.drarivik.transfer.kmq.bean;

/**
 * The other device's answer to this phone's TCP description ("ok" when it took it).
 */
public class TcpPingResponseBean {
    private int index;
    private String from;
    private String to;
    private String status;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
