package com.drarivik.export_jar.manager;

import android.app.WallpaperManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.drarivik.export_jar.datamanager.db.ImageDB;
import com.drarivik.ShouJiKongService.core.bean.BaseQueue;
import com.drarivik.export_jar.framework.file.DelMediaQueueManagerNew;
import com.drarivik.export_jar.media.BitmapDecoder;
import com.drarivik.export_jar.media.ImageInfo2;
import com.drarivik.export_jar.media.MediaManager;
import com.drarivik.export_jar.media.MediaScannerNew;
import com.drarivik.export_jar.media.MediaUtil;
import com.drarivik.export_jar.media.RecycleBin;
import com.drarivik.export_jar.media.ThumbnailFactory;
import com.drarivik.export_jar.media.ThumbnailFactory2;
import com.drarivik.export_jar.media.bean.AlbumInfo;
import com.drarivik.export_jar.media.bean.ImageInfo;
import com.drarivik.export_jar.net_core.CMsgHandler;
import com.drarivik.export_jar.net_core.CMsgPackage;
import com.drarivik.export_jar.net_core.CMsgPush;
import com.drarivik.export_jar.sysinfo.SystemInfo;
import com.drarivik.export_jar.util2.RecursiveFileObserver;
import com.drarivik.export_jar.util2.ResponseBuilder;
import com.drarivik.export_jar.util2.AppLog.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Vector;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton handling the image commands listed in cmdCodes and reporting newly created DCIM files
 * upward.
 */
public final class ImageManager implements ReplyHandler {

    private static final String TAG = "CImageManager";

    /**
     * 外部存储图片URI
     */
    private static final Uri externalImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * 按路径查询图片的条件
     */
    private static final String PATH_SELECTION = String.format("LOWER(%s)=?", MediaStore.Images.ImageColumns.DATA);

    /**
     * 按ID查询图片的条件
     */
    private static final String ID_SELECTION = String.format("%s=?", MediaStore.Images.ImageColumns._ID);


    private static String dcimPath = null;
    private static ArrayList<String> paths = null;
    /**
     * 单例
     */
    private static final ImageManager instance = new ImageManager();
    private RecursiveFileObserver fileWatcher = null;
    private ImageScanThread weixinScanThread = null;
    /**
     * 本机图片总数
     */
    private int totalImageCount = 0;
    Context context = null;
    /*
     * 关于缩略图的
     */
    private ThumbnailFactory mediaManager = null;

    /*
     * 接受的命令
     */

    private final short cmdCodes[] =
            {CMsgPackage.CMD_CLEAN_RECYCLE_BIN, CMsgPackage.CMD_GET_BUCKET_LIST, CMsgPackage.CMD_GET_BUCKETS_INFO,
             CMsgPackage.CMD_GET_IMG_INFO_LIST, CMsgPackage.CMD_GENERATE_THUMBNAIL, CMsgPackage.CMD_ADD_IMG_LIST,
             CMsgPackage.CMD_SET_AS_WALL_PAPER, CMsgPackage.CMD_DELETE_IMG, CMsgPackage.CMD_GET_INCRESE_IMG_LIST,
             CMsgPackage.CMD_RECOVER_LAST_TIME_DELETE_IMG, CMsgPackage.CMD_RECOVER_DELETE_IMG, CMsgPackage.CMD_GET_WEIXIN_IMAGES,
             CMsgPackage.CMD_PUSH_WEIXIN_IMAGE, CMsgPackage.CMD_GET_ALLIMAGES_SIZE};

    private ImageManager() {

    }

    public static final ImageManager getInstance() {
        return instance;
    }


    private static CMsgPackage buildAllImagesSizeReply(Context context, CMsgPackage recvMsg) {

        CMsgPackage result = null;
        if (recvMsg != null && context != null) {
            result = new CMsgPackage();
            // The reply copies the request's command, sequence and version headers so the peer can
            // pair it with its request. Every reply builder in this class does the same.
            result.setMsgHeadCmd(recvMsg.getMsgHeadCmd());
            result.setMsgHeadSeq(recvMsg.getMsgHeadSeq());
            result.setMsgHeadVer(recvMsg.getMsgHeadVer());
            JSONObject data = new JSONObject();

            // If a size cannot be put, the error is only logged and the reply still reports
            // success with whatever fields were added.
            try {

                // 封装响应
                data.put("externalsize", SystemInfo.getExternalImagesSize(context));
                data.put("internalsize", SystemInfo.getInternalImagesSize(context));
            } catch (JSONException e) {
                Logger.debug(TAG, e.toString());
            }

            JSONObject callBack = ResponseBuilder.jsonResult(true, data);
            result.setJsonData(callBack);
            Logger.debug(TAG, "getAllImagesSize() reply json = " + callBack.toString());
        } else {
            Logger.debug(TAG, "getAllImagesSize() null return");
        }
        return result;
    }

    private static CMsgPackage buildImageListReply(Context context, CMsgPackage recvMsg,
            ImageScanState state, ArrayList<ImageInfo> imageList) throws JSONException {

        CMsgPackage result = null;
        if (context != null && recvMsg != null && state != null && imageList != null) {
            JSONObject data = new JSONObject();

            JSONArray jsonImgList = new JSONArray();

            int size = 0;
            int next_pos = -1;
            result = new CMsgPackage();
            // If no more than batchCount rows came back, this is the last page and next_pos is -1.
            // Otherwise the extra look-ahead row is dropped and next_pos moves on by one batch.
            // For example, with pos=40 and count=20, a query returning 21 rows gives next_pos=60
            // and sends 20 images.
            if (imageList.size() <= state.batchCount) {
                size = imageList.size();
                next_pos = -1;
            } else {
                next_pos = state.fileCount + state.batchCount;
                size = imageList.size() - 1;
            }

            // 下一次pos
            data.put("next_pos", next_pos);

            for (int i = 0; i < size; i++) {
                jsonImgList.put(imageList.get(i).ToJson());
            }

            data.put("img_list_info", jsonImgList);
            result.setMsgHeadCmd(recvMsg.getMsgHeadCmd());
            result.setMsgHeadSeq(recvMsg.getMsgHeadSeq());
            result.setMsgHeadVer(recvMsg.getMsgHeadVer());
            result.setJsonData(ResponseBuilder.jsonResult(true, data));
        }
        return result;
    }

    /**
     * 生成缩略图
     */
    private CMsgPackage generateThumbnails(Context context, IoSession socketMgr,
            CMsgPackage recvMsg) throws JSONException {

        CMsgPackage result = recvMsg;
        if (context != null && socketMgr != null && recvMsg != null) {
            PendingMediaQueue generateThumbTask = parseThumbnailRequest(recvMsg);
            String[] selectionArgs = new String[generateThumbTask.pending.size()];

            Logger.debug(TAG, "_generatethumbnail() size = " + selectionArgs.length);

            StringBuilder selection = new StringBuilder();
            boolean first = true;

            for (int i = 0; i < generateThumbTask.pending.size(); i++) {
                if (!first) {
                    selection.append(" OR ");
                }
                // Builds "_id=? OR _id=? ..." with one placeholder per requested id. Every
                // MediaStore _ID constant is the BaseColumns "_id" column, so the Audio constant
                // selects image ids here. An empty id list gives an empty where string.
                selection.append(MediaStore.Audio.Media._ID).append("=?");
                selectionArgs[i] = generateThumbTask.pending.get(i);
                first = false;
            }

            String where = selection.toString();
            Vector<BaseQueue> images = new Vector<BaseQueue>(
                    ImageDB.getInstance().getImageListFiltered(selectionArgs, where, false, context));
            processQueue(images, context, generateThumbTask.finished);

            if (recvMsg != null) {
                result = new CMsgPackage();
                result.setMsgHeadCmd(recvMsg.getMsgHeadCmd());
                result.setMsgHeadSeq(recvMsg.getMsgHeadSeq());
                result.setMsgHeadVer(recvMsg.getMsgHeadVer());

                JSONObject callback = ResponseBuilder.stringResult(true, "success");
                result.setJsonData(callback);
            }
        }
        return result;
    }

    private CMsgPackage buildWeixinScanReply(CMsgPackage recvMsg) {

        CMsgPackage res = null;

        if (recvMsg != null) {

            JSONObject json = new JSONObject();
            JSONArray weixinArray = new JSONArray();

            res = new CMsgPackage();
            res.setMsgHeadCmd(recvMsg.getMsgHeadCmd());
            res.setMsgHeadSeq(recvMsg.getMsgHeadSeq());
            res.setMsgHeadVer(recvMsg.getMsgHeadVer());

            weixinArray.put("ok!scanning...");
            try {
                json.put("SCAN_WEIXIN_IMAGES", weixinArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            res.setJsonData(ResponseBuilder.jsonResult(true, json));

            // Any scan still running is cancelled before a new one starts, so at most one scan
            // thread is referenced at a time. The reply goes out at once, before scanning
            // finishes.
            if (weixinScanThread != null && weixinScanThread.isAlive()) {
                weixinScanThread.cancel();
                weixinScanThread = null;
            }
            weixinScanThread = new ImageScanThread();
            weixinScanThread.start();
        }

        return res;
    }

    private CMsgPackage buildAlbumListReply(ArrayList<AlbumInfo> albums, CMsgPackage recvMsg) {

        CMsgPackage retMsg = null;
        if (recvMsg == null) {
            Logger.warn(TAG, "_allImageAlbumToMsg null return");
        } else {

            // json数据包
            retMsg = new CMsgPackage();
            retMsg.setMsgHeadCmd(recvMsg.getMsgHeadCmd());
            retMsg.setMsgHeadSeq(recvMsg.getMsgHeadSeq());
            retMsg.setMsgHeadVer(recvMsg.getMsgHeadVer());

            JSONArray jsonDirList = new JSONArray();

            try {

                if (albums != null) {

                    // 循环遍历album列表
                    for (AlbumInfo album : albums) {

                        // Side effect: each album's image count is added to totalImageCount, which
                        // getReply2 reads straight after this call.
                        jsonDirList.put(album.toJson());
                        totalImageCount += album.getImageCount();
                    }
                }

                // If an album fails to serialize, the error is logged and the returned package
                // carries no JSON data.
                retMsg.setJsonData(ResponseBuilder.successWithData(jsonDirList));
            } catch (JSONException e) {
                Logger.warn(TAG, e.toString());
            }
        }

        return retMsg;
    }

    /**
     * 新建图片文件监听
     */
    private class FileCreatedListener implements RecursiveFileObserver.OnFileCreatedListener {

        /**
         * Runs on the file observer's callback, and retryGetThumb can block it for about a second
         * per new file.
         */
        public void onFileCreated(String path) {
            retryGetThumb(path);
        }
    }

    /**
     * 通知上行用户新增图片
     */
    private void sendAddImageResult(final long id, final String filePath) {
        final Vector<Long> idList = new Vector<Long>();
        final Vector<Integer> resultList = new Vector<Integer>();
        final ArrayList<String> pathList = new ArrayList<String>();
        idList.add(Long.valueOf(id));
        resultList.add(Integer.valueOf(0));
        pathList.add(filePath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < pathList.size(); i++) {
                        long listID = idList.get(i).longValue();
                        int listResult = resultList.get(i).intValue();
                        String path_tmp = pathList.get(i);
                        JSONObject obj = new JSONObject();
                        obj.put("path", path_tmp);
                        obj.put("result", listResult);
                        obj.put("id", String.valueOf(listID));
                        array.put(obj);
                        ImageInfo2 item = queryImageById(listID);
                        if (null != item && null == item.thumbnailPath) {
                            Logger.warn(TAG, "_SendAddImageResult: start create Thumbnail!");
                            BitmapDecoder.createThumbnail(item);
                            Logger.warn(TAG, "_SendAddImageResult: end create Thumbnail!");
                        }
                    }
                    JSONObject res = new JSONObject();
                    res.put("result_list", array);
                    Logger.info("time", "Send addImageresult:" + res.toString());
                    JSONObject object = new JSONObject();
                    object.put("data", res);
                    CMsgPush.getInstance().pushMsg(CMsgPackage.CMD_PUSH_IMG_INCREASED, object);
                } catch (JSONException e) {
                    Logger.debug(TAG, e.toString());
                }
            }
        }).start();
    }

    /**
     * 生成缩略图队列
     */
    private synchronized void processQueue(Vector<BaseQueue> images, Context context, boolean finished) {
        ThumbnailFactory imageManager;
        imageManager = ThumbnailFactory.getInstance();
        imageManager.setContext(context);

        // finished carries the request's "urgent" flag.
        imageManager.insert2(images, finished);
    }

    /**
     * 尝试重新获取缩略图路径
     */
    boolean retryGetThumb(String filePath) {
        Logger.warn(TAG, "Start retry get thumb, file=" + filePath);
        boolean result = true;
        int tryTime = 10;
        // Polls up to 10 times, 100 ms apart, for roughly one second in all, giving the media
        // store time to index the new file and produce a thumbnail.
        while (tryTime-- > 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Logger.debug(TAG, e.toString());
            }

            ImageInfo2 item = queryImageByPath(filePath);
            if (null != item && null != item.thumbnailPath) {
                sendAddImageResult(item.imageId, item.filePath);
                return result;
            }
        }

        // After polling runs out, the thumbnail is built directly, but only if the media store
        // already has a row for the file (imageId > 0). If it has no row, false is returned and
        // nothing is sent upward.
        ImageInfo2 item = queryImageByPath(filePath);
        if (null != item && item.imageId > 0) {
            BitmapDecoder.createThumbnail(item);
            item = queryImageByPath(filePath);
            if (null != item && null != item.thumbnailPath) {
                sendAddImageResult(item.imageId, item.filePath);
                return result;
            }
        }
        result = false;
        return result;
    }

    private ImageScanState parseImageRequest(CMsgPackage recvMsg) {

        ImageScanState state = null;

        if (recvMsg != null) {
            // The state is created before parsing, so a missing key leaves a non-null state with
            // default fields (null path, zero counts) rather than returning null.
            try {
                state = new ImageScanState();
                JSONObject data = recvMsg.getJsonData();
                state.path = data.getString("bucket_id");
                state.batchCount = data.getInt("count");
                state.fileCount = data.getInt("pos");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return state;
    }

    private PendingMediaQueue parseThumbnailRequest(CMsgPackage recvMsg) throws JSONException {

        PendingMediaQueue generateTask = null;
        if (recvMsg != null) {
            generateTask = new PendingMediaQueue();

            JSONObject data = recvMsg.getJsonData();
            // "urgent" is required, and getBoolean throws if it is absent. A missing img_id_list
            // just leaves pending empty.
            generateTask.finished = data.getBoolean("urgent");

            JSONArray jsonImgIdList;
            if (data.has("img_id_list")) {
                jsonImgIdList = data.getJSONArray("img_id_list");
            } else {
                jsonImgIdList = null;
            }

            // 不空
            if (jsonImgIdList != null) {
                String id;
                for (int i = 0; i < jsonImgIdList.length(); i++) {
                    id = jsonImgIdList.getJSONObject(i).getString("id");
                    if (id != null) {
                        generateTask.pending.add(id);
                    }
                }
            }
        }

        return generateTask;
    }

    private ImageInfo2 queryImageByPath(String path) {
        Cursor c = null;
        ImageInfo2 item = null;
        if (null != path) {
            String[] projection = null;
            // PATH_SELECTION compares LOWER(_data), so the argument is lowercased too and the
            // lookup ignores case.
            String[] pathSelectionArgs = new String[] {path.toLowerCase()};
            String sortOrder = null;
            c =
                    MediaUtil.safeQuery(context, externalImageUri, projection, PATH_SELECTION,
                            pathSelectionArgs, sortOrder);
            if (null != c) {
                if (c == null || c.getCount() == 0) {
                    c.close();
                } else {
                    if (c.moveToFirst()) {
                        item =
                                new ImageInfo2(Objects.requireNonNull(BitmapDecoder.getInstance()),
                                        c);
                    }
                    c.close();
                }
            }
        }
        return item;
    }

    private CMsgPackage deleteImagesReply(Context context, IoSession socketMgr, CMsgPackage result)
            throws JSONException {

        CMsgPackage ret = null;
        if (context != null && socketMgr != null && result != null) {

            // 解析删除请求
            ArrayList<BaseQueue> images = parseDelRequest(context, result);

            // 生成删除图片队列
            if (images != null) {
                // A new result callback is registered before every delete, and deletion starts
                // before the reply is built. The reply only says "wait callback", because deletion
                // finishes asynchronously.
                DelMediaQueueManagerNew.getInstance().registerDelMediaImpl(
                        new DelMediaResultCallback(this, (byte) 0));
                DelMediaQueueManagerNew.getInstance().startDelMedia(images, context);

                // 记录待回收的路径
                ArrayList<String> parentPaths = new ArrayList<String>();

                // The parent paths of this batch are stored under the current time in
                // milliseconds. That key lets a later recover command find the most recent delete.
                long id = System.currentTimeMillis();

                for (int i = 0; i < images.size(); i++) {
                    // Each element returned by queryDeleteQueue is cast to ImageInfo, so any other
                    // BaseQueue type there throws ClassCastException.
                    ImageInfo info = (ImageInfo) images.get(i);
                    String path = info.getPath();

                    if (info != null && path != null) {

                        RecycleBin.getInstance().prepareRecycle(path, parentPaths);
                    }
                }
                RecycleBin.getInstance().pendingDeletes.put(id, parentPaths);
            }

            if (result == null) {
                ret = null;
            } else {
                ret = new CMsgPackage();
                JSONObject resultCmd = null;
                ret.setMsgHeadCmd(result.getMsgHeadCmd());
                ret.setMsgHeadSeq(result.getMsgHeadSeq());
                ret.setMsgHeadVer(result.getMsgHeadVer());
                resultCmd = ResponseBuilder.stringResult(true, "wait callback");
                ret.setJsonData(resultCmd);
            }
        }
        return ret;
    }

    private ArrayList<BaseQueue> parseDelRequest(Context context, CMsgPackage recvMsg)
            throws JSONException {
        ArrayList<BaseQueue> imageList = null;
        if (context != null && recvMsg != null) {
            JSONObject data = recvMsg.getJsonData();
            JSONArray jsonImgIdList;
            // image_id_list is required. A missing key throws JSONException up to getReply2.
            jsonImgIdList = data.getJSONArray("image_id_list");

            String[] selectionArgs = new String[jsonImgIdList.length()];
            StringBuilder selection = new StringBuilder();
            boolean first = true;
            for (int i = 0; i < jsonImgIdList.length(); i++) {
                if (!first) {
                    selection.append(" OR ");
                }
                // Same "_id=? OR ..." construction as generateThumbnails, with one bound argument
                // per entry of image_id_list.
                selection.append(MediaStore.Audio.Media._ID).append("=?");
                selectionArgs[i] = jsonImgIdList.getJSONObject(i).getString("id");
                first = false;

            }
            String where = selection.toString();
            ImageDB imageDB = ImageDB.getInstance();
            imageList = imageDB.getImageQueues(selectionArgs, where, context);
        }

        return imageList;
    }

    /**
     * 注销资源
     */
    public static void destroy2() {
        try {

            ThumbnailFactory.getInstance().stopAll();
        } catch (Exception e) {
            Logger.debug(TAG, "destroy() e = " + e.getMessage());
        }
    }

    /**
     * 返回命令处理
     */
    @Override
    public final CMsgPackage getReply2(short cmd, IoSession socketMgr, CMsgPackage recvMsg)
            throws IOException, InterruptedException, JSONException {

        if (recvMsg == null) {
            Logger.debug(TAG, "getReply() recvMsg == null");
            return null;
        }
        CMsgPackage resultPackage = null;
        Logger.debug(TAG, "getReply() cmd = " + cmd);

        // Only codes with a case here produce a reply. Registered codes such as
        // CMD_PUSH_WEIXIN_IMAGE fall to default and return null, and CMD_GET_BUCKETS_INFO only logs.
        switch (cmd) {
            case CMsgPackage.CMD_GET_BUCKETS_INFO:
                Logger.debug(TAG, "[getReply] cmd => CMD_GET_BUCKETS_INFO");
                break;

            case CMsgPackage.CMD_GET_IMG_INFO_LIST:
                Logger.debug(TAG, "[getReply] cmd => CMD_GET_IMG_INFO_LIST");
                // Until registerCallbacks has stored a context, this and most other branches
                // return null.
                if (context != null && recvMsg != null) {
                    ImageScanState state = parseImageRequest(recvMsg);
                    ArrayList<ImageInfo> imageList = com.drarivik.export_jar.datamanager.ImageManager.queryImagesByBucket(
                            context, state.path, state.fileCount, state.batchCount + 1);
                    resultPackage = buildImageListReply(context, recvMsg, state, imageList);
                }
                break;

            case CMsgPackage.CMD_GENERATE_THUMBNAIL:
                Logger.debug(TAG, "[getReply] cmd => CMD_GENERATE_THUMBNAIL");
                resultPackage =
                        generateThumbnails(context, socketMgr, recvMsg);
                Thread.sleep(1);
                break;

            case CMsgPackage.CMD_GET_BUCKET_LIST:
                Logger.debug(TAG, "[getReply] cmd => CMD_GET_BUCKET_LIST");
                if (context != null && recvMsg != null) {
                    // buildAlbumListReply adds every album's count onto totalImageCount, so it
                    // must be reset before each album query or the totals pile up across requests.
                    totalImageCount = 0;
                    ImageDB imageDB = ImageDB.getInstance();
                    ArrayList<AlbumInfo> albums = imageDB.getAllAlbums(context);
                    resultPackage = buildAlbumListReply(albums, recvMsg);
                }
                // With 1000 or more images, thumbnail generation drops to a single worker in both
                // factories. Smaller libraries get two workers.
                if (totalImageCount >= 1000) {
                    ThumbnailFactory2.resetCorePoolSize();
                    ThumbnailFactory2.setMaxPoolSize(1);
                    ThumbnailFactory.setThreadCount(1);
                } else {
                    ThumbnailFactory2.resetCorePoolSize();
                    ThumbnailFactory2.setMaxPoolSize(2);
                    ThumbnailFactory.setThreadCount(2);
                }
                break;

            case CMsgPackage.CMD_DELETE_IMG:
                Logger.debug(TAG, "[getReply] cmd => CMD_DELETE_IMG");
                resultPackage =
                        deleteImagesReply(context, socketMgr, recvMsg);
                break;

            case CMsgPackage.CMD_ADD_IMG_LIST:
                Logger.debug(TAG, "[getReply] cmd => CMD_ADD_IMG_LIST");
                if (context != null && socketMgr != null && recvMsg != null) {

                    resultPackage = new CMsgPackage();
                    resultPackage.setMsgHeadCmd(recvMsg.getMsgHeadCmd());
                    resultPackage.setMsgHeadSeq(recvMsg.getMsgHeadSeq());
                    resultPackage.setMsgHeadVer(recvMsg.getMsgHeadVer());

                    // 解析请求
                    ArrayList<String> imagePaths = parseImagePaths(recvMsg);

                    if (imagePaths != null) {
                        // 添加图片
                        MediaScannerNew mediaScanner =
                                new MediaScannerNew(context, imagePaths,
                                        MediaScannerNew.ScannerType.ADDIMAGE);
                        mediaScanner.startScannerByPush();
                    }

                    resultPackage.setJsonData(ResponseBuilder.stringResult(true, "ok"));
                }
                break;

            case CMsgPackage.CMD_SET_AS_WALL_PAPER:
                Logger.debug(TAG, "[getReply] cmd => CMD_SET_AS_WALL_PAPER");
                if (context != null && socketMgr != null && recvMsg != null) {

                    // 图片ID
                    long iImageId;
                    if (recvMsg == null) {
                        iImageId = 0;
                    } else {
                        String sImageId = recvMsg.getJsonData().getString("image_id");
                        iImageId = Long.parseLong(sImageId);
                    }
                    int res;
                    // 查询图片
                    ImageDB imageDB;
                    imageDB = ImageDB.getInstance();
                    ImageInfo image = imageDB.getImageInfoById(iImageId, context);
                    if (image != null) {
                        File file;
                        file = new File(image.path);
                        if (file != null && file.exists()) {
                            res = setAsWallPaper(context, image);
                        } else {
                            // 文件丢失
                            res = 2;
                        }
                    } else {
                        // 没有这个ID图片
                        res = 1;
                    }

                    if (recvMsg != null) {

                        JSONObject dataObject = new JSONObject();
                        CMsgPackage myEncode = null;
                        JSONObject callBack = null;
                        dataObject.put("result", res);
                        callBack = ResponseBuilder.jsonResult(true, dataObject);
                        // 发送结果
                        myEncode = new CMsgPackage();
                        myEncode.setMsgHeadCmd(recvMsg.getMsgHeadCmd());
                        myEncode.setMsgHeadSeq(recvMsg.getMsgHeadSeq());
                        myEncode.setMsgHeadVer(recvMsg.getMsgHeadVer());
                        myEncode.setJsonData(callBack);
                        resultPackage = myEncode;
                    }
                }
                break;

            case CMsgPackage.CMD_CLEAN_RECYCLE_BIN:
                Logger.debug(TAG, "[getReply] cmd => CMD_CLEAN_RECYCLE_BIN");
                if (context != null && socketMgr != null && recvMsg != null) {
                    CMsgPackage myEncode = null;
                    JSONObject dataObject = new JSONObject();
                    JSONObject callBack = null;
                    myEncode = new CMsgPackage();
                    RecycleBin recycleBin = RecycleBin.getInstance();
                    // Empties the recycle directory and forgets every pending delete, so earlier
                    // deletes can no longer be recovered after this.
                    recycleBin.clearRecycleBin();
                    recycleBin.pendingDeletes.clear();
                    myEncode.setMsgHeadCmd(recvMsg.getMsgHeadCmd());
                    myEncode.setMsgHeadSeq(recvMsg.getMsgHeadSeq());
                    myEncode.setMsgHeadVer(recvMsg.getMsgHeadVer());
                    callBack = ResponseBuilder.jsonResult(true, dataObject);
                    myEncode.setJsonData(callBack);
                    resultPackage = myEncode;
                }
                break;

            case CMsgPackage.CMD_RECOVER_LAST_TIME_DELETE_IMG:
                Logger.debug(TAG, "[getReply] cmd => CMD_RECOVER_LAST_TIME_DELETE_IMG");
                if (context != null && socketMgr != null && recvMsg != null) {
                    resultPackage = new CMsgPackage();
                    resultPackage.setMsgHeadCmd(recvMsg.getMsgHeadCmd());
                    resultPackage.setMsgHeadSeq(recvMsg.getMsgHeadSeq());
                    resultPackage.setMsgHeadVer(recvMsg.getMsgHeadVer());
                    resultPackage.setJsonData(ResponseBuilder.jsonResult(true,
                            RecycleBin.getInstance().recoverLastDeletedResult(context)));
                }
                break;

            case CMsgPackage.CMD_GET_INCRESE_IMG_LIST:
                Logger.debug(TAG, "[getReply] cmd => CMD_GET_INCRESE_IMG_LIST");
                if (context != null && socketMgr != null && recvMsg != null) {
                    JSONObject callBack =
                            com.drarivik.export_jar.datamanager.ImageManager.getIncreaseImage(context);
                    resultPackage = new CMsgPackage();
                    resultPackage.setMsgHeadCmd(recvMsg.getMsgHeadCmd());
                    resultPackage.setMsgHeadSeq(recvMsg.getMsgHeadSeq());
                    resultPackage.setMsgHeadVer(recvMsg.getMsgHeadVer());
                    resultPackage.setJsonData(ResponseBuilder.jsonResult(true, callBack));
                }
                break;

            case CMsgPackage.CMD_RECOVER_DELETE_IMG:
                Logger.debug(TAG, "[getReply] cmd => CMD_RECOVER_DELETE_IMG");
                if (context != null && socketMgr != null && recvMsg != null) {
                    CMsgPackage myEncode = null;
                    JSONObject dataObject = new JSONObject();
                    JSONObject callBack = null;
                    myEncode = new CMsgPackage();
                    myEncode.setMsgHeadCmd(recvMsg.getMsgHeadCmd());
                    myEncode.setMsgHeadSeq(recvMsg.getMsgHeadSeq());
                    myEncode.setMsgHeadVer(recvMsg.getMsgHeadVer());
                    RecycleBin.getInstance().restoreAllWithNewScanner(context);
                    callBack = ResponseBuilder.jsonResult(true, dataObject);
                    myEncode.setJsonData(callBack);
                    resultPackage = myEncode;
                }
                break;
            case CMsgPackage.CMD_GET_WEIXIN_IMAGES:
                Logger.debug(TAG, "[getReply] cmd => CMD_GET_WEIXIN_IMAGES");
                resultPackage = buildWeixinScanReply(recvMsg);
                break;

            case CMsgPackage.CMD_GET_ALLIMAGES_SIZE:
                Logger.debug(TAG, "[getReply] cmd => CMD_GET_ALLIMAGES_SIZE");
                resultPackage = buildAllImagesSizeReply(context, recvMsg);
                break;

            default:
                // 没有实现
                break;
        }

        return resultPackage;

    }

    /**
     * Returns 0 after setting the wallpaper, or 3 when context or image is null. The caller adds 1
     * for an unknown id and 2 for a missing file.
     */
    private int setAsWallPaper(Context context, ImageInfo image) throws IOException {
        int res;
        if (context != null && image != null) {
            WallpaperManager wManager = WallpaperManager.getInstance(context);
            int width = wManager.getDesiredMinimumWidth();
            int height = wManager.getDesiredMinimumHeight();
            // 处理壁纸
            if (width <= 0 || height <= 0) {
                WindowManager windowManager =
                        (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                width = windowManager.getDefaultDisplay().getWidth() * 2;
                height = windowManager.getDefaultDisplay().getHeight();
            }
            // The larger of the two target sides is passed as the decode bound before the bitmap
            // is zoomed to the exact width and height.
            int sampleSize = Math.max(width, height);
            Bitmap mBitmap = BitmapDecoder.decodeSampled(image.path, sampleSize);
            mBitmap = MediaUtil.zoomBitmap(mBitmap, width, height, "ZOOM");
            wManager.setBitmap(mBitmap);
            res = 0;
        } else {
            res = 3;
        }
        return res;
    }

    private static ArrayList<String> parseImagePaths(CMsgPackage recvMsg) throws JSONException {

        ArrayList<String> imagePaths;
        // 空
        if (recvMsg == null) {
            imagePaths = null;
        } else {
            imagePaths = new ArrayList<String>();
            JSONObject json = recvMsg.getJsonData();

            // image_path_list is required, and each entry must be an object with a "path" string.
            JSONArray jsonImgPathList = json.getJSONArray("image_path_list");
            for (int i = 0; i < jsonImgPathList.length(); i++) {
                String path = jsonImgPathList.getJSONObject(i).getString("path");

                if (path != null) {
                    imagePaths.add(path);
                }

            }
        }

        return imagePaths;
    }


    /**
     * 查询图片
     */
    public final ImageInfo2 queryImageById(long id) {
        Cursor c = null;
        ImageInfo2 item = null;

        String[] projection = null;
        String[] selectionArgs = {String.valueOf(id)};
        String sortOrder = null;
        c =
                MediaUtil.safeQuery(context, externalImageUri, projection, ID_SELECTION,
                        selectionArgs, sortOrder);
        if (null != c) {
            if (c == null || c.getCount() == 0) {
                c.close();
            } else {
                if (c.moveToFirst()) {
                    item =
                            new ImageInfo2(Objects.requireNonNull(BitmapDecoder.getInstance()),
                                    c);
                }
                c.close();
            }
        }
        return item;
    }

    /**
     * 注册回调
     */
    public final void registerCallbacks(Context context, CMsgHandler socketMgr) {

        if (context != null && socketMgr != null) {
            this.context = context;

            // 注册命令
            for (short cmdCode : cmdCodes) {
                socketMgr.registerJsonCmdCallback(cmdCode, this);
            }

            // 注册图片目录监听
            if (dcimPath == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dcimPath =
                            Environment
                                    .getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_DCIM).toString();
                } else {
                    dcimPath =
                            Environment.getExternalStorageDirectory().getPath() + "/" + "DCIM";
                }
            }
            // Each call creates and starts a new watcher on DCIM and replaces the reference to any
            // earlier one.
            fileWatcher = new RecursiveFileObserver(dcimPath, new FileCreatedListener());
            fileWatcher.startWatching();
        }

    }


    /**
     * 描述：生成缩略图请求
     */
    class PendingMediaQueue {

        boolean finished;
        ArrayList<String> pending;

        public PendingMediaQueue() {
            pending = new ArrayList<String>();
        }
    }

    /**
     * 描述：查询图片
     */
    class ImageScanState {
        String path;
        int fileCount;
        int batchCount;
    }

    /**
     * 描述：扫描微信图片
     */
    private class ImageScanThread extends Thread {

        private static final int MAX_DEEP = 6;
        private final File baseDir;
        private ArrayList<String> mPaths;
        private boolean isCancel;
        private int totalPathCount = 0;

        public ImageScanThread() {
            super();
            String sdDir = "/sdcard";
            baseDir = new File(sdDir);
            mPaths = new ArrayList<String>();
            isCancel = false;

        }

        @Override
        public void run() {
            scanImages(baseDir, mPaths, 0);
            Logger.warn(TAG, "WeChat Thread start add images, total count:" + totalPathCount);
            // Nothing is handed to the media scanner if the scan was cancelled or found no files.
            if (!isCancel && !mPaths.isEmpty()) {
                new MediaScannerNew(context, mPaths, MediaScannerNew.ScannerType.LITTLE)
                        .startScannerByPush();
            }
            mPaths = null;
            Logger.warn(TAG, "WeChat Thread exit");
        }

        /**
         * Directories are listed at depths 0 to 5 below /sdcard. Matching file paths are collected
         * into mPaths, and cancel() stops descent at the next check.
         */
        private void scanImages(File parent, ArrayList<String> mPaths, int deep) {
            if (!isCancel) {
                if (deep < MAX_DEEP) {
                    deep++;
                    File[] files = parent.listFiles();
                    if (null != files) {
                        for (File child : files) {
                            if (!child.isFile()) {
                                if (child.isDirectory() && !isCancel) {
                                    scanImages(child, mPaths, deep);
                                }
                            } else {
                                if (child.getAbsolutePath().matches(MediaManager.PATTERN_WECHAT) ||
                                        child.getAbsolutePath().matches(MediaManager.PATTERN_CACHE)) {

                                    mPaths.add(child.getAbsolutePath());
                                    totalPathCount++;
                                    // The break only ends the loop over the current directory.
                                    // Each directory visited afterwards can still add one more
                                    // matching path before it breaks again.
                                    if (totalPathCount > 3000) {
                                        break;
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }

        public void cancel() {
            isCancel = true;
            this.interrupt();
        }
    }
}
