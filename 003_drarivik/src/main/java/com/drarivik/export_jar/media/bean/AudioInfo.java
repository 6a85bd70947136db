/*
 * Carries one audio track's metadata and turns it into a JSON object. The data comes either from a
 * MediaStore audio cursor row or from the setters one field at a time. Numeric fields start at -1
 * and strings at null, so a field that was never set shows up as -1 or is left out of the JSON.
 * The checksum string is only ever set through setAdler32; the cursor constructor leaves it null.
 */
package com.drarivik.export_jar.media.bean;

import android.database.Cursor;
import android.provider.MediaStore;

import com.drarivik.export_jar.media.MediaUtil;
import com.drarivik.export_jar.util2.AppLog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class AudioInfo {

    private long id = -1;
    private long size = -1;
    private String path = null;
    private String displayName = null;
    private String mimeType = null;
    private String title = null;
    private String album = null;
    private String artist = null;
    private long duration = -1;
    private long dateAdded = -1;
    private long dateModified = -1;
    private String adler32 = null;

    public AudioInfo() {

    }

    public AudioInfo(final long id) {
        this.id = id;
    }

    /**
     * Copies the row at the cursor's current position, so the caller must move the cursor onto a
     * row first. Each column is looked up through MediaUtil by its MediaStore column name.
     */
    public AudioInfo(final Cursor c) {
        id = MediaUtil.getLongColumn(c, MediaStore.Audio.Media._ID);
        size = MediaUtil.getLongColumn(c, MediaStore.Audio.Media.SIZE);
        path = MediaUtil.getStringColumn(c, MediaStore.Audio.Media.DATA);
        displayName = MediaUtil.getStringColumn(c, MediaStore.Audio.Media.DISPLAY_NAME);
        mimeType = MediaUtil.getStringColumn(c, MediaStore.Audio.Media.MIME_TYPE);
        title = MediaUtil.getStringColumn(c, MediaStore.Audio.Media.TITLE);
        album = MediaUtil.getStringColumn(c, MediaStore.Audio.Media.ALBUM);
        artist = MediaUtil.getStringColumn(c, MediaStore.Audio.Media.ARTIST);
        duration = MediaUtil.getLongColumn(c, MediaStore.Audio.Media.DURATION);
        dateAdded = MediaUtil.getLongColumn(c, MediaStore.Audio.Media.DATE_ADDED);
        dateModified = MediaUtil.getLongColumn(c, MediaStore.Audio.Media.DATE_MODIFIED);
    }

    public final long getId() {
        return id;
    }

    public final void setId(long value) {
        id = value;
    }

    public final void setPath(String value) {
        path = value;
    }

    public final String getPath() {
        return path;
    }

    public final void setSize(long value) {
        size = value;
    }

    public final void setDisplayName(String value) {
        displayName = value;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final void setDuration(long value) {
        duration = value;
    }

    public final void setTitle(String value) {
        title = value;
    }

    public final String getTitle() {
        return title;
    }

    public final void setDateAdded(long value) {
        dateAdded = value;
    }

    public final void setAlbum(String value) {
        album = value;
    }

    public final String getAlbum() {
        return album;
    }

    public final void setDateModified(long value) {
        dateModified = value;
    }

    public final void setArtist(String value) {
        artist = value;
    }

    /**
     * The id is written as a decimal string, while size, duration and both dates stay numbers.
     * Title and mimeType are not sent. org.json drops a key whose value is null. For example, new
     * AudioInfo(42) yields an id of "42" and -1 for size, duration and the dates, with no path,
     * display_name, album, artist or adler32 keys. JSON errors and array index errors are logged,
     * and the partly filled object is still returned.
     */
    public final JSONObject toJson() {
        JSONObject json2 = new JSONObject();
        try {
            json2.put("id", "" + id);
            json2.put("size", size);
            json2.put("path", path);
            json2.put("display_name", displayName);
            json2.put("album", album);
            json2.put("artist", artist);
            json2.put("duration", duration);
            json2.put("date_added", dateAdded);
            json2.put("date_modified", dateModified);
            json2.put("adler32", adler32);
        } catch (JSONException e) {
            Logger.log("AudioInfo", e.toString());
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.log("AudioInfo", e.toString());
        }
        return json2;
    }

    public final void setAdler32(String value) {
        adler32 = value;
    }
}
