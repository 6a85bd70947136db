package com.drarivik.ShouJiKong.AndroidDaemon.Common;

/**
 * The market API root as the list loaders and banner requests read it; UrlConfig.useCmsHost sets
 * it together with UrlConfig's paths.
 */
public class ServerConfig {
    public static String BASE_URL = UrlConfig.cdnApiPath;
    public static String baseUrl = UrlConfig.cdnApiPath;
}
