package com.drarivik.export_jar.framework.server.http.bean;

/**
 * The fields are public and also have accessors. crypt starts at 0, and json and req start at
 * null.
 */
public class RequestData {
    // 是否加密
    public int crypt = 0;
    // 最终的数据
    public String json = null;
    // 请求的基本信息
    public RequestBaseBean req = null;

    public int getCrypt() {
        return crypt;
    }

    public String getJson() {
        return json;
    }

    public RequestBaseBean getReq() {
        return req;
    }

    public void setCrypt(int crypt) {
        this.crypt = crypt;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setReq(RequestBaseBean req) {
        this.req = req;
    }
}
