package com.drarivik.cloudconfig.deepcloudconfig;

/**
 * Stand-in for the cloud config library's sync with its server. There is no config server to
 * reach here, so a sync brings no entries and the manager keeps what it has.
 */
public class DeepCloudConfigSync {
    private static final DeepCloudConfigSync instance = new DeepCloudConfigSync();

    public static DeepCloudConfigSync getInstance() {
        return instance;
    }

    public void sync() {
    }
}
