/*
 * Reads image rows from the Android MediaStore external images table through MediaUtil.safeQuery
 * and turns each row into an ImageInfo or AlbumInfo bean. Timestamps go through getTimestamp, and
 * a thumbnail path from BitmapDecoder is attached whenever one exists. Static methods need only a
 * Context. Instance methods run on the singleton from getInstance and also collect images that
 * have no thumbnail. scanMissingThumbs passes that set to a RestoreThumbnailFactory kept in
 * restoreFactory, while the list methods only call the empty resetState. Each query method closes
 * its cursor in finally and catches exceptions instead of throwing.
 */
package com.drarivik.export_jar.datamanager.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.drarivik.export_jar.app.AppHelper;
import com.drarivik.ShouJiKongService.core.bean.BaseQueue;
import com.drarivik.export_jar.media.BitmapDecoder;
import com.drarivik.export_jar.media.MediaUtil;
import com.drarivik.export_jar.media.RestoreThumbnailFactory;
import com.drarivik.export_jar.media.ThumbnailFactory;
import com.drarivik.export_jar.media.ThumbnailFactory2;
import com.drarivik.export_jar.media.bean.AlbumInfo;
import com.drarivik.export_jar.media.bean.ImageInfo;
import com.drarivik.export_jar.util2.AppLog.Logger;

import java.util.ArrayList;
import java.util.Vector;

public final class ImageDB {
    /**
     * Used by getAllAlbums together with a GROUP BY on bucket_id, so each result row describes one
     * album. count(*) is aliased to count and read back by that name, and _data comes from one
     * image in the group.
     */
    private static final String[] ALBUM_PROJECTION = {"count(*) as count ", "bucket_id", "bucket_display_name", "_data"};
    public static final Uri IMAGES_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * Created lazily by getInstance and never cleared, so all callers share one instance and its
     * restoreFactory.
     */
    private static ImageDB instance = null;
    private static final Uri THUMBNAILS_URI = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
    /**
     * Not read by any other method here; it is false at construction and is only changed and read
     * through setFlag and getFlag.
     */
    private boolean flag;
    /**
     * Receives images that lack thumbnails from enqueueThumbs; it is kept across calls and
     * replaced only when it is null or isAlive reports false.
     */
    private RestoreThumbnailFactory restoreFactory;
    private ThumbnailFactory thumbnailFactory;
    private ThumbnailFactory2 thumbnailFactory2;

    // Falls back to date_added and then to the current time; values that look like milliseconds are turned into seconds.
    private static long getTimestamp(Cursor cursor, int i, int i2) {
        long j = cursor.getLong(i);
        if (j <= 0) {
            j = cursor.getLong(i2);
        }
        if (j <= 0) {
            j = System.currentTimeMillis() / 1000;
        }
        // Example with the clock near 1.7e12 ms: the accepted window is 1.7e11 to 1.7e13, so a
        // stored 1.7e12 is divided down to 1.7e9, while a seconds value such as 1.7e9 lies below
        // the window and is returned unchanged.
        return (System.currentTimeMillis() / 10 < j && j < System.currentTimeMillis() * 10) ? j / 1000 : j;
    }

    /**
     * Returns null for a null context, when no row has this _id, or when the query throws before a
     * row is read; otherwise returns an ImageInfo filled from every column it reads.
     */
    public static ImageInfo getImageInfoById(long j, Context context) {
        if (context == null) {
            return null;
        }
        Cursor cursor = null;
        ImageInfo imageInfo = null;
        try {
            // The id is passed as a bound selection argument rather than joined into the selection
            // text.
            cursor = MediaUtil.safeQuery(context, IMAGES_URI, null, "_id=?", new String[]{Long.toString(j)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                int columnIndex = cursor.getColumnIndex("_id");
                int columnIndex2 = cursor.getColumnIndex("_size");
                int columnIndex3 = cursor.getColumnIndex("_data");
                int columnIndex4 = cursor.getColumnIndex("title");
                int columnIndex5 = cursor.getColumnIndex("mime_type");
                int columnIndex6 = cursor.getColumnIndex("_display_name");
                int columnIndex7 = cursor.getColumnIndex("bucket_id");
                int columnIndex8 = cursor.getColumnIndex("bucket_display_name");
                int columnIndex9 = cursor.getColumnIndex("date_modified");
                int columnIndex10 = cursor.getColumnIndex("date_added");
                int columnIndex11 = cursor.getColumnIndex("orientation");
                // Each row replaces imageInfo, so if several rows matched, only the last one would
                // be returned.
                while (cursor.moveToNext()) {
                    imageInfo = new ImageInfo();
                    imageInfo.setBucket_id(cursor.getString(columnIndex7));
                    imageInfo.setBucket_name(cursor.getString(columnIndex8));
                    imageInfo.setId(cursor.getLong(columnIndex));
                    imageInfo.setSize(cursor.getLong(columnIndex2));
                    imageInfo.setDate_modified(getTimestamp(cursor, columnIndex9, columnIndex10));
                    imageInfo.setDisplay_name(cursor.getString(columnIndex6));
                    imageInfo.setMime_type(cursor.getString(columnIndex5));
                    imageInfo.setOrientation(cursor.getInt(columnIndex11));
                    imageInfo.setTitle(cursor.getString(columnIndex4));
                    imageInfo.setPath(cursor.getString(columnIndex3));
                    // thumb_path is set only when BitmapDecoder finds a path for this id;
                    // otherwise it keeps ImageInfo's default, and nothing is generated here.
                    String thumbPath = BitmapDecoder.getThumbnailPath(imageInfo.getId());
                    if (thumbPath != null) {
                        imageInfo.setThumb_path(thumbPath);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("ImageDB", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return imageInfo;
    }

    /**
     * Returns null, not an empty list, when the query yields nothing or throws before the loop; an
     * exception inside the loop returns the albums built up to that point.
     */
    public static ArrayList<AlbumInfo> getAllAlbums(Context context) {
        Cursor cursor = null;
        ArrayList<AlbumInfo> arrayList = null;
        try {
            // The selection closes the WHERE parenthesis and appends the grouping, which relies on
            // the provider wrapping the selection in parentheses; the result is WHERE (1=1) group
            // by (bucket_id), one row per bucket.
            cursor = MediaUtil.safeQuery(context, IMAGES_URI, ALBUM_PROJECTION, "1=1) group by (bucket_id", null, null);
            if (cursor != null && cursor.getCount() > 0) {
                int columnIndex = cursor.getColumnIndex("bucket_id");
                int columnIndex2 = cursor.getColumnIndex("bucket_display_name");
                int columnIndex3 = cursor.getColumnIndex("_data");
                int columnIndex4 = cursor.getColumnIndex("count");
                arrayList = new ArrayList<>();
                // Fetched once before the loop, then compared against each album's sample file
                // path.
                String dcimPath = AppHelper.getDcimPath();
                while (cursor.moveToNext()) {
                    AlbumInfo albumInfo = new AlbumInfo();
                    albumInfo.setBucketId(cursor.getString(columnIndex));
                    albumInfo.setCount(cursor.getInt(columnIndex4));
                    albumInfo.setName(cursor.getString(columnIndex2));
                    String string = cursor.getString(columnIndex3);
                    if (string != null && !string.equals("")) {
                        // Keeps the directory part of the sample file, so "/a/b/c.jpg" gives
                        // "/a/b"; a value with no slash makes substring throw, which ends the loop
                        // through the catch.
                        albumInfo.setPath(string.substring(0, string.lastIndexOf("/")));
                        albumInfo.setInAppDir(string.startsWith(dcimPath));
                    }
                    Logger.debug("ImageDB", "getAllImageAlbumListFromDB name:" + albumInfo.getName() + ": count= " + albumInfo.getCount());
                    arrayList.add(albumInfo);
                }
            }
        } catch (Exception e) {
            Logger.error("ImageDB", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Runs the caller's selection and arguments against the images table and returns a list that
     * is never null, empty when nothing matches or the query fails. Items carry only id, bucket,
     * path, timestamp and thumbnail path, and ImageInfo objects are stored directly as BaseQueue
     * entries.
     */
    public static ArrayList<BaseQueue> getImageQueues(String[] strArr, String str, Context context) {
        Cursor cursor = null;
        ArrayList<BaseQueue> arrayList = new ArrayList<>();
        try {
            cursor = MediaUtil.safeQuery(context, IMAGES_URI, null, str, strArr, null);
            if (cursor != null && cursor.getCount() > 0) {
                int columnIndex = cursor.getColumnIndex("_id");
                int columnIndex2 = cursor.getColumnIndex("_data");
                int columnIndex3 = cursor.getColumnIndex("date_modified");
                int columnIndex4 = cursor.getColumnIndex("date_added");
                int columnIndex5 = cursor.getColumnIndex("bucket_id");
                while (cursor.moveToNext()) {
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setId(cursor.getLong(columnIndex));
                    imageInfo.setBucket_id(cursor.getString(columnIndex5));
                    imageInfo.setPath(cursor.getString(columnIndex2));
                    imageInfo.setDate_modified(getTimestamp(cursor, columnIndex3, columnIndex4));
                    String thumbPath = BitmapDecoder.getThumbnailPath(imageInfo.getId());
                    if (thumbPath != null) {
                        imageInfo.setThumb_path(thumbPath);
                    }
                    arrayList.add(imageInfo);
                }
            }
        } catch (Exception e) {
            Logger.error("ImageDB", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Synchronized on the singleton, so concurrent scans cannot swap restoreFactory while another
     * call is enqueueing into it or starting it.
     */
    private synchronized void enqueueThumbs(Vector<? super BaseQueue> vector, RestoreThumbnailFactory restoreThumbnailFactory) {
        // A running worker is kept, so the factory passed in is ignored while the previous one is
        // still alive, and the new items join the old worker's queue.
        if (this.restoreFactory == null || (this.restoreFactory != null && !this.restoreFactory.isAlive())) {
            this.restoreFactory = restoreThumbnailFactory;
        }
        for (int i = 0; i < vector.size(); i++) {
            this.restoreFactory.enqueue((BaseQueue) vector.get(i));
        }
        RestoreThumbnailFactory factory = this.restoreFactory;
        // start is called only when isAlive reports false, so a worker that is already running
        // just receives the new items.
        if (!factory.isAlive()) {
            factory.start();
        }
    }

    /**
     * Creates the instance under the ImageDB.class lock, so concurrent first calls still share one
     * object.
     */
    public static synchronized ImageDB getInstance() {
        ImageDB imageDB;
        synchronized (ImageDB.class) {
            if (instance == null) {
                instance = new ImageDB();
            }
            imageDB = instance;
        }
        return imageDB;
    }

    // Intentionally does nothing.
    private synchronized void resetState() {
    }

    /**
     * Private so that instances come only from getInstance; it starts with no factories and flag
     * set to false.
     */
    private ImageDB() {
        this.thumbnailFactory2 = null;
        this.thumbnailFactory = null;
        this.restoreFactory = null;
        this.flag = false;
    }

    /**
     * Returns one page of images, newest modification first, as a non-null list. Images without a
     * thumbnail are still included with no thumb_path, and finding any of them leads only to
     * resetState.
     */
    public final ArrayList<ImageInfo> getImageListByPage(String[] strArr, String str, int i, int i2, Context context) {
        Cursor cursor = null;
        ArrayList<ImageInfo> arrayList = new ArrayList<>();
        Vector<ImageInfo> vector = null;
        try {
            // Paging rides on the sort order as SQLite "LIMIT offset,count", so i is the number of
            // rows skipped and i2 the page size; i=40 and i2=20 returns the 41st to 60th newest
            // images.
            cursor = MediaUtil.safeQuery(context, IMAGES_URI, null, str, strArr, "date_modified DESC limit " + i + "," + i2);
            if (cursor != null && cursor.getCount() > 0) {
                vector = new Vector<>();
                int columnIndex = cursor.getColumnIndex("_id");
                int columnIndex2 = cursor.getColumnIndex("date_modified");
                int columnIndex3 = cursor.getColumnIndex("date_added");
                int columnIndex4 = cursor.getColumnIndex("_data");
                int columnIndex5 = cursor.getColumnIndex("_display_name");
                // The results of these lookups are not kept, so mime type and title stay unset in
                // this listing.
                cursor.getColumnIndex("mime_type");
                int columnIndex6 = cursor.getColumnIndex("_size");
                cursor.getColumnIndex("title");
                int columnIndex7 = cursor.getColumnIndex("bucket_id");
                int columnIndex8 = cursor.getColumnIndex("bucket_display_name");
                int columnIndex9 = cursor.getColumnIndex("orientation");
                while (cursor.moveToNext()) {
                    long j = cursor.getLong(columnIndex);
                    long timestamp = getTimestamp(cursor, columnIndex2, columnIndex3);
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setPath(cursor.getString(columnIndex4));
                    imageInfo.setId(j);
                    imageInfo.setDate_modified(timestamp);
                    imageInfo.setBucket_id(cursor.getString(columnIndex7));
                    imageInfo.setBucket_name(cursor.getString(columnIndex8));
                    imageInfo.setOrientation(cursor.getInt(columnIndex9));
                    imageInfo.setDisplay_name(cursor.getString(columnIndex5));
                    imageInfo.setSize(cursor.getLong(columnIndex6));
                    String thumbPath = BitmapDecoder.getThumbnailPath(j);
                    if (thumbPath != null) {
                        imageInfo.setThumb_path(thumbPath);
                    } else {
                        // Gathered only in this local vector; it is not returned or passed to any
                        // factory.
                        vector.add(imageInfo);
                        Logger.debug("ImageDB", "NoThumbImageList add info id =....." + imageInfo.getId());
                    }
                    arrayList.add(imageInfo);
                }
            }
        } catch (Exception e) {
            Logger.error("ImageDB", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs in finally, so it also runs after a failure partway through the rows, as long
            // as some thumbless image was seen first.
            if (vector != null && vector.size() > 0) {
                resetState();
            }
        }
        return arrayList;
    }

    /**
     * Like getImageInfoById, but for any selection and returning all matches. It returns null only
     * for a null context; otherwise it returns a list, which may be empty.
     */
    public final ArrayList<ImageInfo> getImageListFiltered(String[] strArr, String str, boolean z, Context context) {
        if (context == null) {
            return null;
        }
        Cursor cursor = null;
        ArrayList<ImageInfo> arrayList = new ArrayList<>();
        Vector<ImageInfo> vector = null;
        try {
            cursor = MediaUtil.safeQuery(context, IMAGES_URI, null, str, strArr, null);
            if (cursor != null && cursor.getCount() > 0) {
                vector = new Vector<>();
                int columnIndex = cursor.getColumnIndex("_id");
                int columnIndex2 = cursor.getColumnIndex("_size");
                int columnIndex3 = cursor.getColumnIndex("_data");
                int columnIndex4 = cursor.getColumnIndex("title");
                int columnIndex5 = cursor.getColumnIndex("mime_type");
                int columnIndex6 = cursor.getColumnIndex("_display_name");
                int columnIndex7 = cursor.getColumnIndex("bucket_id");
                int columnIndex8 = cursor.getColumnIndex("bucket_display_name");
                int columnIndex9 = cursor.getColumnIndex("date_modified");
                int columnIndex10 = cursor.getColumnIndex("date_added");
                int columnIndex11 = cursor.getColumnIndex("orientation");
                while (cursor.moveToNext()) {
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setBucket_id(cursor.getString(columnIndex7));
                    imageInfo.setBucket_name(cursor.getString(columnIndex8));
                    imageInfo.setId(cursor.getLong(columnIndex));
                    imageInfo.setSize(cursor.getLong(columnIndex2));
                    imageInfo.setDate_modified(getTimestamp(cursor, columnIndex9, columnIndex10));
                    imageInfo.setDisplay_name(cursor.getString(columnIndex6));
                    imageInfo.setMime_type(cursor.getString(columnIndex5));
                    imageInfo.setOrientation(cursor.getInt(columnIndex11));
                    imageInfo.setTitle(cursor.getString(columnIndex4));
                    imageInfo.setPath(cursor.getString(columnIndex3));
                    String thumbPath = BitmapDecoder.getThumbnailPath(imageInfo.getId());
                    if (thumbPath != null) {
                        imageInfo.setThumb_path(thumbPath);
                    } else if (z) {
                        vector.add(imageInfo);
                    }
                    arrayList.add(imageInfo);
                }
            }
        } catch (Exception e) {
            Logger.error("ImageDB", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (vector != null && vector.size() > 0) {
                resetState();
            }
        }
        return arrayList;
    }

    /**
     * Checks every image in the external store and sends those with no thumbnail path to the
     * restore worker. Results come back only through that worker, never to the caller.
     */
    public final void scanMissingThumbs(Context context, RestoreThumbnailFactory restoreThumbnailFactory) {
        Cursor cursor = null;
        Vector<BaseQueue> vector = null;
        try {
            // No selection, so every external image row is read, and each one costs a thumbnail
            // lookup.
            cursor = MediaUtil.safeQuery(context, IMAGES_URI, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                vector = new Vector<>();
                int columnIndex = cursor.getColumnIndex("_id");
                int columnIndex2 = cursor.getColumnIndex("_data");
                int columnIndex3 = cursor.getColumnIndex("bucket_id");
                while (cursor.moveToNext()) {
                    ImageInfo imageInfo = new ImageInfo();
                    long j = cursor.getLong(columnIndex);
                    imageInfo.setId(j);
                    imageInfo.setPath(cursor.getString(columnIndex2));
                    imageInfo.setBucket_id(cursor.getString(columnIndex3));
                    // Only images with no thumbnail path are queued, each carrying just its id,
                    // path and bucket.
                    if (BitmapDecoder.getThumbnailPath(j) == null) {
                        vector.add(imageInfo);
                    }
                }
            }
        } catch (Exception e) {
            // Query failures are ignored; whatever was collected is still queued below.
        } finally {
            // Only a non-empty batch reaches enqueueThumbs, so no worker is adopted or started
            // when every image already has a thumbnail.
            if (vector != null && vector.size() > 0) {
                enqueueThumbs(vector, restoreThumbnailFactory);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final void setFlag(boolean flag) {
        this.flag = flag;
    }

    public final boolean getFlag() {
        return this.flag;
    }

    /**
     * Looks up one image by id, and if the images table lacks it, retries through the generic
     * files table after marking that row as an image. Returns null when neither query finds the
     * row or an exception is caught.
     */
    public final ImageInfo getImageInfoWithRescan(long id_of_media, Context ctx) {
        Cursor cursor = null;
        ImageInfo info = null;
        Vector<ImageInfo> vector = null;
        try {
            String[] args = new String[]{Long.toString(id_of_media)};
            Uri gestureUri = IMAGES_URI;
            cursor = MediaUtil.safeQuery(ctx, gestureUri, null, "_id=?", args, null);
            // The fallback runs only for a non-null cursor with zero rows; a null cursor skips it,
            // and the method then returns null.
            if (cursor != null && cursor.getCount() <= 0) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    // MediaStore.Files is reached by reflection and only above API 10, since it is
                    // absent on older platforms; at API 10 or below the same images URI is simply
                    // queried again.
                    Class<?> filesClz = Class.forName("android.provider.MediaStore$Files");
                    gestureUri = (Uri) filesClz.getDeclaredMethod("getContentUri", new Class[]{String.class}).invoke(filesClz, new Object[]{"external"});
                    // Marks the Files row as an image (media_type 1) before it is queried again.
                    MediaUtil.updateMediaType(ctx, gestureUri, id_of_media);
                }
                // The empty first cursor is closed before the variable is reassigned; otherwise it
                // would never be closed, because finally only sees the second cursor.
                cursor.close();
                cursor = MediaUtil.safeQuery(ctx, gestureUri, null, "_id=?", args, null);
            }
            if (cursor != null && cursor.getCount() > 0) {
                vector = new Vector<>();
                int cursor_id_index = cursor.getColumnIndex("_id");
                int cursor_path_index = cursor.getColumnIndex("_data");
                int cursor_date_modified_index = cursor.getColumnIndex("date_modified");
                int cursor_date_added_index = cursor.getColumnIndex("date_added");
                int cursor_bucket_id_index = cursor.getColumnIndex("bucket_id");
                while (cursor.moveToNext()) {
                    info = new ImageInfo();
                    info.setId(cursor.getLong(cursor_id_index));
                    info.setBucket_id(cursor.getString(cursor_bucket_id_index));
                    info.setPath(cursor.getString(cursor_path_index));
                    info.setDate_modified(getTimestamp(cursor, cursor_date_modified_index, cursor_date_added_index));
                    String thumb_path = BitmapDecoder.getThumbnailPath(info.getId());
                    if (thumb_path != null) {
                        info.setThumb_path(thumb_path);
                    } else {
                        vector.add(info);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("ImageDB", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Finding a thumbless image only logs and calls resetState; the returned info simply
            // has no thumb_path.
            if (vector != null && vector.size() > 0) {
                Logger.debug("ImageDB", "isifnothumbwillcreate getImageInfoByIDList NoThumbImageList.....");
                resetState();
            }
        }
        return info;
    }
}
