package com.drarivik.export_jar.media.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One image or video album (a media-store bucket): id, name, folder, item count and whether it is
 * the camera folder.
 */
public class AlbumInfo {
    private String bucketId;
    private String name;
    private String path;
    private int count;
    private int index;
    private boolean camera;

    public String getBucketId() { return bucketId; }
    public void setBucketId(String bucketId) { this.bucketId = bucketId; }
    public String getAlbumId() { return bucketId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setPath(String path) { this.path = path; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getImageCount() { return count; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public void setCamera(boolean camera) { this.camera = camera; }
    public void setInAppDir(boolean inAppDir) { this.camera = inAppDir; }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("bucket_id", bucketId);
        json.put("bucket_display_name", name);
        json.put("count", count);
        json.put("dir_path", path);
        json.put("is_camera", camera);
        return json;
    }
}
