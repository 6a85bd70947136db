/*
 * Adds video values (duration, resolution, thumbnail size and id, and a PC id) to MediaInfo. It
 * appends duration to the parent's JSON and treats two videos with the same path as equal.
 */
package com.drarivik.ShouJiKongService.core.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfo extends MediaInfo
{
    /**
     * The duration of the video
     */
    private long mDuration = 0;

    /**
     * The resolution of the video
     */
    private String mResolution = null;

    private String mPcId = null;
    private int mThumbnailWidth = 0;
    private int mThumbnailHeight = 0;
    private long mThumbnailId = 0;

    public String getPcId()
    {
        return mPcId;
    }

    public void setPcId(String mPcId)
    {
        this.mPcId = mPcId;
    }

    public String getResolution()
    {
        return mResolution;
    }

    public void setResolution(String mResolution)
    {
        this.mResolution = mResolution;
    }

    public long getDuration()
    {
        return mDuration;
    }

    public void setDuration(long mDuration)
    {
        this.mDuration = mDuration;
    }

    public int getThumbnailWidth()
    {
        return mThumbnailWidth;
    }

    public void setThumbnailWidth(int mThumbnailWidth)
    {
        this.mThumbnailWidth = mThumbnailWidth;
    }

    public int getThumbnailHeight()
    {
        return mThumbnailHeight;
    }

    public void setThumbnailHeight(int mThumbnailHeight)
    {
        this.mThumbnailHeight = mThumbnailHeight;
    }

    public long getThumbnailId()
    {
        return mThumbnailId;
    }

    public void setThumbnailId(long mThumbnailId)
    {
        this.mThumbnailId = mThumbnailId;
    }

    @Override
    public JSONObject ToJson()
    {
        JSONObject obj = null;
        try
        {
            // Only duration is added to the parent's JSON; resolution, the thumbnail values and
            // the PC id are not serialised.
            obj = super.ToJson().put("duration", mDuration);
        }
        catch (JSONException e)
        {
        }
        // If put throws, the assignment never happens and null is returned.
        return obj;
    }

    @Override
    public boolean equals(Object o)
    {
        // Falls back to the parent's equality for a null or non-video argument, or when this
        // object has no path. If this path is set, a video whose path is null compares unequal.
        if (o == null || !(o instanceof VideoInfo) || path == null)
        {
            return super.equals(o);
        }
        return path.equals(((VideoInfo) o).getPath());
    }
}
