/*
 * Serves image commands for a connected client through one shared instance that init registers
 * with a message handler; handle then switches on the command id and builds a reply Packet that
 * copies the request's cmd, subCmd and timestamp. Album and image-list commands read the media
 * store through ImageDB and ImageDataHelper, and the bucket-list command also sets static
 * thumbnail pool sizes from the image total it sums. Thumbnail, delete and scan commands hand work
 * to queues or threads and reply at once, with some results pushed later through PushHub or a
 * delete listener. The context stored by init is shared by nearly every path, so until init
 * succeeds most commands return null. init also starts a recursive watcher on the DCIM folder
 * whose observer gets this instance.
 */
package com.drarivik.ShouJiKongService.server.v2.stub.image;

import android.app.WallpaperManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.drarivik.ShouJiKongService.checksum.DeviceInfo;
import com.drarivik.ShouJiKongService.core.bean.BaseQueue;
import com.drarivik.ShouJiKongService.core.bean.BucketInfo;
import com.drarivik.ShouJiKongService.core.bean.ImageInfo;
import com.drarivik.ShouJiKongService.core.data.ImageDB;
import com.drarivik.ShouJiKongService.core.data.ImageDataHelper;
import com.drarivik.ShouJiKongService.core.media.MediaDeleter2;
import com.drarivik.ShouJiKongService.core.media.MediaScannerNew;
import com.drarivik.ShouJiKongService.core.media.MediaScannerNew.ScannerType;
import com.drarivik.ShouJiKongService.core.media.MediaUtil;
import com.drarivik.ShouJiKongService.core.media.RecursiveFileObserver;
import com.drarivik.ShouJiKongService.core.media.RecycleBinManager;
import com.drarivik.ShouJiKongService.core.media.ThumbnailFactory;
import com.drarivik.ShouJiKongService.core.media.ThumbnailFactory2;
import com.drarivik.ShouJiKongService.server.v2.CommandHandler;
import com.drarivik.ShouJiKongService.server.v2.MsgHandler;
import com.drarivik.ShouJiKongService.server.v2.Packet;
import com.drarivik.ShouJiKongService.server.v2.PushHub;
import com.drarivik.common.utils.JsonResults;
import com.drarivik.common.utils.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ImageManager implements CommandHandler {

    private static final String LC = "CImageManager";
    private static final Uri EXTERNAL_IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * Compares the lowercased DATA column to the bound argument, and queryImageByPath lowercases
     * the path it binds, so a path matches whatever its letter case.
     */
    private static final String PATH_SELECTION = String.format("LOWER(%s)=?",MediaStore.MediaColumns.DATA);
    private static final String ID_SELECTION = String.format("%s=?",MediaStore.Images.Media._ID);
    /**
     * Static and resolved only when still null, so the first successful init fixes the watched
     * DCIM path for every later init.
     */
    private static String dcimPath = null;
    private static ArrayList<String> pendingPaths = null;
    /**
     * Created eagerly when the class loads; the private constructor makes getInstance the only way
     * to reach it.
     */
    private static final ImageManager INSTANCE = new ImageManager();
    private RecursiveFileObserver watcher = null;
    /**
     * Only the last started scan thread is kept; scanWeixinImages cancels it if it is still alive
     * before starting a new one.
     */
    private ImageScanThread weixinScanThread = null;
    /**
     * Sum of bucket counts from the latest bucket-list command: reset to 0 in handle, then raised
     * by buildAlbumListReply for each bucket.
     */
    private int totalCount = 0;
    private Context context = null;
    private ThumbnailFactory2 thumbnailQueue = null;
    // command ids served by this handler
    private final short[] commands = new short[] {
            514, 531, 532, 530, 533, 528, 517, 529, 516, 520, 521, 534, 2057, 544
    };

    private ImageManager() {
    }

    public static final ImageManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns at once if either argument is null, leaving context unset so later commands mostly
     * reply null. Otherwise registers every id in commands with this as handler, resolves the DCIM
     * path once and starts a new recursive watcher on it.
     */
    public final void init(Context context, MsgHandler handler) {
        if (context == null ||
                handler == null) {
            return;
        }

        this.context = context;
        for (short cmd : this.commands) {
            handler.registerHandler(cmd, this);
        }

        if (dcimPath == null) {
            // getExternalStoragePublicDirectory exists only from API level 8 (FROYO), so older
            // systems append "/DCIM" to the external storage root.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                dcimPath = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM).toString();
            }
            else {
                dcimPath = Environment.getExternalStorageDirectory().getPath() +
                        "/DCIM";
            }
        }
        // Each init call builds and starts a new watcher and stores it in the field.
        this.watcher = new RecursiveFileObserver(dcimPath,
                new FileCreateObserver(this));
        this.watcher.startWatching();
    }

    /**
     * Returns null for a null request, for unmatched ids and for most commands when context or
     * session is null. JSONException, IOException and unchecked exceptions from the helpers
     * propagate to the caller without a reply.
     */
    @Override
    public final Packet handle(short cmd, IoSession session, Packet recvMsg) throws IOException,
            InterruptedException, JSONException {
        Packet reply = null;
        if (recvMsg == null) {
            Logger.debug(LC, "getReply() recvMsg == null");
        }
        else {
            Logger.debug(LC, "getReply() cmd = " + cmd);
            switch(cmd) {
                case 514: {
                    Logger.debug(LC, "[getReply] cmd => CMD_CLEAN_RECYCLE_BIN");
                    if (context != null &&
                            session != null &&
                            recvMsg != null) {
                        JSONObject data = new JSONObject();
                        reply = new Packet();
                        // The recycle bin is cleared before the reply is built, so the reply with
                        // its empty data object is sent only after clearing returns.
                        RecycleBinManager.getInstance().clearRecycleBin();
                        reply.setCmd(recvMsg.getCmd());
                        reply.setSubCmd(recvMsg.getSubCmd());
                        reply.setTimeStamp(recvMsg.getTimeStamp());
                        reply.setJson(JsonResults.buildResultWithData(true, data));
                    }
                    break;
                }
                case 532: {
                    Logger.debug(LC, "[getReply] cmd => CMD_GET_BUCKETS_INFO");
                    break;
                }
                case 533: {
                    Logger.debug(LC, "[getReply] cmd => CMD_GENERATE_THUMBNAIL");

                    // generateThumbnails only queues the images, so this reply does not wait for
                    // any thumbnail to be made.
                    reply = generateThumbnails(context, session, recvMsg);
                    Thread.sleep(1);
                    break;
                }
                case 531: {
                    Logger.debug(LC, "[getReply] cmd => CMD_GET_BUCKET_LIST");
                    ArrayList<BucketInfo> buckets = null;
                    if (context != null && recvMsg != null) {
                        // Must be reset before loading: buildAlbumListReply adds each bucket's
                        // count to this field, and without the reset totals would pile up across
                        // requests.
                        totalCount = 0;
                        buckets = ImageDB.getInstance().loadAlbumList(context);
                        reply = buildAlbumListReply(buckets, recvMsg);
                    }

                    // Runs even when context was null, then using whatever totalCount already
                    // holds. Buckets of 400, 500 and 300 give 1200, so each pool shrinks to one
                    // worker; a total of 900 allows two. These static fields apply to all later
                    // thumbnail work.
                    if (totalCount >= 1000) {
                        ThumbnailFactory.corePoolSize = 1;
                        ThumbnailFactory.maxPoolSize = 1;
                        ThumbnailFactory2.workerCount = 1;
                    }
                    else {
                        ThumbnailFactory.corePoolSize = 1;
                        ThumbnailFactory.maxPoolSize = 2;
                        ThumbnailFactory2.workerCount = 2;
                    }
                    break;
                }
                case 530: {
                    Logger.debug(LC, "[getReply] cmd => CMD_GET_IMG_INFO_LIST");
                    if (context == null ||
                            recvMsg == null) {
                        break;
                    }
                    // Offset, page size and bucket come from the request; one extra row is asked
                    // for so buildImageListReply can tell whether another page follows.
                    ScanProgress scan = parseAlbumRequest(recvMsg);
                    ArrayList<ImageInfo> imgList = ImageDataHelper.queryBucketImages(context, scan.path, scan.count, scan.total + 1);
                    reply = buildImageListReply(context, recvMsg, scan, imgList);
                    break;
                }
                case 516: {
                    Logger.debug(LC, "[getReply] cmd => CMD_GET_INCRESE_IMG_LIST");
                    if (context != null &&
                            session != null &&
                            recvMsg != null) {
                        reply = new Packet();
                        reply.setCmd(recvMsg.getCmd());
                        reply.setSubCmd(recvMsg.getSubCmd());
                        reply.setTimeStamp(recvMsg.getTimeStamp());
                        reply.setJson(JsonResults.buildResultWithData(true, ImageDataHelper.buildIncreaseImageJson(context)));
                    }
                    break;
                }
                case 517: {
                    Logger.debug(LC, "[getReply] cmd => CMD_SET_AS_WALL_PAPER");
                    // Result codes sent back: 0 wallpaper set, 1 no record for the id, 2 record
                    // found but file missing. The outer success flag is true in each of these
                    // cases.
                    int result = 3;
                    if (context != null &&
                            session != null &&
                            recvMsg != null) {
                        // The id arrives as a string; a non-numeric value makes Long.parseLong
                        // throw NumberFormatException, which leaves handle with no reply.
                        long imgId = recvMsg == null ? 0 : Long.parseLong(recvMsg.getJson().getString("image_id"));
                        ImageInfo imgInfo = ImageDB.getInstance().getImageInfoById(imgId, context);
                        if (imgInfo != null) {
                            File imgFile = new File(imgInfo.path);
                            if (imgFile.exists()) {
                                if (context != null && imgInfo != null) {
                                    WallpaperManager wplManager = WallpaperManager.getInstance(context);
                                    int width = wplManager.getDesiredMinimumWidth();
                                    int height = wplManager.getDesiredMinimumHeight();
                                    // A desired size of zero or less falls back to twice the screen width
                                    // by the screen height. A 720x1280 screen gives 1440x1280, and
                                    // decoding then targets 1440.
                                    if (width <= 0 || height <= 0) {
                                        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                                        width = wm.getDefaultDisplay().getWidth() * 2;
                                        height = wm.getDefaultDisplay().getHeight();
                                    }
                                    // The larger target side drives sampled decoding, so a
                                    // 1080x1920 target decodes at 1920; zoomBitmap then scales to
                                    // the exact width and height.
                                    int size = Math.max(width, height);
                                    Bitmap srcBitmap = ImageManager2.decodeSampledBitmap(imgInfo.path, size);
                                    Bitmap displayBitmap = MediaUtil.zoomBitmap(srcBitmap, width, height, "ZOOM");
                                    // setBitmap can throw IOException, which leaves handle before
                                    // the reply packet is built.
                                    wplManager.setBitmap(displayBitmap);
                                    result = 0;
                                }
                            }
                            else {
                                result = 2;
                            }
                        }
                        else {
                            result = 1;
                        }
                        if (recvMsg != null) {
                            JSONObject data = new JSONObject();
                            data.put("result", result);
                            data = JsonResults.buildResultWithData(true, data);
                            reply = new Packet();
                            reply.setCmd(recvMsg.getCmd());
                            reply.setSubCmd(recvMsg.getSubCmd());
                            reply.setTimeStamp(recvMsg.getTimeStamp());
                            reply.setJson(data);
                        }
                    }
                    break;
                }
                case 529: {
                    Logger.debug(LC, "[getReply] cmd => CMD_DELETE_IMG");
                    reply = deleteImages(context, session, recvMsg);
                    break;
                }
                case 528: {
                    Logger.debug(LC, "[getReply] cmd => CMD_ADD_IMG_LIST");

                    if (context != null &&
                            session != null &&
                            recvMsg != null) {
                        reply = new Packet();
                        reply.setCmd(recvMsg.getCmd());
                        reply.setSubCmd(recvMsg.getSubCmd());
                        reply.setTimeStamp(recvMsg.getTimeStamp());
                        // A missing "image_path_list" key throws JSONException from parsePathList;
                        // when it is present the reply is "ok" no matter how many paths were
                        // listed.
                        ArrayList<String> paths = parsePathList(recvMsg);
                        if (paths != null) {
                            MediaScannerNew scan = new MediaScannerNew(context, paths, ScannerType.ADDIMAGE);
                            scan.startScan();
                        }
                        reply.setJson(JsonResults.buildStringResult(true, "ok"));
                    }
                    break;
                }
                case 520: {
                    Logger.debug(LC, "[getReply] cmd => CMD_RECOVER_LAST_TIME_DELETE_IMG");
                    if (context != null &&
                            session != null &&
                            recvMsg != null) {
                        reply = new Packet();
                        reply.setCmd(recvMsg.getCmd());
                        reply.setSubCmd(recvMsg.getSubCmd());
                        reply.setTimeStamp(recvMsg.getTimeStamp());
                        reply.setJson(JsonResults.buildResultWithData(
                                true,
                                RecycleBinManager.getInstance().recoverLastDeletedResult(
                                        context)));
                    }
                    break;
                }
                case 521: {
                    Logger.debug(LC, "[getReply] cmd => CMD_RECOVER_DELETE_IMG");
                    if (context != null &&
                            session != null &&
                            recvMsg != null) {
                        JSONObject data = new JSONObject();
                        reply = new Packet();
                        reply.setCmd(recvMsg.getCmd());
                        reply.setSubCmd(recvMsg.getSubCmd());
                        reply.setTimeStamp(recvMsg.getTimeStamp());
                        // Recovery and rescan run before the reply is built, so the reply follows
                        // their return.
                        RecycleBinManager.getInstance().recoverAllFilesAndScan(context);
                        reply.setJson(JsonResults.buildResultWithData(true, data));
                    }
                    break;
                }
                case 534: {
                    Logger.debug(LC, "[getReply] cmd => CMD_GET_WEIXIN_IMAGES");
                    reply = scanWeixinImages(recvMsg);
                    break;
                }
                case 544: {
                    Logger.debug(LC, "[getReply] cmd => CMD_GET_ALLIMAGES_SIZE");
                    // Reports storage sizes; the handler's context is passed in explicitly because
                    // the called method is static.
                    reply = getAllImagesSize2(context, recvMsg);
                    break;
                }
                default:
                    break;
            }
        }

        return reply;
    }

    /**
     * Replies at once with a fixed "ok!scanning..." marker under SCAN_WEIXIN_IMAGES; the scan
     * itself runs on an ImageScanThread that receives this instance. It does not check context, so
     * it works before init too.
     */
    private Packet scanWeixinImages(Packet msg) {
        Packet reply = null;
        if (msg != null) {
            JSONObject data = new JSONObject();
            JSONArray temp = new JSONArray();
            reply = new Packet();
            reply.setCmd(msg.getCmd());
            reply.setSubCmd(msg.getSubCmd());
            reply.setTimeStamp(msg.getTimeStamp());
            temp.put("ok!scanning...");
            try {
                data.put("SCAN_WEIXIN_IMAGES", temp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            reply.setJson(JsonResults.buildResultWithData(true, data));

            // A finished thread is just replaced; only a live one needs cancel so two scans never
            // run side by side.
            if (weixinScanThread != null && weixinScanThread.isAlive()) {
                weixinScanThread.cancel();
                weixinScanThread = null;
            }

            weixinScanThread = new ImageScanThread(this);
            weixinScanThread.start();
        }

        return reply;
    }

    /**
     * Appends each bucket's JSON and adds its count to totalCount, a side effect the bucket-list
     * case relies on for pool sizing. A null list yields an empty array. If toJson throws, the
     * error is logged, the reply has no JSON set, and totalCount keeps only the partial sum.
     */
    private Packet buildAlbumListReply(ArrayList<BucketInfo> buckets, Packet msg) {
        Packet reply = null;
        JSONArray arr = null;
        if (msg == null) {
            Logger.error(LC, "_allImageAlbumToMsg null return");
        }
        else {
            reply = new Packet();
            reply.setCmd(msg.getCmd());
            reply.setSubCmd(msg.getSubCmd());
            reply.setTimeStamp(msg.getTimeStamp());

            arr = new JSONArray();
            JSONObject data;
            try {
                if (buckets != null) {
                    for (BucketInfo bucket : buckets) {
                        data = bucket.toJson();
                        arr.put(data);
                        totalCount += bucket.getCount();
                    }
                }
                reply.setJson(JsonResults.buildArrayResult(arr));
            } catch (JSONException e) {
                Logger.error(LC, e.toString());
            }
        }

        return reply;
    }

    /**
     * Maps bucket_id to path, count to total (page size) and pos to count (offset). The reads run
     * in that order, so if "count" is missing the exception skips reading "pos" and both keep
     * their ScanProgress defaults.
     */
    private ScanProgress parseAlbumRequest(Packet msg) {
        ScanProgress scan = null;
        if (msg == null) {
            return scan;
        }

        scan = new ScanProgress(this);
        JSONObject data = msg.getJson();
        try {
            scan.path = data.getString("bucket_id");
            scan.total = data.getInt("count");
            scan.count = data.getInt("pos");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return scan;
    }

    /**
     * Paginates with the extra row fetched by the caller. With page size 20 and offset 40, 21 rows
     * means more remain: the 21st is dropped and next_pos is 60. Twenty rows or fewer are all sent
     * with next_pos -1. Returns null if any argument is null.
     */
    private static Packet buildImageListReply(Context context, Packet recvMsg, ScanProgress scan, ArrayList<ImageInfo> imgList) throws JSONException {
        Packet reply = null;
        if (context == null ||
                recvMsg == null ||
                scan == null ||
                imgList == null) {
            return reply;
        }

        JSONObject data = new JSONObject();
        JSONArray imgListArray = new JSONArray();
        int count;
        int nextPos;
        reply = new Packet();
        if (imgList.size() <= scan.total) {
            nextPos = -1;
            count = imgList.size();
        }
        else {
            nextPos = scan.count + scan.total;
            count = imgList.size() - 1;
        }
        data.put("next_pos", nextPos);
        for (int i = 0; i < count; i++) {
            ImageInfo imgInfo = imgList.get(i);
            JSONObject temp2 = imgInfo.ToJson();
            imgListArray.put(temp2);
        }

        data.put("img_list_info", imgListArray);

        reply.setCmd(recvMsg.getCmd());
        reply.setSubCmd(recvMsg.getSubCmd());
        reply.setTimeStamp(recvMsg.getTimeStamp());

        reply.setJson(JsonResults.buildResultWithData(true, data));

        return reply;
    }

    /**
     * Returns the request packet itself when context, session or request is null. Otherwise it
     * loads the listed ids from the media store, queues them for thumbnails with the request's
     * urgent flag, and replies "success" without waiting for the thumbnails.
     */
    private Packet generateThumbnails(Context context, IoSession session, Packet recvMsg) throws JSONException {
        Packet reply = recvMsg;
        if (context == null ||
                session == null ||
                recvMsg == null) {
            return reply;
        }

        PendingBatch pend = parseIdList(recvMsg);
        String[] ids = new String[pend.paths.size()];
        Logger.debug(LC, "_generatethumbnail() size = " + ids.length);

        // Builds one "_id=?" placeholder per id joined by OR, so ids 5 and 9 give "_id=? OR _id=?"
        // with the ids as bound arguments. An empty id list gives an empty selection string.
        StringBuilder orBuilder = new StringBuilder();
        boolean firstRound = true;
        for (int i = 0; i < pend.paths.size(); i++) {
            if (!firstRound) {
                orBuilder.append(" OR ");
            }
            firstRound = false;
            orBuilder.append(String.format("%s=?", MediaStore.Images.Media._ID));
            ids[i] = pend.paths.get(i);
        }
        String selection = orBuilder.toString();
        // Copied into a Vector because enqueueThumbnails and insert2 take that type.
        Vector<BaseQueue> images = new Vector<BaseQueue>(ImageDB.getInstance().loadImages(ids, selection, false, context));
        enqueueThumbnails(images, context, pend.scanning);

        if (recvMsg != null) {
            reply = new Packet();
            reply.setCmd(recvMsg.getCmd());
            reply.setSubCmd(recvMsg.getSubCmd());
            reply.setTimeStamp(recvMsg.getTimeStamp());
            reply.setJson(JsonResults.buildStringResult(true, "success"));
        }

        return reply;
    }

    /**
     * Reads "path" from each object in image_path_list; a missing list key or a missing path key
     * throws JSONException to the caller.
     */
    private static ArrayList<String> parsePathList(Packet recvMsg) throws JSONException {
        ArrayList<String> paths = null;
        if (recvMsg == null) {
            return paths;
        }

        paths = new ArrayList<String>();
        JSONArray array = recvMsg.getJson().getJSONArray("image_path_list");
        String path = "";
        for (int i = 0; i < array.length(); i++) {
            path = array.getJSONObject(i).getString("path");
            if (path != null) {
                paths.add(path);
            }
        }

        return paths;
    }

    /**
     * Starts the deletion of the listed ids through MediaDeleter2 and replies "wait callback"
     * straight away. The listener is set before deletion starts so completion reaches the
     * DeleteReporter built for this instance.
     */
    private Packet deleteImages(Context context, IoSession session, Packet recvMsg) throws JSONException {
        Packet reply = null;
        if (context == null ||
                session == null ||
                recvMsg == null) {
            return reply;
        }

        ArrayList<BaseQueue> imgs = null;
        if (context != null && recvMsg != null) {
            JSONArray array = recvMsg.getJson().getJSONArray("image_id_list");
            String[] ids = new String[array.length()];
            // Same OR-of-placeholders selection as generateThumbnails, written with a literal
            // "_id=?"; each list item must carry an "id" key or JSONException is thrown.
            StringBuilder orBuilder = new StringBuilder();
            boolean firstRound = true;
            for (int i = 0; i < array.length(); i++) {
                if (!firstRound) {
                    orBuilder.append(" OR ");
                }
                firstRound = false;
                orBuilder.append("_id=?");
                ids[i] = array.getJSONObject(i).getString("id");
            }
            String selection = orBuilder.toString();
            imgs = ImageDB.loadImageQueue(ids, selection, context);
        }
        if (imgs != null) {
            MediaDeleter2.getInstance().setListener(new DeleteReporter(this));
            MediaDeleter2.getInstance().startDelMedia(imgs, context);
            // record deleted files
            ArrayList<String> paths = new ArrayList<String>();
            ImageInfo item = null;
            long timestamp = System.currentTimeMillis();
            for (int i = 0; i < imgs.size(); i++) {
                // Each queued item is cast to ImageInfo, so the queue from loadImageQueue must
                // hold only that type or a ClassCastException follows.
                item= (ImageInfo) imgs.get(i);
                String imgPath = item.getPath();
                if (item != null && imgPath != null) {
                    // prepareMove receives the shared paths list for each image, and that list is
                    // filed below under this deletion's timestamp.
                    RecycleBinManager.getInstance().prepareMove(imgPath, paths);
                }
            }
            // The key is the time taken before the loop, so each delete request makes its own
            // entry in deletedFilesMap.
            RecycleBinManager.getInstance().deletedFilesMap.put(timestamp, paths);
        }
        if (recvMsg != null) {
            reply = new Packet();
            reply.setCmd(recvMsg.getCmd());
            reply.setSubCmd(recvMsg.getSubCmd());
            reply.setTimeStamp(recvMsg.getTimeStamp());
            // report later, till async file delete finish
            reply.setJson(JsonResults.buildStringResult(true, "wait callback"));
        }

        return reply;
    }

    /**
     * Waits for the thumbnail of a newly added image, querying the media
     * store up to 10 times at 100 ms intervals; if it is still missing,
     * creates the thumbnail directly and checks once more.
     * */
    boolean retryGetThumb(final String filePath) {
        boolean result = false;
        Logger.error(LC, "Start retry get thumb, file=" + filePath);
        // Ten rounds of 100 ms sleep give roughly one second before the fallback. The sleep comes
        // first in each round, so the first query runs after 100 ms.
        int count = 10;
        while(count-- > 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop keeps polling and the interrupt status
                // stays cleared.
                Logger.debug(LC, e.toString());
            }
            ImageInfo2 imgInfo = queryImageByPath(filePath);
            if (imgInfo != null &&
                    imgInfo.thumbnailPath != null) {
                // Once the media store shows a thumbnail path, the async step sends the add result
                // to the client and the loop stops.
                createThumbnailAsync(imgInfo.id, imgInfo.filePath);
                result = true;
                break;
            }
        }
        // create the thumbnail ourselves
        if (!result) {
            ImageInfo2 imgInfo = queryImageByPath(filePath);
            if (imgInfo != null &&
                    imgInfo.id > 0) {
                ImageManager2.createThumbnail(imgInfo);
                imgInfo = queryImageByPath(filePath);
                if (imgInfo != null &&
                        imgInfo.thumbnailPath != null) {
                    createThumbnailAsync(imgInfo.id, imgInfo.filePath);
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Looks up one row by _id through MediaUtil.query2 with the stored context. Returns null when
     * the cursor is null, empty or cannot move to its first row, and closes the cursor in each
     * non-null case.
     */
    public final ImageInfo2 queryImageById(final long id) {
        ImageInfo2 result = null;

        // id field
        String selectArgs[] = new String[1];
        selectArgs[0] = id + "";
        Cursor cursor = MediaUtil.query2(context,
                ImageManager.EXTERNAL_IMAGE_URI, null,
                ImageManager.ID_SELECTION,
                selectArgs,
                null);

        if(cursor!=null){
            if (cursor != null && cursor.getCount() == 0){
                cursor.close();
            }
            else {
                if(cursor.moveToFirst()){
                    result = new ImageInfo2(ImageManager2.getInstance(), cursor);
                }
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Looks up by lowercased path against PATH_SELECTION; a null path returns null without a
     * query. Cursor handling matches queryImageById, and only the first row is used.
     */
    private ImageInfo2 queryImageByPath(final String path) {
        ImageInfo2 result = null;
        if(null != path){
            // path field
            String selectArgs[] = new String[1];
            selectArgs[0] = path.toLowerCase();
            Cursor cursor = MediaUtil.query2(context,
                    ImageManager.EXTERNAL_IMAGE_URI, null,
                    ImageManager.PATH_SELECTION,
                    selectArgs,
                    null);

            if(cursor!=null){
                if (cursor != null && cursor.getCount() == 0){
                    cursor.close();
                }
                else {
                    if(cursor.moveToFirst()){
                        result = new ImageInfo2(ImageManager2.getInstance(), cursor);
                    }
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * Wraps the single id, a result code of 0 and the path in parallel lists, then builds and
     * pushes the report on a new thread so the caller is not blocked.
     */
    private void createThumbnailAsync(final long id, final String file) {
        final Vector<Long> ids = new Vector<Long>();
        final Vector<Integer> results = new Vector<Integer>();
        final ArrayList<String> paths = new ArrayList<String>();

        ids.add(id);
        results.add(0);
        paths.add(file);

        // open a new thread to do this
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray result_list = new JSONArray();
                try {
                    // send the create result
                    for (int i = 0; i < paths.size(); i++) {
                        long thumbId = ids.get(i);
                        int result = results.get(i);
                        String path = paths.get(i);

                        // The item is added before any thumbnail is made, so it always reports
                        // result 0 whether or not creation later works; the id is sent as a
                        // string.
                        JSONObject result_item = new JSONObject();
                        result_item.put("path", path);
                        result_item.put("result", result);
                        result_item.put("id", thumbId + "");

                        result_list.put(result_item);

                        // start create thumbnail
                        ImageInfo2 info = queryImageById(thumbId);
                        if (info != null && info.thumbnailPath == null) {
                            Logger.error(LC, "_SendAddImageResult: start create Thumbnail!");

                            ImageManager2.createThumbnail(info);

                            Logger.error(LC, "_SendAddImageResult: end create Thumbnail!");
                        }
                    }
                    JSONObject object = new JSONObject();
                    object.put("result_list", result_list);
                    Logger.info("time", "Send addImageresult:" + object.toString());

                    // push the report
                    JSONObject reportObj = new JSONObject();
                    reportObj.put("data", object);

                    // The push wraps the list as {"data":{"result_list":[...]}} and sends it with
                    // message id 2051. A JSONException is logged and nothing is pushed.
                    PushHub.getInstance().pushMessage((short) 2051, reportObj);
                } catch (JSONException e) {
                    Logger.debug(LC, e.toString());
                }
            }
        });
        thread.start();
    }

    /**
     * "urgent" is required and becomes the batch's scanning flag, while "img_id_list" is optional,
     * so a missing list gives an empty batch. The id strings go into the batch's paths list.
     */
    private PendingBatch parseIdList(Packet msg) throws JSONException {
        PendingBatch pending = null;
        if (msg != null) {
            pending = new PendingBatch(this);
            JSONObject json = msg.getJson();
            pending.scanning = json.getBoolean("urgent");

            JSONObject content = json;
            JSONArray imgIdList = null;
            if (content.has("img_id_list")) {
                imgIdList = content.getJSONArray("img_id_list");
            }
            if (imgIdList != null) {
                for (int i = 0; i < imgIdList.length(); i++) {
                    JSONObject static_item = imgIdList.getJSONObject(i);
                    String id = static_item.getString("id");
                    if (id != null) {
                        pending.paths.add(id);
                    }
                }
            }
        }

        return pending;
    }

    /**
     * Synchronized so one caller's setContext and insert2 run together before another caller's
     * setContext can intervene.
     */
    private synchronized void enqueueThumbnails(Vector<BaseQueue> images, Context context, boolean scanning) {
        ThumbnailFactory2.getInstance().setContext(context);
        ThumbnailFactory2.getInstance().insert2(images, scanning);
    }

    /**
     * Replies with external and internal storage sizes from DeviceInfo under externalsize and
     * internalsize. A JSONException is logged and the reply still goes out with whatever fields
     * were set; a null request or context gives null.
     */
    private static Packet getAllImagesSize2(Context context, Packet msg) {
        Packet reply = null;

        if (msg != null &&
                context != null) {
            reply = new Packet();
            reply.setCmd(msg.getCmd());
            reply.setSubCmd(msg.getSubCmd());
            reply.setTimeStamp(msg.getTimeStamp());

            JSONObject content = new JSONObject();
            JSONObject reportObj = null;
            try {
                long sizeExternal = DeviceInfo.getExternalSize(context);
                long sizeInternal = DeviceInfo.getInternalSize(context);
                content.put("externalsize", sizeExternal);
                content.put("internalsize", sizeInternal);
            } catch (JSONException e) {
                Logger.debug(LC, e.toString());
            }

            reportObj = JsonResults.buildResultWithData(true, content);
            reply.setJson(reportObj);
            Logger.debug(LC, "getAllImagesSize() reply json = " + reportObj.toString());
        }
        else {
            Logger.debug(LC, "getAllImagesSize() null return");
        }

        return reply;
    }

}
