/*
 * Keeps a remote client's view of the device's images in step with the MediaStore image and
 * thumbnail tables, and sends JSON messages through SocketUtils.sendString. init must run first.
 * It stores the Context in a static field, builds the singleton and starts a RecursiveFileObserver
 * on the DCIM directory with a NewFileListener bound to that instance. Client queries go through
 * queryImageInfos, which streams image metadata in batches and hands images that lack a thumbnail
 * to a ThumbnailWorker. Thumbnails are produced by decodeSampledBitmap and storeThumbnail. Add and
 * delete results go out under fixed request IDs.
 */
package com.drarivik.ShouJiKongService.server.v2.stub.image;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.drarivik.ShouJiKongService.core.media.MediaScanner2;
import com.drarivik.ShouJiKongService.core.media.MediaUtil;
import com.drarivik.ShouJiKongService.core.media.RecursiveFileObserver;
import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.common.utils.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton whose static lookups all use the Context stored by init, so every query method
 * requires init to have run.
 */
public class ImageManager2 {
    static String TAG = "ImgMgr";
    private RecursiveFileObserver fileWatcher = null;
    private ThumbnailWorker thumbWorker = new ThumbnailWorker(this);
    static final Uri imageContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * Set by init and read by every MediaStore query and content-resolver call here; null until
     * then.
     */
    static Context context = null;
    /**
     * Resolved by the first constructor call and kept for the whole process because it is static.
     */
    private static String dcimPath = null;
    public static StringBuffer sharedBuffer = new StringBuffer();
    public static final String[] imageColumns = {"_id", "_data", "bucket_id", "datetaken", "date_added"};
    private static final Uri thumbnailContentUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
    private static final String[] idDataProjection = {"_id", "_data"};
    private static final String[] bucketProjection = {"count(*) as count ", "bucket_id", "bucket_display_name", "_data"};
    public static ArrayList<ImageInfo2> pendingImages = new ArrayList<>();
    /**
     * Expands to "_id=?" and is bound with an id string in findImageById.
     */
    private static final String idSelection = String.format("%s=?", new Object[]{"_id"});
    /**
     * Compares the lowercased stored path with an argument the caller also lowercases, so path
     * matching ignores case.
     */
    private static final String dataSelection = String.format("LOWER(%s)=?", new Object[]{"_data"});
    public static ImageManager2 instance = null;
    private final String pathKey = "file_path";
    private final String idKey = "file_id";
    private static final String[] cameraDirs = {"/mnt/sdcard/camera"};
    /**
     * One busy flag per process_id accepted by queryImageInfos, so valid ids run from 0 to 10.
     * Each check or change of a flag synchronizes on the array itself.
     */
    private static boolean[] processingFlags = new boolean[11];

    /**
     * Clears all busy flags, resolves the DCIM root if it is not yet known, and starts watching
     * it.
     */
    private ImageManager2() {
        for (int i = 0; i < processingFlags.length; i++) {
            processingFlags[i] = false;
        }
        if (dcimPath == null) {
            // From API level 8 the public-directory call is used; older releases fall back to the
            // external storage root plus "/DCIM".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
            } else {
                dcimPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM";
            }
        }
        String watchDir = dcimPath;
        this.fileWatcher = new RecursiveFileObserver(watchDir, new NewFileListener(this));
        this.fileWatcher.startWatching();
    }

    /**
     * Throws RuntimeException rather than returning null when init has not run.
     */
    public static ImageManager2 getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new RuntimeException("Not initialized");
    }

    /**
     * Must be called before getInstance or any static query. Each call replaces both the stored
     * Context and the singleton.
     */
    public static void init(Context ctx) {
        context = ctx;
        instance = new ImageManager2();
        ImageInfo2 info = instance.findImageById(0);
        if (info != null) {
            decodeBitmapFile(info.filePath);
        }
    }

    /**
     * Returns false without doing any work when process_id is outside 0..10 or a request with that
     * id is already running. Otherwise it streams all matching images under requestID and returns
     * true. A missing key or a wrong type throws JSONException, and the finally block still clears
     * the flag.
     */
    public final boolean queryImageInfos(int requestID, JSONObject obj) throws JSONException {
        int pid = obj.getInt("process_id");
        if (pid < 0 || pid >= processingFlags.length) {
            return false;
        }
        // The check and the set happen under one lock, so two requests with the same process_id
        // cannot both pass.
        synchronized (processingFlags) {
            if (processingFlags[pid]) {
                return false;
            }
            processingFlags[pid] = true;
        }
        try {
            JSONArray bucketIds = obj.getJSONArray("bucket_id_list");
            Logger.info("ProtocolImageInfos", "jsonBucketIDs:" + bucketIds.toString());
            Vector<ImageInfo2> pendingInfos = new Vector<>();
            String order = obj.getString("order_by");
            if (obj.has("is_low_priority")) {
                Logger.info("ProtocolImageInfos", "is_low_priority");
                if (obj.getBoolean("is_low_priority")) {
                    // Lowers the calling thread to priority 3, below Thread.NORM_PRIORITY of 5.
                    Thread.currentThread().setPriority(3);
                }
            }
            // "date" runs one OR-joined query over all buckets, so buckets are interleaved, newest
            // first. Any other value queries the buckets one by one, each newest first, in list
            // order.
            if (order.equals("date")) {
                Logger.info("ProtocolImageInfos", "sOrderBy date!");
                Cursor cursor = queryBucketImages(SocketUtils.toStringList(bucketIds), "date_modified DESC");
                if (cursor != null) {
                    sendImageInfos(cursor, requestID, pendingInfos);
                }
            } else {
                Logger.info("ProtocolImageInfos", "sOrderBy bucket!");
                for (int i = 0; i < bucketIds.length(); i++) {
                    Cursor bucketCursor = MediaUtil.query2(context, imageContentUri, null, "bucket_id=?", new String[]{bucketIds.getString(i)}, "date_modified DESC");
                    if (bucketCursor != null) {
                        sendImageInfos(bucketCursor, requestID, pendingInfos);
                    }
                }
            }
            // Images whose row had no thumbnail were held back from the JSON batches and are
            // queued for generation instead.
            if (pendingInfos.size() > 0) {
                enqueueThumbnails(pendingInfos);
            }
            return true;
        } finally {
            synchronized (processingFlags) {
                processingFlags[pid] = false;
            }
        }
    }

    /**
     * Any exception is swallowed and the result is null, which is also what comes back when
     * BitmapFactory cannot decode the file.
     */
    private static Bitmap decodeBitmapFile(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Finds the kind 1 thumbnail row for imageID and returns its _data path only when that file
     * exists. It returns null when there is no row, no path or no file. On an exception it returns
     * whatever path had been read, skipping the existence check.
     */
    public static String getThumbnailPath(long imageID) {
        Cursor cursor = null;
        String result = null;
        try {
            String[] arr = {String.valueOf(imageID), String.valueOf(1)};
            cursor = MediaUtil.query2(context, thumbnailContentUri, idDataProjection, "image_id=? and kind=?", arr, null);
            if (cursor != null) {
                result = cursor.moveToFirst() ? MediaUtil.getStringColumn(cursor, "_data") : null;
            }
            if (result == null) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            } else if (new File(result).exists()) {
                if (cursor != null) {
                    cursor.close();
                }
                return result;
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return result;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Wraps the first row with this _id in an ImageInfo2, or returns null when the query yields
     * nothing. The cursor is closed on every path.
     */
    public final ImageInfo2 findImageById(long id) {
        Cursor cursor = MediaUtil.query2(context, imageContentUri, null, idSelection, new String[]{id + ""}, null);
        if (cursor != null) {
            if (cursor == null || cursor.getCount() != 0) {
                ImageInfo2 image = cursor.moveToFirst() ? new ImageInfo2(this, cursor) : null;
                cursor.close();
                return image;
            }
            cursor.close();
        }
        return null;
    }

    /**
     * A null path gives null. The path is lowercased to match dataSelection, so "/DCIM/A.JPG" and
     * "/dcim/a.jpg" find the same row.
     */
    private ImageInfo2 findImageByPath(String path) {
        if (path != null) {
            String imagePath = path.toLowerCase();
            Cursor cursor = MediaUtil.query2(context, imageContentUri, null, dataSelection, new String[]{imagePath}, null);
            if (cursor != null) {
                if (cursor == null || cursor.getCount() != 0) {
                    ImageInfo2 image = cursor.moveToFirst() ? new ImageInfo2(this, cursor) : null;
                    cursor.close();
                    return image;
                }
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Paths that no longer exist are only logged. A file unknown to MediaStore, or known but
     * without a thumbnail, goes to MediaScanner2 with a ThumbnailBatchListener. Only a fully
     * indexed image is reported at once, under request 24578.
     */
    public final void onImageFileAdded(String path) {
        if (new File(path).exists()) {
            ImageInfo2 info = findImageByPath(path);
            if (info == null || info.thumbnailPath == null) {
                ArrayList<String> paths = new ArrayList<>();
                paths.add(path);
                new MediaScanner2(context).scanFiles(paths, new ThumbnailBatchListener(this));
                return;
            }
            Logger.debug("ThumbnailFactoryrun", "OnImageFileAdded _SendSingleImageInfo:" + info.id);
            sendSingleImageInfo(24578, info);
        } else {
            Logger.error(TAG, "OnImageFileAdded:file path is no exists");
        }
    }

    /**
     * Acts only when the file is really gone and MediaStore still has a row for it. The row is
     * removed, and the client gets a one-entry delete_result_list with result 0 and bucket_type -1
     * under request 24579.
     */
    public final void onImageFileDeleted(String path) {
        if (!new File(path).exists()) {
            ImageInfo2 info = findImageByPath(path);
            if (info != null) {
                MediaUtil.deleteMedia(context, imageContentUri, info.id);
                long id = info.id;
                JSONObject obj = new JSONObject();
                JSONArray array = new JSONArray();
                JSONObject objItem = new JSONObject();
                try {
                    objItem.put("id", "" + id);
                    objItem.put("result", 0);
                    array.put(objItem);
                    obj.put("delete_result_list", array);
                    obj.put("bucket_type", -1);
                } catch (JSONException e) {
                }
                SocketUtils.sendString(24579, obj.toString());
            }
        }
    }

    /**
     * Synchronized so concurrent queries share one worker. A Java Thread that has finished cannot
     * be started again, so a dead or missing worker is replaced before queuing.
     */
    private synchronized void enqueueThumbnails(Vector<ImageInfo2> images) {
        if (this.thumbWorker == null || !this.thumbWorker.isAlive()) {
            this.thumbWorker = new ThumbnailWorker(this);
        }
        // Walks the vector backwards, so the last collected id is enqueued first.
        for (int i = images.size() - 1; i >= 0; i--) {
            this.thumbWorker.enqueue(images.get(i).id);
        }
        this.thumbWorker.start3();
    }

    /**
     * Polls MediaStore ten times at 100 ms intervals, about one second, and reports the image as
     * added once a thumbnail appears. If none appears but the row exists with a positive id, the
     * thumbnail is generated here and checked again. Returns false when the row is missing or no
     * thumbnail can be confirmed.
     */
    final boolean retryCreateThumbnail(String filePath) {
        Logger.error("", "Start retry get thumb, file=" + filePath);
        int retry = 10;
        while (retry > 0) {
            // An interrupt is only logged, so an interrupted thread still makes all ten attempts.
            retry--;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Logger.debug(TAG, e.toString());
            }
            ImageInfo2 image = findImageByPath(filePath);
            if (image != null && image.thumbnailPath != null) {
                sendAddImageRequest(image.id, image.filePath);
                return true;
            }
        }
        ImageInfo2 image2 = findImageByPath(filePath);
        if (image2 == null || image2.id <= 0) {
            return false;
        }
        createThumbnail(image2);
        ImageInfo2 image3 = findImageByPath(filePath);
        if (image3 == null || image3.thumbnailPath == null) {
            return false;
        }
        sendAddImageRequest(image3.id, image3.filePath);
        return true;
    }

    /**
     * Builds one placeholder per id, joined with OR. For ["7", "9"] the selection is "bucket_id=?
     * OR bucket_id=?" with args {"7", "9"}.
     */
    private static Cursor queryBucketImages(ArrayList<String> list, String order) {
        String[] arr = new String[list.size()];
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (int i = 0; i < list.size(); i++) {
            if (!first) {
                sb.append(" OR ");
            }
            sb.append("bucket_id").append("=?");
            arr[i] = list.get(i);
            first = false;
        }
        return MediaUtil.query2(context, imageContentUri, null, sb.toString(), arr, order);
    }

    /**
     * Returns quietly for a file that is gone, decodes a copy with decodeSampledBitmap using a
     * bound of 520 and stores it as the image's thumbnail. Decode, store and ordinary exceptions
     * are logged rather than thrown.
     */
    public static void createThumbnail(ImageInfo2 info) {
        Logger.error(TAG, "_CreateThumbnail:Create thumbnail id=" + info.id);
        if (info == null) {
            return;
        }
        if (!new File(info.filePath).exists()) {
            Logger.error(TAG, "_CreateThumbnail:Create thumbnail file no in " + info.filePath);
            return;
        }
        try {
            Bitmap thumb = decodeSampledBitmap(info.filePath, 520);
            if (thumb == null) {
                Logger.infoFormat(TAG, "Decode bitmap failed path=%s", info.filePath);
                return;
            }
            Bitmap stored = storeThumbnail(thumb, info.id, thumb.getHeight());
            thumb.recycle();
            if (stored == null) {
                Logger.infoFormat(TAG, "stroe bitmap failed path=%s", info.filePath);
            } else {
                stored.recycle();
            }
        } catch (Exception ex) {
            Logger.debug(TAG, ex.toString());
            Logger.infoFormat(TAG, "_CreateThumbnail:Create thumbnail failed id=%d, path=%s\uff0c %s", Long.valueOf(info.id), info.filePath, ex.toString());
        }
    }

    /**
     * Reads only the image bounds first, then decodes with a power-of-two inSampleSize when either
     * side exceeds maxPixels; images within the bound decode at full size. Returns null for an
     * unreadable header, on OutOfMemoryError or on any other exception.
     */
    public static Bitmap decodeSampledBitmap(String filePath, int maxPixels) {
        Bitmap result = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            Thread.sleep(10);
            int rawWidth = options.outWidth;
            int rawHeight = options.outHeight;
            // BitmapFactory reports -1 for both sizes when the header cannot be decoded.
            if (rawWidth == -1 || rawHeight == -1) {
                return null;
            }
            BitmapFactory.Options newOptions = new BitmapFactory.Options();
            if (rawWidth > maxPixels || rawHeight > maxPixels) {
                // The target width after scaling the longer side to maxPixels. A landscape image
                // keeps maxPixels, while a portrait 3000x4000 image with 520 gets 3000/4000*520 =
                // 390.
                int requestWidth = maxPixels;
                if (rawWidth < rawHeight) {
                    requestWidth = (int) ((rawWidth * 1.0f) / rawHeight * maxPixels);
                }
                // The ratio is truncated: 4000/520 = 7 and 3000/390 = 7. If requestWidth truncates
                // to 0, this division throws and the catch returns null. A 1000x400 image gives a
                // ratio of 1, so it is decoded at full size.
                int bitmapWidth = rawWidth / requestWidth;
                // Smallest power of two not below the width ratio
                int sampleSize = 1;
                // For a ratio of 7 the loop goes 1, 2, 4, 8, so a 4000-pixel width decodes at 500.
                while (sampleSize < bitmapWidth) {
                    sampleSize *= 2;
                }
                newOptions.inSampleSize = sampleSize;
            }
            result = BitmapFactory.decodeFile(filePath, newOptions);
            Thread.sleep(10);
            return result;
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e2) {
            Logger.debug(TAG, e2.toString());
            return null;
        }
    }

    /**
     * Writes bm as JPEG at quality 85 into the kind 1 thumbnail entry for origId, updating that
     * row's size columns or inserting a new row. Once a stream is open it returns bm itself, not
     * recycled, even if compressing or closing fails. It returns null only when no output stream
     * can be opened.
     */
    public static final Bitmap storeThumbnail(Bitmap bm, long origId, int width) {
        Cursor cursor = null;
        try {
            if (bm.getWidth() > width) {
                bm.getHeight();
            }
            Uri uri = null;
            OutputStream output = null;
            try {
                ContentValues values = new ContentValues(4);
                // kind 1 plus image_id is the key used both by the lookup below and by
                // getThumbnailPath.
                values.put("kind", 1);
                values.put("image_id", Long.valueOf(origId));
                values.put("height", Integer.valueOf(bm.getHeight()));
                values.put("width", Integer.valueOf(bm.getWidth()));
                String[] arr = {origId + "", "1"};
                // The lookup and the insert-or-update choice are serialized across threads on the class lock.
                synchronized (ImageManager2.class) {
                    cursor = MediaUtil.query2(context, thumbnailContentUri, idDataProjection, "image_id=? and kind=?", arr, null);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                    // With no existing row, insert and use the returned URI; otherwise update that
                    // row and address it by its _id.
                    if (cursor == null || !cursor.moveToFirst()) {
                        uri = context.getContentResolver().insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);
                    } else {
                        long id = MediaUtil.getLongColumn(cursor, "_id");
                        MediaUtil.update2(context, thumbnailContentUri, values, "_id=?", new String[]{id + ""});
                        uri = ContentUris.withAppendedId(thumbnailContentUri, id);
                    }
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e2) {
                }
                // Set to null after closing so the later cleanup paths do not close it again.
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
                output = context.getContentResolver().openOutputStream(uri);
            } catch (FileNotFoundException ex) {
                // The thumbnail directory may be missing; create it and try once more
                String mediaDataPath = MediaUtil.queryDataPath(context, uri);
                if (mediaDataPath == null) {
                    Logger.error(TAG, "Create thumb path not found " + uri);
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e5) {
                        }
                    }
                    return null;
                }
                // Keeps the path up to and including ".thumbnails" (11 characters), so
                // "/sdcard/DCIM/.thumbnails/12.jpg" becomes "/sdcard/DCIM/.thumbnails", then
                // creates that directory chain.
                new File(mediaDataPath.substring(0, mediaDataPath.lastIndexOf(".thumbnails") + 11)).mkdirs();
                try {
                    // Only one retry is made; a second FileNotFoundException returns null.
                    output = context.getContentResolver().openOutputStream(uri);
                } catch (FileNotFoundException ex2) {
                    Logger.error(TAG, "_StoreThumbnail:" + ex.toString());
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e8) {
                        }
                    }
                    return null;
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e9) {
                }
            }
            try {
                // Compression and close errors are ignored, and the method still returns bm.
                if (bm != null && output != null) {
                    bm.compress(Bitmap.CompressFormat.JPEG, 85, output);
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e3) {
            } catch (Exception e4) {
            }
            return bm;
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e10) {
                }
            }
            throw th;
        }
    }

    /**
     * Wraps one image's JSON in a one-element image_info_list and sends it under requestID. A
     * JSONException only leaves the key out of the message.
     */
    public static void sendSingleImageInfo(int requestID, ImageInfo2 info) {
        JSONObject obj = new JSONObject();
        JSONArray array = new JSONArray();
        array.put(info.toJson());
        try {
            obj.put("image_info_list", array);
            Logger.debug("ThumbnailFactoryrun", "_SendSingleImageInfo:" + obj.toString());
        } catch (JSONException e) {
        }
        SocketUtils.sendString(requestID, obj.toString());
    }

    /**
     * Consumes and closes the cursor. Rows with a thumbnail become JSON entries sent in batches;
     * rows without one are appended to pendingInfos and are not sent here. A JSONException
     * propagates after the finally block closes the cursor.
     */
    private void sendImageInfos(Cursor cursor, int requestID, Vector<ImageInfo2> pendingInfos) throws JSONException {
        try {
            cursor.moveToFirst();
            JSONArray array = null;
            long start = 0;
            while (!cursor.isAfterLast()) {
                ImageInfo2 info = new ImageInfo2(this, cursor);
                // A batch starts at the first row after each flush, whether or not that row is
                // sent. This is why the flush test also requires a non-empty array.
                if (array == null) {
                    array = new JSONArray();
                    start = SystemClock.currentThreadTimeMillis();
                }
                if (info.thumbnailPath == null) {
                    pendingInfos.add(info);
                } else {
                    array.put(info.toJson());
                }
                cursor.moveToNext();
                // currentThreadTimeMillis counts this thread's CPU time, not wall-clock time, so
                // time spent blocked does not count toward the 200 ms limit.
                long end = SystemClock.currentThreadTimeMillis();
                // Flush a batch every 20 entries or after 200 ms
                if (array.length() >= 20 || (end - start > 200 && array.length() > 0)) {
                    JSONObject obj = new JSONObject();
                    obj.put("image_info_list", array);
                    SocketUtils.sendString(requestID, obj.toString());
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                    }
                    array = null;
                }
            }
            cursor.close();
            // Sends the final partial batch. For example, 45 thumbnailed rows go out as 20, 20 and
            // 5 when the time limit never triggers.
            if (array != null && array.length() > 0) {
                JSONObject obj2 = new JSONObject();
                obj2.put("image_info_list", array);
                SocketUtils.sendString(requestID, obj2.toString());
                Logger.debugFormat("ProtocolImageInfos", "_SendNormalImageInfos: [%s]", obj2.toString());
            }
        } catch (JSONException ex) {
            throw ex;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Reports one image as successfully added, with result 0, under request 24580 through the
     * asynchronous path.
     */
    private void sendAddImageRequest(long imageId, String imagePath) {
        Vector<Long> ids = new Vector<>();
        Vector<Integer> results = new Vector<>();
        ArrayList<String> paths = new ArrayList<>();
        ids.add(Long.valueOf(imageId));
        results.add(0);
        paths.add(imagePath);
        sendAddImageResultAsync(24580, ids, results, paths);
    }

    /**
     * Runs on a new thread and returns at once. ids, results and paths are read by the same index
     * and must each hold at least paths.size() entries. Missing thumbnails are generated one by
     * one before the single result_list message goes out, so the reply waits on all of them. A
     * JSONException stops the loop, and nothing is sent.
     */
    final void sendAddImageResultAsync(final int requestID, final Vector<Long> ids, final Vector<Integer> results, final ArrayList<String> paths) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                JSONArray resultArray = new JSONArray();
                int i = 0;
                try {
                    for (; i < paths.size(); i++) {
                        long id = ids.get(i).longValue();
                        int res = results.get(i).intValue();
                        String path = paths.get(i);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("path", path);
                        jsonObject.put("result", res);
                        // The id is sent as a string.
                        jsonObject.put("id", id + "");
                        resultArray.put(jsonObject);
                        ImageInfo2 image = ImageManager2.this.findImageById(id);
                        if (image != null && image.thumbnailPath == null) {
                            Logger.error(ImageManager2.TAG, "_SendAddImageResult: start create Thumbnail!");
                            ImageManager2.createThumbnail(image);
                            Logger.error(ImageManager2.TAG, "_SendAddImageResult: end create Thumbnail!");
                        }
                    }
                    JSONObject obj = new JSONObject();
                    obj.put("result_list", resultArray);
                    Logger.info("time", "Send addImageresult:" + obj.toString());
                    SocketUtils.sendString(requestID, obj.toString());
                } catch (JSONException e) {
                    Logger.debug(ImageManager2.TAG, e.toString());
                }
            }
        }).start();
    }
}
