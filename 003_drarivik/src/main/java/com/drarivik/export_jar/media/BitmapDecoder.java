package com.drarivik.export_jar.media;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.export_jar.util2.CommonFun;
import com.drarivik.export_jar.util2.RecursiveFileObserver;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Images for the old protocol (port 20204), the plug-in's form of the in-app server's image
 * manager: answers image-list requests in batches of 20 (images without a thumbnail are queued to
 * ThumbnailWorker and sent once one is made), makes and stores thumbnails in the media store, and
 * reports images added to or deleted from the camera folder.
 */
public final class BitmapDecoder {
    static final String TAG = "ImgMgr";
    static Context appContext = null;
    static final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri thumbUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
    private static final String[] idDataProjection = {"_id", "_data"};
    /** The ids of images reported as added, "id:" each, kept in ExportPrefs "id". */
    static StringBuffer idBuffer = new StringBuffer();
    private final boolean[] busy = new boolean[11];
    private ThumbnailWorker thumbWorker = null;
    private RecursiveFileObserver fileWatcher = null;

    BitmapDecoder(byte unused) {
    }

    public static BitmapDecoder getInstance() {
        return InstanceHolder.instance;
    }

    /** Sets the context and starts watching the camera folder for new images. */
    public static void init(Context context) {
        appContext = context;
        BitmapDecoder decoder = getInstance();
        synchronized (decoder) {
            if (decoder.fileWatcher == null) {
                String dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
                decoder.fileWatcher = new RecursiveFileObserver(dcim, new FileEventListener(decoder, (byte) 0));
                decoder.fileWatcher.startWatching();
            }
        }
    }

    /**
     * Request 24578: {"process_id" 0..10, "bucket_id_list", "order_by" ("date" merges the
     * albums)}. False when the process id is out of range or already busy.
     */
    public boolean handleRequest(int func, JSONObject request) throws JSONException {
        int pid = request.getInt("process_id");
        if (pid < 0 || pid >= busy.length || busy[pid]) {
            return false;
        }
        busy[pid] = true;
        try {
            JSONArray buckets = request.getJSONArray("bucket_id_list");
            Vector<ImageInfo2> pending = new Vector<ImageInfo2>();
            if ("date".equals(request.getString("order_by"))) {
                String[] args = new String[buckets.length()];
                StringBuilder selection = new StringBuilder();
                for (int i = 0; i < args.length; i++) {
                    selection.append(i == 0 ? "" : " OR ").append("bucket_id=?");
                    args[i] = buckets.getString(i);
                }
                sendImageInfos(MediaUtil.safeQuery(appContext, contentUri, null, selection.toString(), args, "date_modified DESC"), func, pending);
            } else {
                for (int i = 0; i < buckets.length(); i++) {
                    sendImageInfos(MediaUtil.safeQuery(appContext, contentUri, null, "bucket_id=?",
                            new String[]{buckets.getString(i)}, "date_modified DESC"), func, pending);
                }
            }
            synchronized (this) {
                if (thumbWorker == null || !thumbWorker.isAlive()) {
                    thumbWorker = new ThumbnailWorker(this, (byte) 0);
                }
                for (int i = pending.size() - 1; i >= 0; i--) {
                    thumbWorker.enqueue(pending.get(i).imageId);
                }
                if (!pending.isEmpty() && thumbWorker.getState() == Thread.State.NEW) {
                    thumbWorker.start();
                }
            }
            return true;
        } finally {
            busy[pid] = false;
        }
    }

    /**
     * Sends the cursor's images with a thumbnail in batches of 20; the others go to pending. No
     * image at all is answered {}, as a lookup by id answers a miss.
     */
    private void sendImageInfos(Cursor cursor, int func, Vector<ImageInfo2> pending) throws JSONException {
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.getCount() == 0) {
                CommonFun.sendStringMessage(func, "{}");
            }
            JSONArray batch = new JSONArray();
            while (cursor.moveToNext()) {
                ImageInfo2 info = new ImageInfo2(this, cursor);
                if (info.thumbnailPath == null) {
                    pending.add(info);
                } else {
                    batch.put(info.toJson());
                }
                if (batch.length() >= 20) {
                    CommonFun.sendStringMessage(func, new JSONObject().put("image_info_list", batch).toString());
                    batch = new JSONArray();
                }
            }
            if (batch.length() > 0) {
                CommonFun.sendStringMessage(func, new JSONObject().put("image_info_list", batch).toString());
            }
        } finally {
            cursor.close();
        }
    }

    /** Null when the media store has no image of this id. */
    public ImageInfo2 getImageInfo(long id) {
        return query("_id=?", String.valueOf(id));
    }

    ImageInfo2 queryImageInfo(long id) {
        return getImageInfo(id);
    }

    private ImageInfo2 queryByPath(String path) {
        return path == null ? null : query("LOWER(_data)=?", path.toLowerCase());
    }

    private ImageInfo2 query(String selection, String arg) {
        Cursor cursor = MediaUtil.safeQuery(appContext, contentUri, null, selection, new String[]{arg}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? new ImageInfo2(this, cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** A file put on the phone: a known image with a thumbnail is sent at once, else it is scanned. */
    public void addFile(String path) {
        if (!new File(path).exists()) {
            return;
        }
        ImageInfo2 info = queryByPath(path);
        if (info != null && info.thumbnailPath != null) {
            sendImageInfo(24578, info);
        } else {
            onFileCreated(path);
        }
    }

    /** A file removed from the phone: its media row is dropped and the deletion reported (24579). */
    public void removeFile(String path) {
        if (new File(path).exists()) {
            return;
        }
        ImageInfo2 info = queryByPath(path);
        if (info == null) {
            return;
        }
        MediaUtil.deleteRow(appContext, contentUri, info.imageId);
        try {
            JSONObject item = new JSONObject().put("id", String.valueOf(info.imageId)).put("result", 0);
            JSONObject json = new JSONObject().put("delete_result_list", new JSONArray().put(item)).put("bucket_type", -1);
            CommonFun.sendStringMessage(24579, json.toString());
        } catch (JSONException e) {
            AppLog.Logger.debug(TAG, e.toString());
        }
    }

    /** Scans a new file into the media store; MediaChangeListener reports it (24580). */
    void onFileCreated(String path) {
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(path);
        new MediaFileScanner(appContext).startScan(paths, new MediaChangeListener(this));
    }

    void sendAddResults(int cmd, Vector ids, Vector statuses, ArrayList paths) {
        new Thread(new ImageResultSender(this, paths, ids, statuses, cmd)).start();
    }

    public static void sendImageInfo(int func, ImageInfo2 info) {
        try {
            CommonFun.sendStringMessage(func, new JSONObject().put("image_info_list", new JSONArray().put(info.toJson())).toString());
        } catch (JSONException e) {
            AppLog.Logger.debug(TAG, e.toString());
        }
    }

    /** The stored thumbnail's path, or null when there is none or its file is gone. */
    public static String getThumbnailPath(long imageId) {
        Cursor cursor = MediaUtil.safeQuery(appContext, thumbUri, idDataProjection, "image_id=? and kind=?",
                new String[]{String.valueOf(imageId), "1"}, null);
        if (cursor == null) {
            return null;
        }
        try {
            String path = cursor.moveToFirst() ? MediaUtil.getStringColumn(cursor, "_data") : null;
            return path != null && new File(path).exists() ? path : null;
        } finally {
            cursor.close();
        }
    }

    /** Makes and stores the image's thumbnail (longer side about 520). */
    public static void createThumbnail(ImageInfo2 info) {
        if (info == null || info.filePath == null || !new File(info.filePath).exists()) {
            return;
        }
        Bitmap bitmap = decodeSampled(info.filePath, 520);
        if (bitmap == null) {
            return;
        }
        createThumbnailBitmap(bitmap, info.imageId, bitmap.getHeight());
        bitmap.recycle();
    }

    /**
     * Decodes with the power-of-two sample size that brings the longer side near maxPixels (the
     * width for landscape, the height for portrait); null when the file is no image.
     */
    public static Bitmap decodeSampled(String path, int maxPixels) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (bounds.outWidth > maxPixels || bounds.outHeight > maxPixels) {
                int requestWidth = bounds.outWidth < bounds.outHeight
                        ? Math.max(1, (int) ((float) bounds.outWidth / bounds.outHeight * maxPixels)) : maxPixels;
                int ratio = bounds.outWidth / requestWidth;
                int sample = 1;
                while (sample < ratio) {
                    sample *= 2;
                }
                options.inSampleSize = sample;
            }
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Writes the bitmap as a JPEG into the image's thumbnail row (kind 1), inserting the row when
     * there is none; returns the bitmap, or null when the thumbnail cannot be written.
     */
    public static Bitmap createThumbnailBitmap(Bitmap bitmap, long imageId, int size) {
        ContentValues values = new ContentValues(4);
        values.put("kind", 1);
        values.put("image_id", imageId);
        values.put("height", bitmap.getHeight());
        values.put("width", bitmap.getWidth());
        Uri uri;
        synchronized (BitmapDecoder.class) {
            Cursor cursor = MediaUtil.safeQuery(appContext, thumbUri, idDataProjection, "image_id=? and kind=?",
                    new String[]{String.valueOf(imageId), "1"}, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    long id = MediaUtil.getLongColumn(cursor, "_id");
                    MediaUtil.updateRows(appContext, thumbUri, values, "_id=?", new String[]{String.valueOf(id)});
                    uri = ContentUris.withAppendedId(thumbUri, id);
                } else {
                    uri = appContext.getContentResolver().insert(thumbUri, values);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (uri == null) {
            return null;
        }
        try {
            OutputStream output = appContext.getContentResolver().openOutputStream(uri);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
            } finally {
                output.close();
            }
            return bitmap;
        } catch (Exception e) {
            AppLog.Logger.debug(TAG, e.toString());
            return null;
        }
    }
}
