package com.drarivik.ShouJiKongService.core.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common fields of a MediaStore image or video row (id, path, names, bucket, dates, thumbnail)
 * and their JSON forms for the PC client.
 */
public class MediaInfo extends BaseQueue
{
    public long id = 0;
    public long size = 0;
    public String path = null;
    public String display_name = null;
    public String title = null;
    public String mime_type = null;
    public String bucket_id = null;
    public String bucket_name = null;
    public long date_added = 0;
    public long date_modified = 0;
    public int orientation = -1;
    public String thumb_path = null;
    public int width = 0;
    public int height = 0;

    public JSONObject AddImgToJsonSuccess()
    {
        JSONObject json = new JSONObject();
        try {
            json.put("result", 0);
            json.put("id", "" + id);
            json.put("file_path", path);
        } catch (JSONException e) {
        }
        return json;
    }

    public JSONObject ToJson()
    {
        JSONObject json = new JSONObject();
        try {
            json.put("id", "" + id);
            json.put("size", "" + size);
            json.put("file_path", path);
            json.put("bucket_id", bucket_id);
            json.put("display_name", display_name);
            json.put("date_modified", "" + date_modified);
            json.put("orientation", orientation);
            json.put("width", width);
            json.put("height", height);
            json.put("thumbnail_path", thumb_path == null ? "" : thumb_path);
        } catch (JSONException e) {
        }
        return json;
    }

    public String getBucket_id() { return bucket_id; }
    public String getBucket_name() { return bucket_name; }
    public long getDate_added() { return date_added; }
    public long getDate_modified() { return date_modified; }
    public String getDisplay_name() { return display_name; }
    public int getHeight() { return height; }
    public long getId() { return id; }
    public String getMime_type() { return mime_type; }
    public int getOrientation() { return orientation; }
    public String getPath() { return path; }
    public long getSize() { return size; }
    public String getThumb_path() { return thumb_path; }
    public String getTitle() { return title; }
    public int getWidth() { return width; }

    public void setBucket_id(String bucket_id) { this.bucket_id = bucket_id; }
    public void setBucket_name(String bucket_name) { this.bucket_name = bucket_name; }
    public void setDate_added(long date_added) { this.date_added = date_added; }
    public void setDate_modified(long date_modified) { this.date_modified = date_modified; }
    public void setDisplay_name(String display_name) { this.display_name = display_name; }
    public void setHeight(int height) { this.height = height; }
    public void setId(long id) { this.id = id; }
    public void setMime_type(String mime_type) { this.mime_type = mime_type; }
    public void setOrientation(int orientation) { this.orientation = orientation; }
    public void setPath(String path) { this.path = path; }
    public void setSize(long size) { this.size = size; }
    public void setThumb_path(String thumb_path) { this.thumb_path = thumb_path; }
    public void setTitle(String title) { this.title = title; }
    public void setWidth(int width) { this.width = width; }
}
