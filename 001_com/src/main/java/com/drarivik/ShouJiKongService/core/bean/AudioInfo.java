/*
 * Carries one audio track's MediaStore metadata, read column by column from a cursor row or set
 * through setters, and turns it into JSON. Numeric fields start at -1 and strings at null, so
 * unset values can be recognised in the output.
 */
package com.drarivik.ShouJiKongService.core.bean;

import android.database.Cursor;
import android.provider.MediaStore;

import com.drarivik.ShouJiKongService.core.media.MediaUtil;
import com.drarivik.common.utils.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class AudioInfo
{
    private long id = -1L;
    private long size = -1L;
    private String path = null;
    private String displayName = null;
    private String mimeType = null;
    private String title = null;
    private String album = null;
    private String artist = null;
    /**
     * adler32 is not read from the cursor; it gets a value only through setAdler32.
     */
    private String adler32;
    /**
     * The duration of the audio
     */
    private long duration = -1L;
    private long dateAdded = -1L;
    private long dateModified = -1L;

    public AudioInfo()
    {
    }

    /**
     * Reads only the cursor's current row, so the caller must position the cursor before this call
     * and advance it afterwards.
     */
    public AudioInfo(Cursor cur)
    {
        id = MediaUtil.getLongColumn(cur, MediaStore.Audio.Media._ID);
        size = MediaUtil.getLongColumn(cur, MediaStore.Audio.Media.SIZE);
        path = MediaUtil.getStringColumn(cur, MediaStore.Audio.Media.DATA);
        displayName = MediaUtil.getStringColumn(cur, MediaStore.Audio.Media.DISPLAY_NAME);
        mimeType = MediaUtil.getStringColumn(cur, MediaStore.Audio.Media.MIME_TYPE);
        title = MediaUtil.getStringColumn(cur, MediaStore.Audio.Media.TITLE);
        album = MediaUtil.getStringColumn(cur, MediaStore.Audio.Media.ALBUM);
        artist = MediaUtil.getStringColumn(cur, MediaStore.Audio.Media.ARTIST);
        duration = MediaUtil.getLongColumn(cur, MediaStore.Audio.Media.DURATION);
        dateAdded = MediaUtil.getLongColumn(cur, MediaStore.Audio.Media.DATE_ADDED);
        dateModified = MediaUtil.getLongColumn(cur, MediaStore.Audio.Media.DATE_MODIFIED);
    }

    public long getId()
    {
        return id;
    }

    public void setId(long value)
    {
        id = value;
    }

    public void setSize(long value)
    {
        size = value;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String value)
    {
        path = value;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String value)
    {
        displayName = value;
    }

    public void setDuration(long value)
    {
        duration = value;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String value)
    {
        title = value;
    }

    public String getAlbum()
    {
        return album;
    }

    public void setAlbum(String value)
    {
        album = value;
    }

    public void setDateAdded(long value)
    {
        dateAdded = value;
    }

    public void setDateModified(long value)
    {
        dateModified = value;
    }

    public void setArtist(String value)
    {
        artist = value;
    }

    /**
     * 将本对象的数据生成Json对象
     *
     * @return Json object
     */
    public JSONObject toJson()
    {
        JSONObject obj = new JSONObject();
        try
        {
            // id is sent as a string, while size, duration and the dates stay numbers; any of
            // these that was never set goes out as -1.
            obj.put("id", id + "");
            obj.put("size", size);
            // org.json drops a key whose value is null, so strings that were never set are left
            // out of the result instead of appearing as null.
            obj.put("path", path);
            obj.put("display_name", displayName);
            // title and mimeType are read from the cursor but are not written to the JSON.
            obj.put("album", album);
            obj.put("artist", artist);
            obj.put("duration", duration);
            obj.put("date_added", dateAdded);
            obj.put("date_modified", dateModified);
            obj.put("adler32", adler32);
        }
        catch (JSONException e)
        {
            // On failure the keys added so far are kept, and the partly filled object is still
            // returned.
            Logger.debug("AudioInfo", e.toString());
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            Logger.debug("AudioInfo", e.toString());
        }
        return obj;
    }

    public void setAdler32(String value)
    {
        adler32 = value;
    }

}
