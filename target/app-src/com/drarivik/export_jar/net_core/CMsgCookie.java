package com.drarivik.export_jar.net_core;

public class CMsgCookie {

    private static final CMsgCookie mInstance = new CMsgCookie();
    private short mCookie = 0;

    public static final CMsgCookie getInstance()
    {
        return mInstance;
    }

    public synchronized short getCookie() {

        return mCookie++;
    }

}
