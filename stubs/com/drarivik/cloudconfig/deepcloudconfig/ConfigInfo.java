package com.drarivik.cloudconfig.deepcloudconfig;

/**
 * Stand-in for one entry of the cloud config library: its JSON content.
 */
public class ConfigInfo {
    private final String content;

    public ConfigInfo(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
