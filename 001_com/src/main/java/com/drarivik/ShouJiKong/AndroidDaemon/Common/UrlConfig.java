package com.drarivik.ShouJiKong.AndroidDaemon.Common;

public class UrlConfig {

    /** System property naming the market API host (e.g. http://127.0.0.1:8080/ for a local stand-in). */
    public static final String HOST_PROPERTY = "sjk.market.host";
    /** System property naming the activity CDN host, where actCdnUrl's "ts/cms/" files hang. */
    public static final String ACT_CDN_PROPERTY = "sjk.actcdn.host";

    public static String cdnApiPath = "app/api/cdn/";
    public static String actCdnUrl = "http://act.cdn.example/ts/cms/";
    public static String mobileApiPath = "app/api/mobile/";
    /** Root of the market API, where the list, boot and banner paths hang. */
    public static String BASE_URL = cdnApiPath;

    // Turns the relative API paths into absolute URLs on the CMS host
    public static void useCmsHost() {
        String host = System.getProperty(HOST_PROPERTY, "http://cms.app.example/");
        cdnApiPath = host + "app/api/cdn/";
        mobileApiPath = host + "app/api/mobile/";
        actCdnUrl = System.getProperty(ACT_CDN_PROPERTY, "http://act.cdn.example/") + "ts/cms/";
        BASE_URL = cdnApiPath;
        ServerConfig.BASE_URL = cdnApiPath;
        ServerConfig.baseUrl = cdnApiPath;
    }

}
