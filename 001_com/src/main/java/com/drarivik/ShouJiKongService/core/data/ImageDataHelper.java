/*
 * Serves image requests from a connected client. process dispatches on the request id to handlers
 * that query ImageDB, turn the rows into JSON, and either return the result or push it out through
 * SocketUtils, sometimes batch by batch with an empty end marker. Deletion, rescans and
 * recycle-bin actions are handed to MediaDeleter, MediaScanner and RecycleBinManager. Two pieces
 * of instance state carry across calls: the context stored by execute, which addImages and
 * setWallpaper read instead of their parameter, and bucketType, which a delete request sets and
 * onResult later echoes. Request 11 writes the sync bookkeeping in PhotoPreferences and
 * ExportImagePreferences, and the increase-image builders read it.
 */
package com.drarivik.ShouJiKongService.core.data;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.WindowManager;

import com.drarivik.ShouJiKongService.core.RequestTask;
import com.drarivik.ShouJiKongService.core.ResponseListener;
import com.drarivik.ShouJiKongService.core.bean.BaseQueue;
import com.drarivik.ShouJiKongService.core.bean.BucketInfo;
import com.drarivik.ShouJiKongService.core.bean.ImageInfo;
import com.drarivik.ShouJiKongService.core.media.DeleteCallback;
import com.drarivik.ShouJiKongService.core.media.MediaDeleter;
import com.drarivik.ShouJiKongService.core.media.MediaScanner;
import com.drarivik.ShouJiKongService.core.media.MediaScannerType;
import com.drarivik.ShouJiKongService.core.media.MediaUtil;
import com.drarivik.ShouJiKongService.core.media.RecycleBinManager;
import com.drarivik.ShouJiKongService.prefs.ExportImagePreferences;
import com.drarivik.ShouJiKongService.prefs.PhotoPreferences;
import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.ShouJiKongService.server.v2.stub.image.ImageManager2;
import com.drarivik.common.utils.log.Logger;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the request task the server runs and as the deletion callback it registers with
 * MediaDeleter, so one instance starts a delete and also reports its outcome.
 */
public final class ImageDataHelper extends RequestTask implements DeleteCallback {

    public static volatile boolean enabled = true;
    /**
     * Set only by execute. addImages and setWallpaper read this field rather than the context
     * argument of process, so process must not run on an instance whose execute has not been
     * called.
     */
    private Context context = null;
    /**
     * Holds bucket_type from the most recent delete request, or -1 if none has arrived. onResult
     * copies it into the deletion reply, which is built later when MediaDeleter calls back.
     */
    private int     bucketType = -1;
    private final int pageLimit = 100;

    @Override
    public final void execute(Context context, ResponseListener notify,
            Object param, Socket socket, int actionCode, int requesType) {
        // The field is assigned before the base class takes over, so it is already set when any
        // handler on this instance reads it.
        this.context = context;
        super.execute(context, notify, param, socket, actionCode,
                requesType);
    }

    @Override
    public final Object process(Object param, Context context) {
        // Request ids 2, 3, 4 and 6 return their handler's result directly. Every other id,
        // including unknown ones, runs its side effect and then returns whatever the base class
        // process gives back.
        switch (getRequestId()) {
            case 0:
                deleteImages((JSONObject) param, context);
                break;

            case 1:
                addImages((JSONObject) param);
                break;
            case 2:
                // The getInstance result is not used; loadAlbumList is called statically on
                // ImageDB.
                ImageDB.getInstance();
                final ArrayList<BucketInfo> list = ImageDB.loadAlbumList(context);                
                return buildAlbumListJson(list);
            case 3:
                return getImageListFromAlbum((JSONObject) param, context);
            case 4:
                return getImageInfoById((JSONObject) param, context);
            case 5:
                setWallpaper((JSONObject) param, context);
                break;
            case 6:
                return getImageListByBucket((JSONObject) param, context);
            case 7:
                RecycleBinManager.getInstance().recoverAllFiles(context);
                break;
            case 8:
                RecycleBinManager.getInstance().recoverLastDeleted(context);
                break;
            case 9:
                RecycleBinManager.getInstance().clearRecycleBin();
                break;
            case 10:
                sendIncreaseImage(context);
                break;
            case 11:
                long currentime = System.currentTimeMillis();
                long lasttime = PhotoPreferences.getLong(PhotoPreferences.updateTimeKey);
                // The stored sync time only moves forward. If the clock now reads earlier than the
                // saved value, neither the time nor the exported-id list is touched. A stored 0,
                // meaning never synced, is replaced by any positive current time.
                if (currentime > lasttime) {
                    Logger.debug("ImageDBManager", "ProtocolChangeExportTime lasttime is :" + Logger.formatTime(lasttime));
                    PhotoPreferences.putLong2(PhotoPreferences.updateTimeKey,
                            currentime);
                    ExportImagePreferences.putString2(
                            ExportImagePreferences.idKey, "");// 每次更新同步时间完以后，
                                                              // 数据都要覆盖掉。
                }
                break;
            default:
                break;
        }
        return super.process(param, context);
    }
    
    /**
     * Sends the DCIM images that changed since the last sync and are not yet in the exported-id
     * list, under this task's action code. It runs the same filter as buildIncreaseImageJson, but
     * reads the counter from isFirstKey rather than recordTimesKey and sends the result instead of
     * returning it. Any failure, including JSON errors, is only logged, and the client then gets
     * no reply.
     */
    private void sendIncreaseImage(final Context context){
        try {
            JSONObject jsonResult = null;
            long lasttime = PhotoPreferences.getLong(
                    PhotoPreferences.updateTimeKey);
            int record_times = PhotoPreferences.getInt(
                    PhotoPreferences.isFirstKey);
            String path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).getPath();
            Logger.debug("ImageDBManager",
                    "getIncreaseImage lasttime:" + lasttime + " record_times:"
                            + record_times);

            // 取得已同步过的数据
            String idsStr = ExportImagePreferences.getString(
                    ExportImagePreferences.idKey, "");
            // With no recorded sync time (0) or a counter of exactly 1, the reply is an empty
            // increase_image_list and the image table is not queried.
            if (lasttime == 0 || record_times == 1) {
                jsonResult = new JSONObject();
                jsonResult.put("increase_image_list", new JSONArray());
            } else {
                jsonResult = new JSONObject();
                    Logger.info("getIncreaseImage",
                            "getIncreaseImage getImageInfoByIDList!");
                    ArrayList<ImageInfo> imageList = ImageDB.getInstance().loadImages(null, null, false, context);
                    ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();


                    if (imageList != null && imageList.size() > 0) {
                        JSONObject json = null;

                        ArrayList<JSONObject> jsonlist = new ArrayList<JSONObject>();
                        for (ImageInfo info : imageList) {
                            long imageId = info.getId();
                            long date = info.getDate_modified();

                            // 判断当前图片是否已经同步过
                            if (!containsId(idsStr, imageId)) {
                                // date_modified is in seconds while the stored time is in
                                // milliseconds, hence the division. With a stored 5,000,500 ms the
                                // cut-off is 5000 s: an image modified at 5001 s is listed, and
                                // one at exactly 5000 s is not.
                                if (date > lasttime / 1000) {
                                    // This is a plain substring test, so any path that contains
                                    // the DCIM directory text passes, not only paths that start
                                    // with it.
                                    if (info.getPath().contains(path)) {
                                        json = new JSONObject();
                                        json.put("file_path", info.getPath());
                                        json.put("file_id", String.valueOf(imageId));
                                        jsonlist.add(json);
                                    }
                                }
                            }
                        }
                        JSONArray jsonarr = new JSONArray();
                        for (JSONObject object : jsonlist) {
                            if (object != null) {
                                jsonarr.put(object);
                            }
                        }
                        jsonResult.put("increase_image_list", jsonarr);
                    } else {
                        jsonResult.put("increase_image_list",
                                new JSONArray());
                    }
            }
            Logger.debug("getIncreaseImage",
                    "getIncreaseImage jsonResult.toString():" + jsonResult.toString());
            SocketUtils.sendString(getActionCode(),
                    jsonResult.toString());
        } catch (Exception ex) {
            Logger.debug("ImageDBManager", ex.toString());
        }
    }
    
    /**
     * Builds the same increase_image_list object as sendIncreaseImage and returns it instead of
     * sending it. Here the counter comes from recordTimesKey. JSON errors and any exception from
     * the image query propagate to the caller rather than being logged.
     */
    public static JSONObject buildIncreaseImageJson(
            final Context context) throws JSONException {
        JSONObject jsonResult = null;
        long lasttime = PhotoPreferences.getLong(
                PhotoPreferences.updateTimeKey);
        int record_times = PhotoPreferences.getInt(
                PhotoPreferences.recordTimesKey);
        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getPath();
        Logger.debug("ImageDBManager",
                "getIncreaseImage lasttime:" + lasttime + " record_times:"
                        + record_times);
        // 取得已同步过的数据
        String idsStr = ExportImagePreferences.getString(
                ExportImagePreferences.idKey, "");
        // Same early exit as the sending variant: never synced, or a counter of 1, yields an empty
        // list.
        if (lasttime == 0 || record_times == 1) {
            jsonResult = new JSONObject();
            jsonResult.put("increase_image_list", new JSONArray());
        } else {
            jsonResult = new JSONObject();
                Logger.info("getIncreaseImage",
                        "getIncreaseImage getImageInfoByIDList!");
                ArrayList<ImageInfo> imageList = ImageDB.getInstance().loadImages(null, null, false, context);
                ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();


                if (imageList != null && imageList.size() > 0) {
                    JSONObject json = null;

                    ArrayList<JSONObject> jsonlist = new ArrayList<JSONObject>();
                    for (ImageInfo info : imageList) {
                        long imageId = info.getId();
                        long date = info.getDate_modified();

                        // 判断当前图片是否已经同步过
                        if (!containsId(idsStr, imageId)) {
                            // Seconds are compared against milliseconds divided by 1000, as in
                            // sendIncreaseImage.
                            if (date > lasttime / 1000) {
                                if (info.getPath().contains(path)) {
                                    json = new JSONObject();
                                    json.put("file_path", info.getPath());
                                    json.put("file_id", String.valueOf(imageId));
                                    jsonlist.add(json);
                                }
                            }
                        }
                    }
                    JSONArray jsonarr = new JSONArray();
                    for (JSONObject object : jsonlist) {
                        if (object != null) {
                            jsonarr.put(object);
                        }
                    }
                    jsonResult.put("increase_image_list", jsonarr);
                } else {
                    jsonResult.put("increase_image_list",
                            new JSONArray());
                }
        }
        Logger.debug("getIncreaseImage",
                "getIncreaseImage jsonResult.toString():" + jsonResult.toString());
        return jsonResult;
    }

    /**
     * Expects image_id_list as an array of objects with an id field, plus a bucket_type integer. A
     * null param, a missing key or a query that finds nothing ends the request with no reply from
     * here; the reply for a started deletion comes later through onResult.
     */
    private void deleteImages(JSONObject param, final Context context) {
        if (param != null) {
            try {
                final JSONArray jsonImageIDs = param.getJSONArray("image_id_list");

                // Stored on the instance because onResult, not this method, builds the reply that
                // must carry it.
                bucketType = param.getInt("bucket_type");
                Logger.info("ImageDBManager",
                        "pcdelImage delimageInfoList jsonImageIDs "
                                + jsonImageIDs);
                final ArrayList<BaseQueue> delimageInfoList = queryImagesByIds(jsonImageIDs, context);
                if (delimageInfoList == null 
                    || delimageInfoList != null && delimageInfoList.size() == 0) {
                    return;
                }
                
                Logger.info("ImageDBManager",
                        "pcdelImage delimageInfoList result! delimageInfoList size:"
                                + delimageInfoList.size());
                // The callback is registered before deletion starts so that onResult on this
                // instance receives the outcome.
                MediaDeleter.getInstance().setCallback(this);
                MediaDeleter.getInstance().startDelete(delimageInfoList, context);
                
                // 将删除的文件转到回收站
                long deleteTime = System.currentTimeMillis();
                final
                ArrayList<String> paths = new ArrayList<String>();
                // Each item is cast to ImageInfo. Any other element type throws and lands in the
                // catch below, after deletion has already been started.
                for (int i = 0; i < delimageInfoList.size(); i++) {
                    final ImageInfo info = (ImageInfo) delimageInfoList.get(i);
                    final String path = info.getPath();
                    if (info != null) {
                        RecycleBinManager.getInstance().prepareMove(path, paths);
                    }
                }
                // All paths of one request are filed under a single entry, keyed by the time in
                // milliseconds taken just after deletion was started.
                RecycleBinManager.getInstance().deletedFilesMap.put(deleteTime, paths);
            } catch (Exception ex) {
                Logger.debug("ImageDBManager", ex.toString());
            }
        }
    }

    /**
     * Takes image_path_list, rewrites each path to the /mnt/sdcard form where needed, and hands
     * the whole list to one MediaScanner run of type ADDIMAGE. It uses the context field, so
     * execute must have run first. Errors are logged and nothing is sent back from here.
     */
    private void addImages(JSONObject param) {

        Logger.info("ImageDBManager", "pc add image!");
        if (param != null) {
            try {
                JSONArray pathArray = param.getJSONArray("image_path_list");
                if (pathArray != null) {
                    final ArrayList<String> paths = new ArrayList<String>();
                    for (int i = 0; i < pathArray.length(); i++) {
                        String path = pathArray.getString(i);
                        if (path != null) {
                            // The prefix is 16 characters long, so substring(16) keeps the rest:
                            // /storage/sdcard0/DCIM/a.jpg becomes /mnt/sdcard/DCIM/a.jpg. The
                            // check is a bare prefix match, so /storage/sdcard01/x becomes
                            // /mnt/sdcard1/x.
                            if (path.startsWith("/storage/sdcard0")) {
                                path = "/mnt/sdcard"+path.substring(16);
                            }
                            paths.add(path);
                        }
                    }
                    new MediaScanner(context).startScan(paths, MediaScannerType.ADDIMAGE);
                    Logger.verbose("ImageDBManager", "ppc add image end!");
                }
            } catch (Exception ex) {
                Logger.debug("ImageDBManager", ex.toString());
            }
        }
    }

    /**
     * For each id in bucket_id_list, pulls that bucket's images 100 at a time and sends every
     * non-empty batch as its own message, holding bucket_type and one album entry. Buckets are
     * handled one after another, so the client gets all of one bucket's batches before the next
     * bucket's. After the last bucket, an empty image_list_by_bucket is sent as the end marker and
     * is also returned.
     */
    private static Object getImageListByBucket(JSONObject param, final Context context) {
        JSONObject json = null;
        try {
            JSONArray jsonBucketIDs = param.getJSONArray("bucket_id_list");
            int type = param.getInt("bucket_type");

            if (jsonBucketIDs == null) {
                return null;
            }

            JSONArray albumList = null;
            for (int i = 0; i < jsonBucketIDs.length(); i++) {
                String jargs = jsonBucketIDs.getString(i);
                String[] selectionArgs = { jargs };

                String selection = "bucket_id=?";

                int limits = 100;
                int size = 0;
                int index = 0;

                // index starts at 0 and grows by 100 per call. A bucket with 250 images is fetched
                // with index 0, 100 and 200, giving 100, 100 and 50 rows and three messages. Index
                // 300 then returns nothing and the loop ends for that bucket.
                do {
                    json = new JSONObject();
                    albumList = new JSONArray();

                    ArrayList<ImageInfo> imageList = ImageDB.getInstance().loadImagesPage(selectionArgs, selection, index, 100, context);
                    index += limits;

                    if (imageList != null) {
                        JSONObject albumobj = new JSONObject();
                        JSONArray imageIDs = new JSONArray();
                        albumobj.put("bucket_id", jargs);

                        for (int j = 0; j < imageList.size(); j++) {
                            ImageInfo info = imageList.get(j);
                            JSONObject imgobj = new JSONObject();

                            imgobj.put("date", "" + info.getDate_modified());
                            imgobj.put("id", ""+ info.getId());
                            imgobj.put("file_path", info.getPath());
                            imgobj.put("size", "" + info.getSize());
                            imgobj.put("bucket_id", info.getBucket_id());
                            imgobj.put("display_name", info.getDisplay_name());
                            imgobj.put("orientation", info.getOrientation());
                            imgobj.put("thumbnail_path", info.getThumb_path());

                            imageIDs.put(imgobj);
                        }
                        albumobj.put("image_id_list", imageIDs);
                        albumList.put(albumobj);

                        json.put("bucket_type", type);
                        json.put("image_list_by_bucket", albumList);
                        type = json.getInt("bucket_type");
                        if (imageList.size() == 0) {
                            break;
                        } else {
                            SocketUtils.sendString(
                                    24593, json
                                            .toString());
                        }
                    }
                    // A null page skips the send but then fails at this size call. That ends the
                    // whole request in the catch block, and the end marker is never sent.
                    size = imageList.size();
                } while (size != 0);
            }
            // Sent once after all buckets, also when bucket_id_list is empty; type is still the
            // request's bucket_type.
            json = new JSONObject();

            json.put("image_list_by_bucket", new JSONArray());
            json.put("bucket_type", type);

            SocketUtils.sendString(
                    24593,
                    json.toString());
            Logger.debug("ImageDBManager",
                    "getImageListFromOtherAlbum json:" + json.toString());
        } catch (Exception e) {
            Logger.debug("ImageDBManager", e.toString());
        }
        return json;
    }
    
    /**
     * Looks up the image by image_id, scales it to the wallpaper size and installs it, reporting a
     * result code to the client: 1 when no record exists, 2 when the file is missing, 0 on success
     * and 3 for any exception. Synchronized, so two wallpaper requests on this instance cannot
     * interleave their decode and set steps. WallpaperManager and WindowManager come from the
     * context field, not the parameter.
     */
    private synchronized void setWallpaper(JSONObject param, Context context) {
        try {
            Logger.debug("ImageDBManager", "setWallpaper start~");
            int imageID = param.getInt("image_id");
            ImageDB.getInstance();
            ImageInfo info = ImageDB.getImageInfoById(imageID, context);
            Logger.debug("ImageDBManager", "setWallpaper get info\u951b\u4e8a");
            if (info == null) {
                sendResult(getActionCode(), 1);
                return;
            }
            File file = new File(info.path);
            if (!file.exists()) {
                sendResult(getActionCode(), 2);
                return;
            }

            WallpaperManager wallpaperManager = WallpaperManager
                    .getInstance(this.context);
            int width = wallpaperManager.getDesiredMinimumWidth();
            int height = wallpaperManager.getDesiredMinimumHeight();
            // If the desired minimum size is not positive, the screen size is used instead, with the
            // width doubled. A 720x1280 screen gives 1440x1280, and the image is decoded with a
            // sampled size of 1440, the larger side.
            if (width <= 0 || height <= 0) {
                WindowManager wm = (WindowManager) this.context
                        .getSystemService(Context.WINDOW_SERVICE);
                width = wm.getDefaultDisplay().getWidth() * 2;
                height = wm.getDefaultDisplay().getHeight();
            }

            int bitmapWidth = Math.max(width, height);
            Bitmap wallpaper = ImageManager2.decodeSampledBitmap(info.path,
                    bitmapWidth);
            wallpaper = MediaUtil.zoomBitmap(wallpaper, width, height, "ZOOM");
            wallpaperManager.setBitmap(wallpaper);
            sendResult(getActionCode(), 0);
        } catch (Exception exception) {
            try {
                // If sending the failure code itself fails, only the stack trace is printed and
                // the client gets nothing.
                sendResult(getActionCode(), 3);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Wraps one integer in a result field and sends it under the given code. JSON errors go to the
     * caller.
     */
    private static void sendResult(int requesttype, int result)
            throws JSONException {
        JSONObject json = new JSONObject();
        json.put("result", result);
        SocketUtils.sendString(requesttype, json.toString());
    }

    /**
     * Returns true if the id appears as a whole number token in the stored id string.
     */
    private static boolean containsId(String idsStr, long id) {
        String target = String.valueOf(id);
        // Splitting on runs of non-digits makes any non-digit text a separator. For example,
        // 12,345;6 yields 12, 345 and 6, so id 34 is not matched even though it is a substring. An
        // empty stored string yields one empty token, which never matches.
        for (String token : idsStr.split("\\D+")) {
            if (token.equals(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the images whose _id is in image_id_list, or null if param is null or anything
     * throws. The OR chain has one placeholder per id: three ids give _id=? OR _id=? OR _id=?,
     * with the ids as args in the same order.
     */
    private static ArrayList<ImageInfo> getImageInfoById(JSONObject param, final Context context) {
        ArrayList<ImageInfo> imageinfolist = null;
        Logger.debug("getImageinfoByid", "getImageinfoByid");
        if (param != null) {
            try {
                JSONArray jsonIDs = param.getJSONArray("image_id_list");
                String[] args = new String[jsonIDs.length()];
                StringBuilder sb = new StringBuilder();
                boolean first = true;

                for (int i = 0; i < jsonIDs.length(); ++i) {
                    if (!first) {
                        sb.append(" OR ");
                    }

                    first = false;
                    sb.append("_id=?");
                    args[i] = jsonIDs.getString(i);
                    Logger.info("getImageinfoByid", "getImageinfoByid jsonIDs.getString(i):" + jsonIDs.getString(i));
                }
                String selection = sb.toString();
                Logger.info("getImageinfoByid", "getImageinfoByid jargs:" + args.toString());
                imageinfolist = ImageDB.getInstance().loadImages(args, selection, true, context);
                Logger.debug("getImageinfoByid", "getImageinfoByid stop!");
            } catch (Exception ex) {
                Logger.debug("ImageDBManager", ex.toString());
            }
        }
        return imageinfolist;
    }

    /**
     * Public paging helper for one bucket. It returns null for a null context or bucket id, and
     * otherwise passes page and pagesize to loadImagesPage unchanged.
     */
    public static ArrayList<ImageInfo> queryBucketImages(Context context, String bucketId, int page, int pagesize) {
        if (context == null || bucketId == null) {
            return null;
        }
        String[] selectionArgs = { bucketId };
        String selection = "bucket_id=?";
        ArrayList<ImageInfo> imageList = ImageDB.getInstance().loadImagesPage(selectionArgs, selection, page, pagesize, context);

        return imageList;
    }

    /**
     * Fetches the images of every listed bucket through one OR selection, 100 per call. Each batch
     * is grouped by local calendar day and sent under a fixed code, followed by an empty end
     * marker. Returns the last non-empty batch's object, or null when nothing was found, param is
     * null, or an error occurred.
     */
    private static JSONObject getImageListFromAlbum(JSONObject param, final Context context) {
        Logger.debug("ImageDBManager", "getImageListFromAlbum start!");

        JSONObject jsonResult = null;
        if (param == null) {
            return null;
        }

        try {
            JSONArray jsonImageIDs = param.getJSONArray("bucket_id_list");
            long type = param.getLong("bucket_type");

            StringBuilder sb = new StringBuilder();
            if (jsonImageIDs == null) {
                return null;
            }

            String[] args = new String[jsonImageIDs.length()];
            sb = new StringBuilder();
            boolean first = true;

            for (int i = 0; i < jsonImageIDs.length(); ++i) {
                if (!first)
                    sb.append(" OR ");
                first = false;

                sb.append("bucket_id=?");
                args[i] = jsonImageIDs.getString(i);
            }
            String selection = sb.toString();

            int limits = 100;
            int size = 0;
            int index = 0;
            long lastdate = 0;

            // Day groups do not carry across batches. datejson starts null on each pass, so a day
            // split between two batches appears as a group in both messages.
            while (true) {
                ArrayList<ImageInfo> imageList = ImageDB.getInstance().loadImagesPage(args, selection, index, 100, context);
                index += limits;

                JSONArray datelist = null;
                JSONObject datejson = null;
                JSONArray idlist = null;

                // A null page throws at this size call and ends the request in the catch block.
                for (int i = 0; i < imageList.size(); ++i) {
                    ImageInfo info = imageList.get(i);
                    
                    long datemodified = info.getDate_modified();
                    String imgid = String.valueOf(info.getId());

                    // date_modified is in seconds. Clearing hours, minutes and seconds through the
                    // deprecated Date setters uses the default time zone, so currentDate is that
                    // local day's midnight in seconds. An image at 13:45:10 lands in the group
                    // dated 00:00:00 of the same day.
                    Date date = new Date(datemodified * 1000L);
                    date.setHours(0);
                    date.setMinutes(0);
                    date.setSeconds(0);

                    long currentDate = date.getTime() / 1000L;

                    if (datelist == null) {
                        datelist = new JSONArray();
                    }
                    // A new group opens whenever the day differs from the previous image's, so the
                    // grouping assumes the batch is ordered by date. Unordered rows would split
                    // one day into several groups.
                    if ((datejson == null) || (lastdate != currentDate)) {
                        datejson = new JSONObject();
                        datejson.put("date", "" + currentDate);
                        idlist = new JSONArray();
                        datejson.put("image_id_list", idlist);
                        datelist.put(datejson);
                    }
                    JSONObject gjson = new JSONObject();

                    gjson.put("id", "" + info.getId());
                    gjson.put("date", ""+datemodified);
                    gjson.put("file_path", info.getPath());
                    gjson.put("size", "" + info.getSize());
                    gjson.put("bucket_id", info.getBucket_id());
                    gjson.put("display_name", info.getDisplay_name());
                    gjson.put("width", info.getWidth());
                    gjson.put("height", info.getHeight());
                    gjson.put("orientation", info.getOrientation());
                    gjson.put("thumbnail_path", info.getThumb_path());

                    idlist.put(gjson);

                    lastdate = currentDate;
                }

                if ((datelist != null) && (datelist.length() > 0)) {
                    jsonResult = new JSONObject();
                    jsonResult.put("image_list_by_date", datelist);
                    jsonResult.put("bucket_type", type);
                }

                // jsonResult survives from the last non-empty page, so the empty final page sends
                // an empty "image_list_by_date" with the same bucket_type as the end marker. If
                // the very first page is empty, that marker carries the requested bucket_type and
                // the method returns null.
                if (jsonResult != null || imageList.size() == 0) {
                    type = jsonResult != null ? jsonResult.getLong("bucket_type") : type;
                    if (imageList.size() == 0) {
                        JSONObject json = new JSONObject();
                        json.put("image_list_by_date", new JSONArray());
                        json.put("bucket_type", type);
                        SocketUtils.sendString(
                                24584, json
                                        .toString());
                    } else {
                        SocketUtils.sendString(
                                24584,
                                jsonResult.toString());
                    }
                }

                size = imageList.size();
                if (size == 0) {
                    break;
                }
            }
            Logger.info("ImageDBManager",
                    "getImageListFromAlbum end!jsonResult:" + jsonResult);
        } catch (Exception e) {
            Logger.debug("ImageDBManager", e.toString());
        }
        return jsonResult;
    }
    
    /**
     * Wraps the album list as bucket_list, using each BucketInfo's own toJson. A null or empty
     * list gives an empty array, and any exception makes the method return null.
     */
    private static JSONObject buildAlbumListJson(final ArrayList<BucketInfo> list) {
        try {
            final JSONObject bucketlist = new JSONObject();
            JSONArray array;
            if (null == list) {
                array = new JSONArray();
            } else {
                array = new JSONArray();
                if (list != null && list.size() > 0) {
                    for (BucketInfo info : list) {
                        String id = info.getBucketId();
                        info.setCount(info.getCount());
                        Logger.info(
                                "ImageDBManager", "tempimageList albumid:"
                                        + id + " j:" + info.getCount());

                        JSONObject json = info.toJson();
                        array.put(json);
                    }
                }
            }
            bucketlist.put("bucket_list", array);
            Logger.info("ImageDBManager",
                    "getAllImageAlbum jsonresult:" + bucketlist.toString());
            return bucketlist;
        } catch (Exception e) {
            Logger.debug("ImageDBManager", e.toString());
        }
        return null;
    }

    /**
     * Reads the id field of each object in the array and loads the matching rows through
     * ImageDB.loadImageQueue, using the same _id=? OR chain as getImageInfoById. Only
     * JSONException is caught here, and it yields null; other exceptions reach deleteImages.
     */
    private static ArrayList<BaseQueue> queryImagesByIds(final JSONArray param,
            final Context context) {
        ArrayList<BaseQueue> result = null;
        if (null != param) {
            try {
                JSONArray jsonArray = param;
                String[] args = new String[jsonArray.length()];
                StringBuilder sb = new StringBuilder();
                boolean first = true;

                for (int i = 0; i < jsonArray.length(); ++i) {
                    if (!first) {
                        sb.append(" OR ");
                    }
                    first = false;
                    sb.append("_id=?");
                    JSONObject ijson = jsonArray.getJSONObject(i);
                    args[i] = ijson.getString("id");
                }

                String selection = sb.toString();
                ImageDB.getInstance();
                result = ImageDB.loadImageQueue(args, selection, context);
            } catch (JSONException e) {
                Logger.debug("ImageDBManager", e.toString());
            }
        }
        return result;
    }

    /**
     * Called through DeleteCallback after a deletion started by deleteImages. Each returned id is
     * reported with result 0, together with the stored bucketType and plugged 0. The vector passed
     * in is cleared after being read, so the caller sees it empty afterwards. The reply is held
     * back half a second by Thread.sleep on the calling thread; an interrupt or a JSON error is
     * only logged and nothing is sent.
     */
    @Override
    public final void onResult(Vector<String> resIds, boolean isNotify) {
        try {
            JSONObject bucketlist = new JSONObject();

            JSONArray array = new JSONArray();

            for (int i = 0; i < resIds.size(); i++) {
                String id = resIds.get(i);
                JSONObject bucket = new JSONObject();
                bucket.put("id", id);
                bucket.put("result", 0);
                array.put(bucket);
            }
            resIds.clear();
            
            bucketlist.put("delete_result_list", array);
            bucketlist.put("bucket_type", bucketType);
            bucketlist.put("plugged", 0);
            
            Logger.info("delfile",
                    "pcdelImage del result:" + bucketlist.toString());
            Thread.sleep(500);
            SocketUtils.sendString(getActionCode(),
                    bucketlist.toString());

        } catch (Exception e) {
            Logger.debug("ImageDBManager", e.toString());
        }

    }
}
