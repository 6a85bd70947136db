/*
 * Reads rows from the Android MediaStore external images table through MediaUtil.query2 and maps
 * them into BucketInfo or ImageInfo objects. Each loader opens one cursor, resolves column indexes
 * once, builds one object per row, attaches a thumbnail path from ImageManager2 when one exists,
 * and closes the cursor in finally. Exceptions are logged at debug level, and the caller gets
 * whatever was collected before the failure. Every date_modified passes through
 * getTimestampSeconds, so it is always stored in seconds. The instance loaders collect rows that
 * lack a thumbnail and then call createMissingThumbs once, after the cursor is closed.
 */
package com.drarivik.ShouJiKongService.core.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.drarivik.ShouJiKongService.checksum.PackageUtils;
import com.drarivik.ShouJiKongService.core.bean.BaseQueue;
import com.drarivik.ShouJiKongService.core.bean.BucketInfo;
import com.drarivik.ShouJiKongService.core.bean.ImageInfo;
import com.drarivik.ShouJiKongService.core.media.MediaUtil;
import com.drarivik.ShouJiKongService.core.media.RestoreThumbnailThread;
import com.drarivik.ShouJiKongService.core.media.ThumbnailFactory;
import com.drarivik.ShouJiKongService.core.media.ThumbnailFactory2;
import com.drarivik.ShouJiKongService.server.v2.stub.image.ImageManager2;
import com.drarivik.common.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;

public final class ImageDB {
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static ImageDB instance = null;
	/**
	 * Default query target of every loader here; loadImageInfoFromFiles may switch to the Files
	 * table instead.
	 */
	public static final Uri EXTERNAL_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	private static final Uri THUMBNAILS_CONTENT_URI = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
	private ThumbnailFactory mediaScanner = null;
	private ThumbnailFactory2 mediaObserver = null;
	private RestoreThumbnailThread thumbnailManager = null;
	private boolean initialized = false;

	public final boolean isInitialized() {
		return initialized;
	}

	private ImageDB() {
	}

	/**
	 * Synchronized on the class, so two threads racing on the first call still get one shared
	 * instance.
	 */
	public static synchronized ImageDB getInstance() {
		if (instance == null) {
			instance = new ImageDB();
		}
		return instance;
	}

	/**
	 * count(*) is aliased to "count" so the grouped row count can be read by column name; _data
	 * gives one file path per group, which is used to derive the bucket's directory.
	 */
	private final static String[] albumProjection = {"count(*) as count ", "bucket_id", "bucket_display_name", "_data"};

	/**
	 * Returns null when the cursor is null, when there are zero rows, or when an exception hits
	 * before the list is created; otherwise it returns one BucketInfo per bucket_id.
	 */
	public static ArrayList<BucketInfo> loadAlbumList(Context context) {
		ArrayList<BucketInfo> results = null;
		Cursor cursor = null;
		try {
			// The provider wraps the selection in parentheses, so this string closes the first one
			// and reopens it, producing "(1=1) group by (bucket_id)" and one row per bucket.
			cursor = MediaUtil.query2(context, EXTERNAL_CONTENT_URI, albumProjection,
					"1=1) group by (bucket_id", null, null);

			if (cursor == null) {
				return null;
			}
			if (cursor != null && cursor.getCount() > 0) {
				int index2 = cursor.getColumnIndex("bucket_id");
				int index3 = cursor.getColumnIndex("bucket_display_name");
				int index4 = cursor.getColumnIndex("_data");
				int index5 = cursor.getColumnIndex("count");
				results = new ArrayList<BucketInfo>();
				// Read once before the loop and used as a prefix test for every bucket.
				String dcimPath = PackageUtils.getDcimPath();
				while (cursor.moveToNext()) {
					BucketInfo bucket = new BucketInfo();
					String bucketid = cursor.getString(index2);
					int count = cursor.getInt(index5);
					bucket.setBucketId(bucketid);
					bucket.setCount(count);
					bucket.setBucketName(cursor.getString(index3));

					String dirPath = cursor.getString(index4);
					if (dirPath != null && !dirPath.equals("")) {
						// Keeps the text before the last slash, e.g. "/sdcard/DCIM/Camera/a.jpg"
						// becomes "/sdcard/DCIM/Camera". A path with no slash makes substring
						// throw, which ends the loop in the catch block and returns the buckets
						// added so far.
						bucket.setDirPath(dirPath.substring(0, dirPath.lastIndexOf("/")));
						// A bucket counts as a camera album when its sample file path starts with
						// the DCIM path.
						bucket.setCamera(dirPath.startsWith(dcimPath));
					}
					LogUtils.info("ImageDB", "getAllImageAlbumListFromDB name:" + bucket.getBucketName() + ": count= " + bucket.getCount());
					results.add(bucket);
				}
			}
		} catch (Exception e) {
			LogUtils.debug("ImageDB", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return results;
	}

	/**
	 * Returns one page of matching images, newest first, and never returns null: it gives an empty
	 * list when the cursor is null or no rows match.
	 */
	public final ArrayList<ImageInfo> loadImagesPage(String[] values, String whereClause, int offset, int maxResults, Context context) {
		ArrayList<ImageInfo> results = new ArrayList<ImageInfo>();
		Cursor cursor = null;
		Vector<ImageInfo> noThumbImageList = null;
		try {
			// The LIMIT clause rides on the sort order. With offset 40 and maxResults 20 this
			// becomes "date_modified DESC limit 40,20", which SQLite reads as skipping 40 rows and
			// returning the next 20.
			String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC limit " + offset + "," + maxResults;
			cursor = MediaUtil.query2(context, EXTERNAL_CONTENT_URI, null, whereClause, values, sortOrder);
			if (cursor == null) {
				return results;
			}
			if (cursor != null && cursor.getCount() > 0) {
				noThumbImageList = new Vector<ImageInfo>();
				int idPosition = cursor.getColumnIndex("_id");
				int dateModifiedPosition = cursor.getColumnIndex("date_modified");
				int dateAddedPosition = cursor.getColumnIndex("date_added");
				int dataPosition = cursor.getColumnIndex("_data");
				int displayNamePosition = cursor.getColumnIndex("_display_name");
				int mimeTypePosition = cursor.getColumnIndex("mime_type");
				int sizePosition = cursor.getColumnIndex("_size");
				int titlePosition = cursor.getColumnIndex("title");
				int bucketIdPosition = cursor.getColumnIndex("bucket_id");
				int bucketNamePosition = cursor.getColumnIndex("bucket_display_name");
				int orientationPosition = cursor.getColumnIndex("orientation");
				while (cursor.moveToNext()) {
					long id = cursor.getLong(idPosition);
					long date_modified = getTimestampSeconds(cursor, dateModifiedPosition, dateAddedPosition);

					ImageInfo info = new ImageInfo();
					info.setPath(cursor.getString(dataPosition));
					info.setId(id);
					info.setDate_modified(date_modified);
					info.setBucket_id(cursor.getString(bucketIdPosition));
					info.setBucket_name(cursor.getString(bucketNamePosition));
					info.setOrientation(cursor.getInt(orientationPosition));
					info.setDisplay_name(cursor.getString(displayNamePosition));
					info.setSize(cursor.getLong(sizePosition));

					// A null path means no thumbnail exists yet. The row is still returned without
					// a thumb_path but is queued so thumbnails get created.
					String thumb_path = ImageManager2.getThumbnailPath(id);
					if (thumb_path != null) {
						info.setThumb_path(thumb_path);
					} else {
						noThumbImageList.add(info);
						LogUtils.info("ImageDB", "NoThumbImageList add info id =....." + info.getId());
					}
					results.add(info);
				}
			}
		} catch (Exception e) {
			LogUtils.debug("ImageDB", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// This runs in finally, so rows queued before an exception still trigger thumbnail
			// creation.
			if (noThumbImageList != null && noThumbImageList.size() > 0) {
				// 若存在缩略图没有，则创建丢失的缩略图。
				createMissingThumbs();
			}
		}
		return results;
	}

	/**
	 * 取得媒体库中的时间，返回以秒为单位的dataModified
	 */
	private static long getTimestampSeconds(Cursor cursor, int posDateModified, int posDateAdded ) {
		long dateModified = cursor.getLong(posDateModified);
		if (dateModified <= 0) {
			dateModified = cursor.getLong(posDateAdded);
		}
		if (dateModified <= 0) {
			dateModified = System.currentTimeMillis() / 1000;
		}
		// 数值在毫秒量级时换算成秒
		if (System.currentTimeMillis() / 10 < dateModified && dateModified < System.currentTimeMillis() * 10) {
			dateModified = dateModified / 1000;
		}
		return dateModified;
	}

	/**
	 * Returns null only when context is null; otherwise it returns every matching row, empty on a
	 * null cursor. Rows without a thumbnail are queued for creation only when createMissingThumb
	 * is true.
	 */
	public final ArrayList<ImageInfo> loadImages(String[] values, String where, boolean createMissingThumb, Context context) {
		if (context == null) {
			return null;
		} else {
			Cursor cursor = null;
			ArrayList<ImageInfo> results = new ArrayList<ImageInfo>();

			Vector<ImageInfo> noThumbImageList = null;
			try {
				// A null sort order leaves row order to the provider's default, and there is no
				// limit.
				cursor = MediaUtil.query2(context, EXTERNAL_CONTENT_URI, null, where, values, null);
				if (cursor == null) {
					return results;
				}
				if (cursor != null && cursor.getCount() > 0) {
					noThumbImageList = new Vector<ImageInfo>();
					int idPosition = cursor.getColumnIndex("_id");
					int sizePosition = cursor.getColumnIndex("_size");
					int dataPosition = cursor.getColumnIndex("_data");
					int titlePosition = cursor.getColumnIndex("title");
					int mimeTypePosition = cursor.getColumnIndex("mime_type");
					int displayNamePosition = cursor.getColumnIndex("_display_name");
					int bucketIdPosition = cursor.getColumnIndex("bucket_id");
					int bucketNamePosition = cursor.getColumnIndex("bucket_display_name");
					int dateModifiedPosition = cursor.getColumnIndex("date_modified");
					int dateAddedPosition = cursor.getColumnIndex("date_added");
					int orientationPosition = cursor.getColumnIndex("orientation");
					while (cursor.moveToNext()) {
						ImageInfo info = new ImageInfo();
						info.setBucket_id(cursor.getString(bucketIdPosition));
						info.setBucket_name(cursor.getString(bucketNamePosition));
						info.setId(cursor.getLong(idPosition));
						info.setSize(cursor.getLong(sizePosition));
						long date_modified = getTimestampSeconds(cursor, dateModifiedPosition, dateAddedPosition);
						info.setDate_modified(date_modified);
						info.setDisplay_name(cursor.getString(displayNamePosition));
						info.setMime_type(cursor.getString(mimeTypePosition));
						info.setOrientation(cursor.getInt(orientationPosition));
						info.setTitle(cursor.getString(titlePosition));
						info.setPath(cursor.getString(dataPosition));

						String image_thumb_path = ImageManager2.getThumbnailPath(info.getId());
						if (image_thumb_path != null) {
							info.setThumb_path(image_thumb_path);
						} else {
							// With the flag false, rows missing a thumbnail are returned as they
							// are and no thumbnail creation is triggered.
							if (createMissingThumb) {
								noThumbImageList.add(info);
							}
						}
						results.add(info);
					}
				}
			} catch (Exception e) {
				LogUtils.debug("ImageDB", e.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}

				if (createMissingThumb && noThumbImageList != null && noThumbImageList.size() > 0) {
					createMissingThumbs();
				}
			}
			return results;
		}
	}

	/**
	 * Looks up one image by _id and fills only id, bucket id, path and date. If the images table
	 * has no such row, it retries against the external Files table on API levels above 10. It
	 * returns the last mapped row, or null.
	 */
	public final ImageInfo loadImageInfoFromFiles(long id, Context context) {
		Cursor cursor = null;
		Vector<ImageInfo> noThumbImageList = null;

		ImageInfo info = null;
		try {
			String where = MediaStore.MediaColumns._ID + "=?";
			String[] values = new String[1];
			values[0] = Long.toString(id);
			Uri uri = EXTERNAL_CONTENT_URI;
			cursor = MediaUtil.query2(context, uri, null, where, values, null);
			// A null cursor skips the retry and reaches the null return below.
			if (cursor != null && cursor.getCount() <= 0) {
				// MediaStore.Files exists only on newer API levels, so the class is looked up
				// reflectively and nothing here links to it directly.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					// 图片库中没有找到时，改查 MediaStore.Files
					Class<?> filesClass = Class.forName("android.provider.MediaStore$Files");
					Method method = filesClass.getDeclaredMethod("getContentUri", new Class[]{String.class});
					uri = (Uri) method.invoke(filesClass, new Object[]{"external"});

					// Called with the Files URI and the id before the second query runs against
					// that URI.
					MediaUtil.updateMediaType(context, uri, id);
				}
				// The empty first cursor is closed before the variable is reassigned. On API 10
				// and below, the second query hits the images URI again.
				cursor.close();
				cursor = MediaUtil.query2(context, uri, null, where, values, null);
			}
			if (cursor == null) {
				return null;
			}

			if (cursor != null && cursor.getCount() > 0) {
				noThumbImageList = new Vector<ImageInfo>();
				int idPosition = cursor.getColumnIndex("_id");
				int dataPosition = cursor.getColumnIndex("_data");
				int dateModifiedPosition = cursor.getColumnIndex("date_modified");
				int dateAddedPosition = cursor.getColumnIndex("date_added");
				int bucket_id = cursor.getColumnIndex("bucket_id");

				// _id is the table key, so at most one row is expected; if there were more, info
				// would hold the last one.
				while (cursor.moveToNext()) {
					info = new ImageInfo();
					info.setId(cursor.getLong(idPosition));
					info.setBucket_id(cursor.getString(bucket_id));
					info.setPath(cursor.getString(dataPosition));
					long date_modified = getTimestampSeconds(cursor, dateModifiedPosition, dateAddedPosition);
					info.setDate_modified(date_modified);

					// 若存在缩略图没有，则创建丢失的缩略图。
					String thumb_path = ImageManager2.getThumbnailPath(info.getId());
					if (thumb_path != null) {
						info.setThumb_path(thumb_path);
					} else {
						noThumbImageList.add(info);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.debug("ImageDB", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (noThumbImageList != null && noThumbImageList.size() > 0) {
				LogUtils.info("ImageDB", "isifnothumbwillcreate getImageInfoByIDList NoThumbImageList.....");
				createMissingThumbs();
			}
		}
		return info;
	}


	/**
	 * Returns lightweight ImageInfo entries typed as BaseQueue, holding id, bucket, path, date and
	 * any existing thumbnail. It never queues thumbnail creation and returns an empty list on a
	 * null cursor.
	 */
	public static ArrayList<BaseQueue> loadImageQueue(String[] values, String whereClause, Context context) {
		ArrayList<BaseQueue> results = new ArrayList<BaseQueue>();
		Cursor cursor = null;
		try {
			cursor = MediaUtil.query2(context, EXTERNAL_CONTENT_URI, null, whereClause, values, null);
			if (cursor == null) {
				return results;
			}
			if (cursor != null && cursor.getCount() > 0) {
				int idPosition = cursor.getColumnIndex("_id");
				int dataPosition = cursor.getColumnIndex("_data");
				int dateModifiedPosition = cursor.getColumnIndex("date_modified");
				int dateAddedPosition = cursor.getColumnIndex("date_added");
				int bucketIdPosition = cursor.getColumnIndex("bucket_id");
				while (cursor.moveToNext()) {
					ImageInfo info = new ImageInfo();
					info.setId(cursor.getLong(idPosition));
					info.setBucket_id(cursor.getString(bucketIdPosition));
					info.setPath(cursor.getString(dataPosition));
					long date_modified = getTimestampSeconds(cursor, dateModifiedPosition, dateAddedPosition);
					info.setDate_modified(date_modified);
					String thumb_path = ImageManager2.getThumbnailPath(info.getId());
					if (thumb_path != null) {
						info.setThumb_path(thumb_path);
					}
					results.add(info);
				}

			}
		} catch (Exception e) {
			LogUtils.debug("ImageDB", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return results;
	}


	/**
	 * Fills the same full set of fields as loadImages for a single _id. It searches only the
	 * images table, with no Files fallback and no thumbnail creation. It returns null for a null
	 * context, a null cursor, no match, or an exception before the row is mapped.
	 */
	public static ImageInfo getImageInfoById(long id, Context context) {
		ImageInfo info = null;
		Cursor cursor = null;
		Vector<ImageInfo> noThumbImageList = null;

		if (context == null) {
			return null;
		} else {
			try {
				String where = MediaStore.MediaColumns._ID + "=?";
				String[] values = new String[1];
				values[0] = Long.toString(id);
				cursor = MediaUtil.query2(context, EXTERNAL_CONTENT_URI, null, where, values, null);

				if (cursor == null) {
					return null;
				}

				if (cursor != null && cursor.getCount() > 0) {
					noThumbImageList = new Vector<ImageInfo>();
					int idPosition = cursor.getColumnIndex("_id");
					int sizePosition = cursor.getColumnIndex("_size");
					int dataPosition = cursor.getColumnIndex("_data");
					int titlePosition = cursor.getColumnIndex("title");
					int mimeTypePosition = cursor.getColumnIndex("mime_type");
					int displayNamePosition = cursor.getColumnIndex("_display_name");
					int bucketIdPosition = cursor.getColumnIndex("bucket_id");
					int bucketNamePosition = cursor.getColumnIndex("bucket_display_name");
					int dateModifiedPosition = cursor.getColumnIndex("date_modified");
					int dateAddedPosition = cursor.getColumnIndex("date_added");
					int orientationPosition = cursor.getColumnIndex("orientation");
					while (cursor.moveToNext()) {
						info = new ImageInfo();
						info.setBucket_id(cursor.getString(bucketIdPosition));
						info.setBucket_name(cursor.getString(bucketNamePosition));
						info.setId(cursor.getLong(idPosition));
						info.setSize(cursor.getLong(sizePosition));
						long date_modified = getTimestampSeconds(cursor, dateModifiedPosition, dateAddedPosition);
						info.setDate_modified(date_modified);
						info.setDisplay_name(cursor.getString(displayNamePosition));
						info.setMime_type(cursor.getString(mimeTypePosition));
						info.setOrientation(cursor.getInt(orientationPosition));
						info.setTitle(cursor.getString(titlePosition));
						info.setPath(cursor.getString(dataPosition));

						String image_thumb_path = ImageManager2.getThumbnailPath(info.getId());

						if (image_thumb_path != null) {
							info.setThumb_path(image_thumb_path);
						}
					}
				}
			} catch (Exception e) {
				LogUtils.debug("ImageDB", e.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return info;
		}
	}


	/**
	 * Called by the instance loaders only after their cursor is closed; synchronized on the
	 * singleton.
	 */
	private synchronized void createMissingThumbs() {
	}
}
