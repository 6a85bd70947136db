package com.drarivik.ShouJiKongService.server.v2.stub.image;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.drarivik.ShouJiKongService.core.media.MediaUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One image row read from a MediaStore cursor. dateTaken, dateAdded, label and flags are never set
 * here and stay at -1 or null.
 */
public final class ImageInfo2 {
	final ImageManager2 server;
	public long id = -1;
	public long size = -1;
	public String filePath = null;
	public String displayName = null;
	public String title = null;
	public String mimeType = null;
	public String bucketId = null;
	public String bucketDisplayName = null;
	public long dateTaken = -1;
	public long dateModified = -1;
	public long dateAdded = -1;
	public String label = null;
	public double latitude = -1;
	public double longitude = -1;
	public int orientation = -1 ;
	public int flags = -1;
	public String thumbnailPath = null;

	/**
	 * The cursor must already be positioned on a row, because every field is read by column name
	 * from the current row.
	 */
	public ImageInfo2(ImageManager2 server, Cursor c) {
		this.server = server;
		id = MediaUtil.getLongColumn(c, MediaStore.Images.Media._ID);
		size = MediaUtil.getLongColumn(c, MediaStore.Images.Media.SIZE);
		filePath = MediaUtil.getStringColumn(c, MediaStore.Images.Media.DATA);
		displayName = MediaUtil.getStringColumn(c, MediaStore.Images.Media.DISPLAY_NAME);
		title = MediaUtil.getStringColumn(c, MediaStore.Images.Media.TITLE);
		mimeType = MediaUtil.getStringColumn(c, MediaStore.Images.Media.MIME_TYPE);
		bucketId = MediaUtil.getStringColumn(c, MediaStore.Images.Media.BUCKET_ID);
		bucketDisplayName = MediaUtil.getStringColumn(c, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		long imageId = id;
		Context context = ImageManager2.context;
		Uri uri = ImageManager2.imageContentUri;
		dateModified = MediaUtil.getDateSeconds(c);
		latitude = MediaUtil.getDoubleColumn(c, MediaStore.Images.Media.LATITUDE);
		longitude = MediaUtil.getDoubleColumn(c, MediaStore.Images.Media.LONGITUDE);
		orientation = MediaUtil.getIntColumn(c, MediaStore.Images.Media.ORIENTATION);
		// This may be null when no thumbnail exists yet. ThumbnailWorker fills it in later.
		thumbnailPath = ImageManager2.getThumbnailPath(id);
	}

	/**
	 * Id, size and date are sent as strings, so id 42 becomes "42", while orientation stays
	 * numeric. A null thumbnail path becomes "" so the key is always present. On JSONException the
	 * partly filled object is returned.
	 */
	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", "" + id);
			json.put("size", "" + size);
			json.put("file_path", filePath);
			json.put("bucket_id", bucketId);
			json.put("display_name", displayName);
			json.put("date_modified", "" + dateModified);
			json.put("orientation", orientation);
			if (thumbnailPath == null) {
				json.put("thumbnail_path", "");
			} else {
				json.put("thumbnail_path", thumbnailPath);
			}
		} catch (JSONException e) {
		}
		return json;
	}
}
