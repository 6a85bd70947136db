package com.drarivik.export_jar.media;

/**
 * Path patterns of the images WeChat keeps: pictures saved in its folder, and the extension-less
 * cached images of its image folders.
 */
public final class MediaManager {
    public static final String PATTERN_WECHAT = "(?i).*/tencent/MicroMsg/.*\\.(jpg|jpeg|png|gif)$";
    public static final String PATTERN_CACHE = "(?i).*/tencent/MicroMsg/[0-9a-f]{32}/image2?/.*";
}
