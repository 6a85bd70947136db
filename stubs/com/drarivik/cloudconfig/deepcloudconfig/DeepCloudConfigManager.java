package com.drarivik.cloudconfig.deepcloudconfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the cloud config library's store of config entries per function type and scene.
 * Its entries are those of the last document that DeepCloudConfigSync fetched from the cloud
 * config server; before any sync it holds none, and readers use their defaults.
 */
public class DeepCloudConfigManager {
    private static final DeepCloudConfigManager instance = new DeepCloudConfigManager();
    private volatile List<JSONObject> entries = Collections.emptyList();

    public static DeepCloudConfigManager getInstance() {
        return instance;
    }

    /** Reloads the entries from the last synced document; a document that doesn't parse is left out. */
    public void refresh() {
        String document = DeepCloudConfigSync.getInstance().getSynced();
        if (document == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(document);
            List<JSONObject> loaded = new ArrayList<JSONObject>();
            for (int i = 0; i < array.length(); i++) {
                loaded.add(array.getJSONObject(i));
            }
            entries = loaded;
        } catch (Exception e) {
            // keeps the entries it had
        }
    }

    /** The entries of that type and scene, in the document's order; null when there are none. */
    public List<ConfigInfo> getConfigs(int type, String scene) {
        List<ConfigInfo> found = new ArrayList<ConfigInfo>();
        for (JSONObject entry : entries) {
            if (entry.optInt("type") == type && entry.optString("scene").equals(scene)) {
                JSONObject content = entry.optJSONObject("content");
                found.add(new ConfigInfo(content != null ? content.toString() : entry.optString("content")));
            }
        }
        return found.isEmpty() ? null : found;
    }
}
