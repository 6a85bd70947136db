package com.drarivik.export_jar.framework.server.http.bean;

/**
 * Plain holder with no checks. c stays 0 and d stays null until they are set.
 */
public class CryptBean {
    // 加密算法
    private int c;
    // 加密密钥，类型是String，可变长度
    private String d;

    public int getC() {
        return c;
    }

    public String getD() {
        return d;
    }

    public void setC(int c) {
        this.c = c;
    }

    public void setD(String d) {
        this.d = d;
    }
}
