package com.drarivik.ShouJiKong.AndroidDaemon.Common;

public class UrlConfig {

    public static String cdnApiPath = "app/api/cdn/";
    public static String actCdnUrl = "http://act.cdn.example/ts/cms/";
    public static String mobileApiPath = "app/api/mobile/";

    // Turns the relative API paths into absolute URLs on the CMS host
    public static void useCmsHost() {
        // Prepends the host on every call, so a second call would prefix it twice.
        cdnApiPath = "http://cms.app.example/" + cdnApiPath;
        mobileApiPath = "http://cms.app.example/" + mobileApiPath;
    }

}
