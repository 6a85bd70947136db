/*
 * Describes one media file through public fields with matching getters and setters: id, size,
 * path, bucket, dates, orientation, thumbnail and dimensions. It builds two JSON replies from
 * these fields: a short success result for an added image and a full record. The class extends
 * BaseQueue, and VideoInfo extends it further to append a duration to the full record.
 */
package com.drarivik.export_jar.media.bean;

import com.drarivik.ShouJiKongService.core.bean.BaseQueue;
import com.drarivik.export_jar.util2.AppLog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaInfo extends BaseQueue {

    private static final String TAG = "MediaInfo";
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
    /**
     * Starts at -1 while the other numbers start at 0, so an orientation that was never set is
     * written as -1.
     */
    public int orientation = -1;
    public String thumb_path = null; // 缩略图路径
    public int width = 0;
    public int height = 0;

    /**
     * Builds the reply for a successfully added image: result 0, the id as a decimal string and
     * the file path. A null path leaves the file_path key out.
     */
    public JSONObject AddImgToJsonSuccess() {
        JSONObject json2 = null;
        try {
            json2 = new JSONObject();
            json2.put("result", 0);
            json2.put("id", "" + id);
            json2.put("file_path", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json2;
    }

    /**
     * The id, size and date_modified are written as decimal strings, while orientation, width and
     * height stay numbers. For example, id 7 and size 2048 give "id":"7" and "size":"2048". Title,
     * mime_type, bucket_name and date_added are not sent. A null path, bucket_id or display_name
     * drops its key. On a JSON error the error is logged and the partial object is returned.
     */
    public JSONObject ToJson() {
        JSONObject json2 = new JSONObject();
        try {
            json2.put("id", "" + id);
            json2.put("size", "" + size);
            json2.put("file_path", path);
            json2.put("bucket_id", bucket_id);
            json2.put("display_name", display_name);
            json2.put("date_modified", "" + date_modified);
            json2.put("orientation", orientation);

            json2.put("width", width);
            json2.put("height", height);
            // A null thumbnail path is sent as an empty string, so the key is present instead of
            // being dropped as null values are.
            if (thumb_path == null) {
                json2.put("thumbnail_path", "");
            } else {
                json2.put("thumbnail_path", thumb_path);
            }
        } catch (JSONException e) {
            Logger.log(TAG, e.toString());
        }
        return json2;

    }

    public String getBucket_id() {
        return bucket_id;
    }

    public String getBucket_name() {
        return bucket_name;
    }

    public long getDate_added() {
        return date_added;
    }

    public long getDate_modified() {
        return date_modified;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public int getHeight() {
        return height;
    }

    public long getId() {
        return id;
    }

    public String getMime_type() {
        return mime_type;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getThumb_path() {
        return thumb_path;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public void setBucket_id(String bucket_id) {
        this.bucket_id = bucket_id;
    }

    public void setBucket_name(String bucket_name) {
        this.bucket_name = bucket_name;
    }

    public void setDate_added(long date_added) {
        this.date_added = date_added;
    }

    public void setDate_modified(long date_modified) {
        this.date_modified = date_modified;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumb_path(String thumb_path) {
        this.thumb_path = thumb_path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
