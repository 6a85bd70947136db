package com.drarivik.cloudconfig.deepcloudconfig;

import java.util.List;

/**
 * Stand-in for the cloud config library's store of config entries per function type and scene.
 * No config server can be reached here, so it holds no entries and readers use their defaults.
 */
public class DeepCloudConfigManager {
    private static final DeepCloudConfigManager instance = new DeepCloudConfigManager();

    public static DeepCloudConfigManager getInstance() {
        return instance;
    }

    /** Reloads the synced entries; there are none to load. */
    public void refresh() {
    }

    /** Null: no entries for any scene. */
    public List<ConfigInfo> getConfigs(int type, String scene) {
        return null;
    }
}
