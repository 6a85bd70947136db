/*
 * Holds one media-store image row as a plain record. The constructor copies the cursor's current
 * row into public fields, and toJson turns a subset of them into the JSON object the rest of the
 * media code sends. Column reads go through MediaUtil. The thumbnail path comes from BitmapDecoder
 * when the object is built, and ThumbnailWorker may fill it in later.
 */
package com.drarivik.export_jar.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImageInfo2 {

	/**
	 * The -1 and null initial values stay in place for any field the constructor does not assign,
	 * such as dateAdded, dateTaken, altPath and sequence.
	 */
	public long imageId = -1;

	public long fileSize = -1;

	public String filePath = null;

	public String displayName = null;

	public String title = null;

	public String mimeType = null;

	public String bucketId = null;

	public String bucketDisplayName = null;

	public long dateAdded = -1;

	public long dateModified = -1;

	public long dateTaken = -1;

	public String altPath = null;

	public double latitude = -1;

	public double longitude = -1;

	public int orientation = -1;

	public int sequence = -1;

	public String thumbnailPath = null;
	
	final BitmapDecoder factory;
	/**
	 * Reads from whatever row the cursor is on, so the caller must have moved it to a valid row
	 * first. Each column read asserts that the column exists, but only when assertions are
	 * enabled.
	 */
	public ImageInfo2(BitmapDecoder factory, Cursor cursor) {
		this.factory = factory;
		imageId         = MediaUtil.getLongColumn(cursor, "_id");
		fileSize        = MediaUtil.getLongColumn(cursor, "_size");
		filePath        = MediaUtil.getStringColumn(cursor, "_data");
		displayName     = MediaUtil.getStringColumn(cursor, "_display_name");
		title           = MediaUtil.getStringColumn(cursor, "title");
		mimeType        = MediaUtil.getStringColumn(cursor, "mime_type");
		bucketId        = MediaUtil.getStringColumn(cursor, "bucket_id");
		bucketDisplayName = MediaUtil.getStringColumn(cursor, "bucket_display_name");
		Context context = BitmapDecoder.appContext;
		Uri uri = BitmapDecoder.contentUri;
		// Uses the date_modified column, falls back to date_added and then to the current time,
		// and is always in seconds.
		dateModified = MediaUtil.getDateModified(cursor);
		latitude = MediaUtil.getDoubleColumn(cursor, "latitude");
		longitude = MediaUtil.getDoubleColumn(cursor, "longitude");
		orientation = MediaUtil.getIntColumn(cursor, "orientation");
		thumbnailPath = BitmapDecoder.getThumbnailPath(imageId);
	}

	/**
	 * The id, size and date are written as strings while orientation stays a number. A null
	 * thumbnail path becomes "" so the key is always present. A JSONException is swallowed, and
	 * the object is returned with whatever keys were put before it.
	 */
	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", "" + imageId);
			json.put("size", "" + fileSize);
			json.put("file_path", filePath);
			json.put("bucket_id", bucketId);
			json.put("display_name", displayName);
			json.put("date_modified", "" + dateModified);
			json.put("orientation", orientation);
			if (thumbnailPath == null)
				json.put("thumbnail_path", "");
			else
				json.put("thumbnail_path", thumbnailPath);
		} catch (JSONException e) {
		}
		return json;
	}
}
