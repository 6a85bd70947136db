/*
 * Static helpers shared by the media classes. They read typed columns from cursors and wrap
 * ContentResolver query, update and delete calls, logging failures instead of throwing. They also
 * normalise dates to seconds, scale or crop bitmaps into a target box, and map paths to MIME types
 * or adjusted path forms.
 */
package com.drarivik.export_jar.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.drarivik.export_jar.util2.AppLog;

public class MediaUtil {

	/**
	 * Shared by every zoomBitmap call and overwritten by each call.
	 */
	private static Bitmap zoomedBitmap;

	/**
	 * Sets media_type to 1 on the row whose _id matches, and returns how many rows the resolver
	 * updated.
	 */
	public static int updateMediaType(final Context context, Uri uri, long id) {
		final ContentValues cv  = new ContentValues();
		cv.put("media_type", 1);
		return MediaUtil.updateRows(context, uri, 
				cv, " _id =?", new String[] { String.valueOf(id) });
	}

	public static int updateRows(final Context context,  Uri uri, final ContentValues cv, 
	final String whereClause, final String[] whereArgs) {
		return context.getContentResolver().update(uri,
				cv, whereClause, whereArgs);
	}

	public static int getIntColumn(Cursor cursor, String columnName) {
		final int columnIndex = cursor.getColumnIndex(columnName);
		assert (-1 != columnIndex);
		return cursor.getInt(columnIndex);
	}

	/**
	 * For example, with the current time at 1.7e12 ms, any value between 1.7e11 and 1.7e13 counts
	 * as milliseconds. So 1700000000000 becomes 1700000000, while a seconds value near 1.7e9 stays
	 * as it is.
	 */
	public static long getDateModified(Cursor cursor) {
		long num = getLongColumn(cursor, "date_modified");
		if (num <= 0)
			num = getLongColumn(cursor, "date_added");
		if (num <= 0)
			num = System.currentTimeMillis() / 1000;
		// values that look like milliseconds are converted to seconds
		if ((System.currentTimeMillis() / 10) < num
				&& num < (System.currentTimeMillis() * 10))
			num = num / 1000;
		return num;
	}

	/**
	 * Returns null when the query throws or when the resolver itself returns null. Otherwise the
	 * caller owns the cursor and must close it.
	 */
	public static Cursor safeQuery(final Context context, Uri uri, final String[] cols,
			final String selection, final String[] selectionArgs, 
			final String sortOrder) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri, cols, 
				selection, selectionArgs, sortOrder);
		} catch (Exception localException) {
			AppLog.Logger.warn("MediaUtil", localException.toString());
		}
		return c;
	}

	/**
	 * STRETCH scales each axis to fit w by h. FIT uses the smaller scale, capped at 1 so it never
	 * enlarges. CROP cuts a centred w by h region without scaling. Any other param copies the
	 * whole bitmap. The result is drawn onto a white canvas, so transparent pixels become white.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h, String param) {
		Bitmap bit = null;
		try {
			int x = 0;
			int y = 0;
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			float scaleWidht = ((float) w / width);
			float scaleHeight = ((float) h / height);
			if ("STRETCH".equals(param)) {
				matrix.setScale(scaleWidht, scaleHeight);
			} else if ("FIT".equals(param)) {
				float scale = scaleWidht > scaleHeight ? scaleHeight
						: scaleWidht;
				scale = scale < 1 ? scale : 1;
				matrix.setScale(scale, scale);
			} else if ("ZOOM".equals(param)) {
				float scale = scaleWidht > scaleHeight ? scaleWidht
						: scaleHeight;
				matrix.setScale(scale, scale);
				int swidth = (int) ((scale - scaleWidht) / scale * bitmap
						.getWidth());
				int sheight = (int) ((scale - scaleHeight) / scale * bitmap
						.getHeight());
				x = swidth / 2;
				y = sheight / 4;
				width = bitmap.getWidth() - swidth;
				height = bitmap.getHeight() - sheight;
			} else if ("CROP".equals(param)) {
				if (bitmap.getWidth() > w) {
					x = (bitmap.getWidth() - w) / 2;
					width = w;
				}
				if (bitmap.getHeight() > h) {
					y = (bitmap.getHeight() - h) / 2;
					height = h;
				}
			}
			bit = Bitmap.createBitmap(bitmap, x, y, width, height, matrix, true);
			zoomedBitmap = Bitmap.createBitmap(bit.getWidth(),
					bit.getHeight(), bit.getConfig());
			Canvas canvas = new Canvas(zoomedBitmap);
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(bit, 0, 0, null);
			bit = zoomedBitmap;
		} catch (Exception e) {
			AppLog.Logger.error("CMediaUtil", "ZoomBitmap exception! "
					+ e.toString());
		}
		return bit;
	}

	/**
	 * Returns the DATA column of the first row. The result is null when the cursor is null or
	 * empty, or when the column is missing. The cursor is closed in every case.
	 */
	public static String getFilePathFromUri(Context context, Uri uri) {
		String result = null;
		Cursor cur = null;
		try {
			String[] projection = { MediaStore.MediaColumns.DATA };
			cur = context.getContentResolver().query(uri,
					projection, null, null, null);
			if (cur != null && cur.moveToFirst()) {
				int column_index = cur
						.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
				result = cur.getString(column_index);
			}
		} catch (IllegalArgumentException e) {
			result = null;
		} finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (Exception localException) {

				}
			}
		}
		return result;
	}

	/**
	 * "/sdcard/DCIM" becomes "/mnt/sdcard/DCIM". Paths already under /mnt, or under any other
	 * root, come back unchanged. A null path throws.
	 */
	public static String fixSdcardPath(String path) {
		if (path.startsWith("/mnt"))
			return path;
		else if (path.startsWith("/sdcard"))
			return "/mnt" + path;
		return path;
	}


	/**
	 * Synchronized on the class, so deletes from different threads run one at a time. The result
	 * is -1 for a null uri, 0 when the delete throws, and otherwise the resolver's row count.
	 */
	public static synchronized int deleteRow(Context context, 
			final Uri uri, long id) {
		int n = 0;
		if (uri == null) {
			n = -1;
		} else {
			try {
				n = context.getContentResolver().delete(uri,
						"_id=?", new String[] { String.valueOf(id) });
			} catch (SQLiteDiskIOException e) {
				AppLog.Logger.error("MediaUtil", e.toString());
			} catch (Exception e) {
				AppLog.Logger.error("MediaUtil", e.toString());
			}
		}
		return n;
	}

	public static long getLongColumn(Cursor cursor, String columnName) {
		final int columnIndex = cursor.getColumnIndex(columnName);
		assert (-1 != columnIndex);
		return cursor.getLong(columnIndex);
	}

	/**
	 * A path with no '.' or ending in '.' gives an empty extension. The extension is lower-cased,
	 * so "a.JPG" looks up "jpg". The result is null when the type is unknown.
	 */
	public static String getMimeType(String path) {
		int n = path.lastIndexOf('.');
		String ext = (n < 0 || (path.length() - 1) <= n) ? "" : path
				.substring(n + 1);
		AppLog.Logger.info("MediaUtil", "Ext %s", ext);
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				ext.toLowerCase());
	}

	public static double getDoubleColumn(Cursor cursor, String columnName) {
		final int columnIndex = cursor.getColumnIndex(columnName);
		assert (-1 != columnIndex);
		return cursor.getDouble(columnIndex);
	}

	public static String getStringColumn(Cursor cursor, String columnName) {
		final int columnIndex = cursor.getColumnIndex(columnName);
		assert (-1 != columnIndex);
		return cursor.getString(columnIndex);
	}


	/**
	 * An FTP path as a file path on the phone: backslashes become slashes and repeated slashes
	 * collapse ("\\DCIM//a.jpg" gives "/DCIM/a.jpg"); null for an empty path.
	 */
	public static String getRelativePath(String ftpPath) {
		if (ftpPath == null) {
			return null;
		}
		String path = ftpPath.replace('\\', '/').replaceAll("/{2,}", "/");
		return path.length() == 0 ? null : path;
	}
}
