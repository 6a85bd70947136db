package com.drarivik.cloudconfig.source;

/**
 * Stand-in for the cloud config library's source of app facts (version, custom code, extras) that
 * the library sends with its config requests.
 */
public interface CloudConfigSource {
    String getVersionName();

    String getExtraParam();

    String getExtraTag();

    String getCustomCode();
}
