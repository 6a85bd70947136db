package com.drarivik.ShouJiKongService.core.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes one media directory: its id, name, file count, absolute path and camera flag.
 */
public final class BucketInfo
{
    /**
     * 目录的唯一标识
     */
    private String bucketId = null;
    /**
     * 目录名
     */
    private String bucketName = null;
    /**
     * 目录下文件数
     */
    private int count = -1;
    /**
     * 目录的绝对路径
     */
    private String dirPath = null;
    /**
     * 是否为摄像头目录
     */
    private boolean camera = false;

    public final String getBucketId()
    {
        return bucketId;
    }

    public final void setBucketId(String bucketId)
    {
        this.bucketId = bucketId;
    }

    public final String getBucketName()
    {
        return bucketName;
    }

    public final void setBucketName(String bucketName)
    {
        this.bucketName = bucketName;
    }

    public final int getCount()
    {
        return count;
    }

    public final void setCount(int count)
    {
        this.count = count;
    }

    public final void setDirPath(String path)
    {
        this.dirPath = path;
    }

    public final void setCamera(boolean isCamera)
    {
        this.camera = isCamera;
    }

    /**
     * count stays -1 until set, so -1 here means it was never counted. A null bucketId, bucketName
     * or dirPath drops that key, since JSONObject.put with null removes it.
     */
    public final JSONObject toJson() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("bucket_id", bucketId);
        json.put("bucket_display_name", bucketName);
        json.put("count", count);
        json.put("dir_path", dirPath);
        json.put("is_camera", camera);
        return json;
    }
}
