/*
 * Extends MediaInfo with duration, resolution and thumbnail fields plus mPcId. Of these, only the
 * duration reaches the JSON. Two videos count as equal when they share a file path, and hashCode
 * follows the same rule.
 */
package com.drarivik.export_jar.media.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfo extends MediaInfo {
    private long mDuration = 0;
    private String mResolution = null;
    private String mPcId = null;
    private int mThumbnailWidth = 0;
    private int mThumbnailHeight = 0;
    private long mThumbnailId = 0;

    /**
     * Reuses the parent record and appends the duration as a number. A JSON error from that put is
     * swallowed, so the caller gets the object with or without the duration key.
     */
    @Override
    public JSONObject ToJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = super.ToJson();
            jsonObject.put("duration", mDuration);

        } catch (JSONException e) {
        }

        return jsonObject;
    }

    /**
     * Two VideoInfo objects with the same non-null path are equal. With a null path here, or an
     * argument that is not a VideoInfo, the check falls back to the inherited equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof VideoInfo && path != null) {
            return path.equals(((VideoInfo) o).getPath());
        }

        return super.equals(o);
    }

    public long getDuration() {
        return mDuration;
    }

    public String getPcId() {
        return mPcId;
    }

    public String getResolution() {
        return mResolution;
    }

    public int getThumbnailHeight() {
        return mThumbnailHeight;
    }

    public long getThumbnailId() {
        return mThumbnailId;
    }

    public int getThumbnailWidth() {
        return mThumbnailWidth;
    }

    /**
     * Hashes only the path so that equal paths land in the same hash bucket. A null path hashes to
     * 0.
     */
    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }

    public void setDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    public void setPcId(String mPcId) {
        this.mPcId = mPcId;
    }

    public void setResolution(String mResolution) {
        this.mResolution = mResolution;
    }

    public void setThumbnailHeight(int mThumbnailHeight) {
        this.mThumbnailHeight = mThumbnailHeight;
    }

    public void setThumbnailId(long mThumbnailId) {
        this.mThumbnailId = mThumbnailId;
    }

    public void setThumbnailWidth(int mThumbnailWidth) {
        this.mThumbnailWidth = mThumbnailWidth;
    }
}
