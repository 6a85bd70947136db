/*
 * Serves the PC client's video commands over a MINA session: listing every video, queuing
 * thumbnail generation, registering videos pushed from the PC, and removing media-store records of
 * videos already gone from disk. init must run first; it stores the Context, registers this
 * singleton with the MsgHandler and works out the storage roots, and every handler returns null
 * while the context is still null. Paths always leave in "sdcard0" form through
 * SdcardPath.toSdcard0Path. Paths that arrive are turned back into the emulated form before they
 * touch the file system or MediaStore. isInStorage checks each incoming path against the stored
 * roots before add or thumbnail work goes ahead.
 */
package com.drarivik.ShouJiKongService.server.v2.stub.db;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Thumbnails;
import android.webkit.MimeTypeMap;

import com.drarivik.ShouJiKongService.core.bean.BaseQueue;
import com.drarivik.ShouJiKongService.core.bean.VideoInfo;
import com.drarivik.ShouJiKongService.core.media.AddVideoManager;
import com.drarivik.ShouJiKongService.core.media.VideoThumbnailFactory;
import com.drarivik.ShouJiKongService.checksum.FileChecksum;
import com.drarivik.ShouJiKongService.server.v2.CommandHandler;
import com.drarivik.ShouJiKongService.server.v2.MsgHandler;
import com.drarivik.ShouJiKongService.server.v2.Packet;
import com.drarivik.common.utils.JsonResults;
import com.drarivik.common.utils.StorageUtils;
import com.drarivik.common.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoManager implements CommandHandler {

    private static final VideoManager INSTANCE = new VideoManager();
    /**
     * Every code here is registered with the MsgHandler in init, but handle dispatches only four
     * of them.
     */
    private final short[] commands = {4355, 4356, 4357, 4353, 4354, 4359};
    private Context context = null;
    /**
     * Holds the storage roots in "sdcard0" form after init. The list reply sends them as they are,
     * and isInStorage converts them back to emulated form before comparing.
     */
    public String[] sdCardPaths = null;
    /**
     * Holds the external root plus "/video/", in "sdcard0" form. It is sent to the client as
     * "defautlPath", and init creates the directory if it is missing.
     */
    public String defaultPath = null;

    private VideoManager() {
    }

    public final static VideoManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the reply packet for a registered command. The result is null when inPacket is null,
     * when the handler itself returns null, or when the command has no case here (4356 and 4359).
     */
    @Override
    public final Packet handle(final short cmd, final IoSession session, final Packet inPacket) {
        Packet packet = null;
        if (inPacket != null) {
            LogUtils.debug("CVideoManager", "getReply() cmd = " + cmd);
            switch (cmd) {
                case 4353:
                    packet = getAllVideoList2(inPacket);
                    break;
                case 4354:
                    packet = getVideoThumbnail2(inPacket);
                    break;
                case 4355:
                    packet = addOneVideo2(inPacket);
                    break;
                case 4357:
                    LogUtils.debug("CVideoManager", "getReply() CMsgPackage.CMD_VIDEO_DELETE");
                    packet = deleteOneVideo2(inPacket);
                    break;
            }
        }
        return packet;
    }

    /**
     * Does nothing unless both arguments are non-null. Registration happens before the storage
     * lookup, so if that lookup throws, the handlers stay registered while sdCardPaths or
     * defaultPath may still be null.
     */
    public final void init(final Context ctx, final MsgHandler msgHandler) {
        if (ctx != null && msgHandler != null) {
            context = ctx;
            for (final short cmd : commands) {
                msgHandler.registerHandler(cmd, this);
            }
            try {
                sdCardPaths = StorageUtils.getStoragePaths(context);
                for (int idx = 0, length = sdCardPaths.length; idx < length; idx++) {
                    // Each root is rewritten in place, so sdCardPaths keeps the "sdcard0" spelling
                    // from here on.
                    sdCardPaths[idx] = SdcardPath.toSdcard0Path(sdCardPaths[idx]);
                }
                defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/video/";
                defaultPath = SdcardPath.toSdcard0Path(defaultPath);
                File file = new File(defaultPath);
                if (!file.exists()) {
                    // The mkdirs result is ignored; a failure here only means the reported default
                    // path may not exist.
                    file.mkdirs();
                }
            } catch (Exception e) {
                LogUtils.logException("CVideoManager", e);
            }
        }
    }

    //获取手机的所有视频,包括异常的
    private Packet getAllVideoList2(final Packet inPacket) {
        // Merges MediaStore videos with transfer records from MarketDbUtil into one "result_list".
        // Entries found in both lists are sent once and flagged as PC pushes. Leftover transfer
        // records are sent only when their file still exists. The reply also carries the storage
        // roots and defaultPath. Only JSON and IO errors are caught, and then the packet goes out
        // with just its header copied.
        Packet packet = null;
        if (context != null && inPacket != null) {
            packet = new Packet();
            packet.setCmd(inPacket.getCmd());
            packet.setSubCmd(inPacket.getSubCmd());
            packet.setTimeStamp(inPacket.getTimeStamp());
            LogUtils.debug("CVideoManager", "getAllVideoList() start .....");
            try {
                //查询手机所有的正常视频
                ArrayList<VideoInfo> videoList = queryVideoList();
                //查询异常的视频
                ArrayList<VideoInfo> failVideoList = MarketDbUtil.getTransferVideos(context);
                //整理所有的视频,一起发送给PC端
                JSONArray array = new JSONArray();
                // videoList is null when the MediaStore query found no rows or the context was
                // missing.
                if (videoList != null) {
                    for (int i = 0, size = videoList.size(); i < size; i++) {
                        VideoInfo videoInfo = videoList.get(i);
                        if (videoInfo != null) {
                            JSONObject jsonInfo = new JSONObject();
                            jsonInfo.put("id", String.valueOf(videoInfo.getId()));
                            String videoFilePath = SdcardPath.toSdcard0Path(videoInfo.getPath());
                            if (videoFilePath != null) {
                                // The file's checksum is computed on each listing, so a listing
                                // costs reads in proportion to the total video size.
                                jsonInfo.put("adler32", FileChecksum.computeChecksum(videoFilePath));
                            }
                            jsonInfo.put("video_file_path", videoFilePath);
                            int pos = -1;
                            //如果异常视频已经添加了该视频,把异常视频列表中的该异常视频信息去除
                            if (failVideoList != null) {
                                // The match relies on VideoInfo's equals. Removing the match lets
                                // the later loop send only the transfer records that have no
                                // MediaStore counterpart.
                                pos = failVideoList.indexOf(videoInfo);
                            }
                            if (pos >= 0) {
                                jsonInfo.put("isPcPush", 1);//表示这个视频部分数据为传输过程中的信息, 不完全
                                // The date sent for a pushed video is the one from its transfer
                                // record, not the MediaStore date.
                                jsonInfo.put("date", String.valueOf(failVideoList.remove(pos).getDate_added()));
                            } else {
                                jsonInfo.put("isPcPush", 0);
                                // Sends the later of the two MediaStore timestamps; for example,
                                // added 100 and modified 250 gives "250".
                                jsonInfo.put("date", String.valueOf(Math.max(videoInfo.date_added, videoInfo.date_modified)));
                            }

                            jsonInfo.put("display_name", videoInfo.getDisplay_name());
                            jsonInfo.put("size", String.valueOf(videoInfo.getSize()));
                            jsonInfo.put("type", videoInfo.getMime_type());
                            //时长
                            jsonInfo.put("duration", String.valueOf(videoInfo.getDuration()));
                            //视频分辨率
                            jsonInfo.put("resolution", videoInfo.getResolution());
                            // Videos with no thumbnail row have a null thumb path, and org.json's
                            // put with a null value leaves the key out.
                            jsonInfo.put("thumbnail_path", SdcardPath.toSdcard0Path(videoInfo.getThumb_path()));
                            //封装为JSON
                            array.put(jsonInfo);
                        }
                    }
                }
                //将异常列表中除去正常列表的数据加到发送的JSON中, 此时异常视频不完全
                if (failVideoList != null) {
                        // Transfer-only entries have no "id", "duration" is taken from the record,
                        // and "resolution" is absent.
                        for (VideoInfo videoInfo : failVideoList) {
                            if (videoInfo != null) {
                                String videoFilePath = SdcardPath.toSdcard0Path(videoInfo.getPath());
                                //如果文件已经不存在,则不加到返回列表中
                                File videoFile = new File(videoFilePath);
                                // Stale transfer records whose file is gone are skipped, not
                                // reported.
                                if (videoFile.exists()) {
                                    JSONObject jsonInfo = new JSONObject();
                                    if (videoFilePath != null) {
                                        jsonInfo.put("adler32", FileChecksum.computeChecksum(videoFilePath));
                                    }
                                    jsonInfo.put("video_file_path", videoFilePath);
                                    jsonInfo.put("isPcPush", 1);
                                    jsonInfo.put("display_name", videoInfo.getDisplay_name());
                                    jsonInfo.put("size", String.valueOf(videoInfo.getSize()));
                                    // The extension is taken after the last dot. "/x/a.mp4" gives
                                    // "mp4", which maps to "video/mp4". A leading-dot or dotless
                                    // name gives "", which finds no MIME type, so "type" is
                                    // omitted.
                                    int lastDot = videoFilePath.lastIndexOf(".");
                                    String extensionName = "";
                                    if (lastDot > 0) {
                                        extensionName = videoFilePath.substring(lastDot + 1);
                                    }
                                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                                    jsonInfo.put("type", mime.getMimeTypeFromExtension(extensionName));
                                    jsonInfo.put("date", String.valueOf(videoInfo.getDate_added()));
                                    jsonInfo.put("duration", String.valueOf(videoInfo.getDuration()));
                                    jsonInfo.put("thumbnail_path", SdcardPath.toSdcard0Path(videoInfo.getThumb_path()));
                                    array.put(jsonInfo);
                                }
                            }
                        }
                }
                //sdcard目录
                JSONArray sdList = new JSONArray();
                // Null roots are dropped, so "sdlist" may be shorter than sdCardPaths.
                if (sdCardPaths != null && sdCardPaths.length > 0) {
                    for (int i = 0; i < sdCardPaths.length; i++) {
                        if (sdCardPaths[i] != null) {
                            sdList.put(sdCardPaths[i]);
                        }
                    }
                }
                JSONObject restultDataJson = new JSONObject();
                //把存储路径 和 视频列表加到一起 添加返回结果
                restultDataJson.put("sdlist", sdList);
                restultDataJson.put("result_list", array);

                restultDataJson.put("defautlPath", defaultPath);
                // The data object is wrapped in the shared success envelope from JsonResults.
                JSONObject respJsonObj = JsonResults.buildResultWithData(true, restultDataJson);
                packet.setJson(respJsonObj);

                LogUtils.debug("CVideoManager", "getAllVideoList() json = " + respJsonObj.toString() + " cmd = " + packet.getCmd());
            } catch (JSONException e) {
                LogUtils.logException("CVideoManager", e);
            } catch (IOException e) {
                LogUtils.logException("CVideoManager", e);
            }
        }
        return packet;
    }


    /**
     * Reads every external MediaStore video into VideoInfo objects, skipping rows whose file is no
     * longer on disk. Returns null if there is no context, the query finds nothing, or the query
     * fails before the first row. If it fails midway, the rows read so far are kept.
     */
    private ArrayList<VideoInfo> queryVideoList() {
        ArrayList<VideoInfo> videoList = null;
        if (context == null) {
            return null;
        }

        final String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.RESOLUTION
        };
        // The thumbnail map is loaded once up front, so each video's thumbnail is found by id
        // instead of a query per row.
        final HashMap<Long, String> map = queryThumbnailMap();
        Cursor cursor = null;
        try {
            final Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // Cursor column indexes below follow the order of the projection: 0 is _ID and 8 is
            // RESOLUTION.
            if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst())) {
                videoList = new ArrayList<VideoInfo>(cursor.getCount());
                do {
                    final VideoInfo video = new VideoInfo();
                    final long id = cursor.getLong(0);
                    video.setId(id);
                    String data = cursor.getString(1);
                    File videoFile = new File(data);
                    if (!videoFile.exists()) {
                        LogUtils.debug("CVideoManager", "getVideo list,file no exist!");
                        // In a do-while, continue jumps to the moveToNext test, so missing files
                        // are skipped without stopping the loop.
                        continue;
                    }
                    video.setPath(data);
                    video.setDisplay_name(cursor.getString(2));
                    long videoSize = cursor.getLong(3);
                    // The size comes from the file on disk; the MediaStore SIZE value is only
                    // logged.
                    video.setSize(videoFile.length());
                    LogUtils.debug("CVideoManager", "get video path, size:" + videoSize + " file length:" + videoFile.length());
                    video.setMime_type(cursor.getString(4));
                    video.setDate_added(cursor.getLong(5));
                    video.setDate_modified(cursor.getLong(6));
                    // duration column
                    video.setDuration(cursor.getLong(7));
                    video.setResolution(cursor.getString(8));

                    if (map != null) {
                        video.setThumb_path(map.get(id));
                    }
                    videoList.add(video);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtils.logException("CVideoManager", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                }
            }
        }
        return videoList;
    }

    /**
     * Builds a map from video id to thumbnail file path covering all external video thumbnails.
     * Returns null when there are none or the query fails.
     */
    private HashMap<Long, String> queryThumbnailMap() {
        if (context == null) {
            return null;
        }
        HashMap<Long, String> map = null;
        Cursor cursor = null;
        try {
            final Uri uri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
            final String[] thumbColumn = new String[]{"video_id", "_data"};
            cursor = context.getContentResolver().query(uri, thumbColumn, null, null, null);
            if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst())) {
                map = new HashMap<Long, String>(cursor.getCount());
                boolean loop = true;
                do {
                    final long id = cursor.getLong(0);
                    final String path = cursor.getString(1);
                    if (path != null) {
                        // If several thumbnail rows share one video id, the last row read wins.
                        // Rows with a null path are left out.
                        map.put(id, path);
                    }
                    loop = cursor.moveToNext();
                } while (loop);
            }
        } catch (Exception e) {
            LogUtils.logException("CVideoManager", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                }
            }
        }
        return map;
    }

    /**
     * Queues thumbnail work for the videos in "video_id_list". Each entry needs an "id" and a
     * "video_file_path". The reply is "success" unless parsing or querying throws. An entry whose
     * path falls outside the known storage roots ends the call at once, with nothing queued and
     * the reply still success.
     */
    private Packet getVideoThumbnail2(final Packet inPacket) {
        Packet packet = null;
        Cursor cursor = null;
        if (context != null && inPacket != null) {
            packet = new Packet();
            packet.setCmd(inPacket.getCmd());
            packet.setSubCmd(inPacket.getSubCmd());
            packet.setTimeStamp(inPacket.getTimeStamp());
            packet.setJson(JsonResults.buildStringResult(true, "success"));
            JSONObject recvJson = inPacket.getJson();
            if (recvJson != null && recvJson.has("video_id_list")) {
                LogUtils.debug("CVideoManager", "getVideoThumbnail() recvJson = " + recvJson.toString());
                JSONArray videoIdList;
                try {
                    videoIdList = recvJson.getJSONArray("video_id_list");
                    int idListLen = videoIdList.length();
                    //只需要验证要计算缩略图的视频 是否已经存在
                    StringBuilder strSelection = new StringBuilder();
                    // Example: three ids build the selection "video_id=? OR video_id=? OR
                    // video_id=?", with the ids as arguments in the same order.
                    String[] selectionArgs = new String[idListLen];
                    ArrayList<String> list = new ArrayList<String>();
                    // list and transferPathList are kept in step by index, so the id at index i
                    // always belongs to the path at index i.
                    ArrayList<String> transferPathList = new ArrayList<String>();
                    for (int i = 0; i < idListLen; i++) {
                        JSONObject videoInfo = videoIdList.getJSONObject(i);
                        String id = videoInfo.getString("id");
                        strSelection.append(Thumbnails.VIDEO_ID).append("=?");
                        if (i != idListLen - 1) {
                            strSelection.append(" OR ");
                        }

                        selectionArgs[i] = id;
                        list.add(id);
                        // Client paths arrive in "sdcard0" form and are converted back to the
                        // device's spelling before the storage check.
                        String videoFilePath = SdcardPath.toEmulatedPath(videoInfo.getString("video_file_path"));
                        if (!isInStorage(videoFilePath)) {
                            return packet;
                        }
                        transferPathList.add(videoFilePath);
                    }
                    final Uri uri = Thumbnails.EXTERNAL_CONTENT_URI;
                    final String[] THUMB_PROJECTION = {
                            Thumbnails._ID,
                            Thumbnails.VIDEO_ID,
                            Thumbnails.DATA,
                            Thumbnails.WIDTH,
                            Thumbnails.HEIGHT,
                    };
                    cursor = context.getContentResolver().query(uri, THUMB_PROJECTION, strSelection.toString(), selectionArgs, null);
                    ArrayList<BaseQueue> needGenerateThumbList = new ArrayList<BaseQueue>(idListLen);
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        do {
                            String videoId = String.valueOf(cursor.getLong(1));
                            // The index is taken before the removal so the path can be removed at
                            // the same index. This keeps both lists aligned for the loop that
                            // handles the ids that had no row. Ids match only by exact text: "42"
                            // matches row 42, but "042" does not.
                            int queryIndex = list.indexOf(videoId);
                            boolean isContain = list.remove(videoId);
                            if (isContain) {
                                String savePath = null;
                                int width = 0;
                                int height = 0;
                                long thumbnailId = cursor.getLong(0);
                                savePath = cursor.getString(2);
                                width = cursor.getInt(3);
                                height = cursor.getInt(4);
                                VideoInfo info = new VideoInfo();
                                info.setThumbnailId(thumbnailId);
                                info.setId(Long.valueOf(videoId));
                                info.setThumb_path(savePath);
                                info.setThumbnailWidth(width);
                                info.setThumbnailHeight(height);
                                // Videos that already have a thumbnail row are queued with that
                                // row's id, path and size.
                                info.setPath(transferPathList.remove(queryIndex));

                                needGenerateThumbList.add(info);
                            }
                        } while (cursor.moveToNext());
                    }
                    // Ids left over had no thumbnail row and are queued with only their id and
                    // path. After the removals above, the two lists still line up by index.
                    for (int i = 0, size = list.size(); i < size; i++) {
                        String videoId = list.get(i);
                        String path = transferPathList.get(i);
                        VideoInfo info = new VideoInfo();
                        info.setId(Long.valueOf(videoId));
                        info.setPath(path);

                        needGenerateThumbList.add(info);
                    }
                    // The whole batch goes to the thumbnail worker in one call; this method does
                    // not wait for it to finish.
                    VideoThumbnailFactory.startWorker(context).enqueueAll(needGenerateThumbList, context);
                } catch (JSONException e) {
                    LogUtils.logException("CVideoManager", e);
                    packet.setJson(JsonResults.buildStringResult(false, "failed"));
                } catch (Exception e) {
                    LogUtils.logException("CVideoManager", e);
                    packet.setJson(JsonResults.buildStringResult(false, "failed"));
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return packet;
    }

    /**
     * Registers videos pushed from the PC, as listed in "add_phone_video_list", by passing them to
     * AddVideoManager. The reply is always the success packet. If any entry lacks "persudo_id" or
     * "video_file_path", or its path is outside storage, the method returns before doAction2, so
     * no entry in the batch is passed on.
     */
    private Packet addOneVideo2(final Packet inPacket) {
        Packet packet = null;
        if (context != null && inPacket != null) {
            packet = new Packet();
            packet.setCmd(inPacket.getCmd());
            packet.setSubCmd(inPacket.getSubCmd());
            packet.setTimeStamp(inPacket.getTimeStamp());
            packet.setJson(JsonResults.buildStringResult(true, "success"));

            JSONObject recvJson = inPacket.getJson();
            if (recvJson != null && recvJson.has("add_phone_video_list")) {
                LogUtils.debug("CVideoManager", "addOneVideo() recvJson = " + recvJson.toString());
                JSONArray videoIdList;
                try {
                    videoIdList = recvJson.getJSONArray("add_phone_video_list");
                    int idListLen = videoIdList.length();
                    ArrayList<BaseQueue> videoList = new ArrayList<BaseQueue>(idListLen);
                    String persudoId = null;
                    String videoFilePath = null;
                    String videoFileName = null;
                    long createTime = 0;
                    for (int i = 0; i < idListLen; i++) {
                        JSONObject videoInfo = videoIdList.getJSONObject(i);
                        if (videoInfo != null) {
                            // The fields are reset for each entry so a missing key cannot inherit
                            // the value from the previous entry.
                            persudoId = null;
                            videoFilePath = null;
                            videoFileName = null;
                            createTime = 0;
                            if (videoInfo.has("persudo_id")) {
                                persudoId = videoInfo.getString("persudo_id");
                            }
                            if (videoInfo.has("video_file_path")) {
                                videoFilePath = SdcardPath.toEmulatedPath(videoInfo.getString("video_file_path"));
                            }
                            if (videoInfo.has("video_file_name")) {
                                videoFileName = videoInfo.getString("video_file_name");
                            }
                            if (videoInfo.has("create_time")) {
                                createTime = videoInfo.getLong("create_time");
                            }

                            // "video_file_name" and "create_time" are optional and default to null
                            // and 0.
                            if (persudoId == null || videoFilePath == null || !isInStorage(videoFilePath)) {
                                return packet;
                            }
                            VideoInfo info = new VideoInfo();
                            info.setPcId(persudoId);
                            info.setPath(videoFilePath);
                            info.setDisplay_name(videoFileName);
                            info.setDate_added(createTime);

                            videoList.add(info);
                        }
                    }
                    AddVideoManager.getInstance().doAction2(videoList, context);
                } catch (JSONException e) {
                    LogUtils.logException("CVideoManager", e);
                } catch (Exception e) {
                    LogUtils.logException("CVideoManager", e);
                }
            }
        }
        return packet;
    }

    /**
     * Reports whether the path lies inside the external root or one of the detected storage roots.
     * Both sides are canonicalised first, which resolves ".." and symbolic links. Example:
     * "/r/v/../a.mp4" becomes "/r/a.mp4", which is inside root "/r". Returns false for null or if
     * canonicalisation throws.
     */
    private boolean isInStorage(final String path) {
        if (path == null) {
            return false;
        }
        try {
            final String target = new File(path).getCanonicalPath();
            final ArrayList<String> roots = new ArrayList<String>();
            roots.add(SdcardPath.externalRoot);
            if (sdCardPaths != null) {
                for (String root : sdCardPaths) {
                    if (root != null) {
                        // sdCardPaths was stored in "sdcard0" form, so each root is converted back
                        // to match the already converted target.
                        roots.add(SdcardPath.toEmulatedPath(root));
                    }
                }
            }
            for (String root : roots) {
                final String base = new File(root).getCanonicalPath();
                // Adding the separator stops a sibling such as "/r2/a.mp4" from counting as inside
                // root "/r".
                if (target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            LogUtils.logException("CVideoManager", e);
        }
        return false;
    }

    /**
     * For each entry in "del_phone_video_list" with an "id" or a "file_path", reports one result
     * code. A file that still exists gets 1 and nothing is removed. Otherwise the method removes
     * the MediaStore video row and then its thumbnail rows. Code 0 means both were deleted, 3
     * means only the video row, and 2 means the video row was not deleted. Paths of files found
     * missing are then broadcast to the app.
     */
    private Packet deleteOneVideo2(final Packet inPacket) {
        Packet packet = null;
        if (context != null && inPacket != null) {
            packet = new Packet();
            packet.setCmd(inPacket.getCmd());
            packet.setSubCmd(inPacket.getSubCmd());
            packet.setTimeStamp(inPacket.getTimeStamp());
            JSONObject recvJson = inPacket.getJson();
            if (recvJson != null) {
                LogUtils.debug("CVideoManager", "deleteOneVideo() recvJson = " + recvJson.toString());
            }
            if (recvJson != null && recvJson.has("del_phone_video_list")) {
                JSONArray phoneVideoList;
                try {
                    phoneVideoList = recvJson.getJSONArray("del_phone_video_list");
                    int videoListLen = phoneVideoList.length();
                    JSONArray array = new JSONArray();
                    ArrayList<String> sucessList = new ArrayList<String>();
                    String id = null;
                    String file_path = null;
                    for (int i = 0; i < videoListLen; i++) {
                        JSONObject video = phoneVideoList.getJSONObject(i);
                        if (video != null) {
                            id = null;
                            file_path = null;
                            if (video.has("id")) {
                                id = video.getString("id");
                            }
                            if (video.has("file_path")) {
                                file_path = SdcardPath.toEmulatedPath(video.getString("file_path"));
                            }
                            if (id != null || file_path != null) {
                                final JSONObject resultObject = new JSONObject();
                                int result = -1;
                                // This method never deletes a file; it only cleans up MediaStore
                                // records for files that are already absent.
                                File videoFile = file_path != null ? new File(file_path) : null;
                                resultObject.put("id", id);
                                resultObject.put("video_file_path", SdcardPath.toSdcard0Path(file_path));
                                if (videoFile == null || !videoFile.exists()) {
                                    final Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                    //尝试删除系统数据库中的相关记录
                                    if (id == null) {
                                        final String[] projection = new String[]{MediaStore.Video.Media._ID};
                                        final String[] selectionArgs = new String[]{file_path};
                                        Cursor cursor = context.getContentResolver().query(uri, projection, MediaStore.Video.Media.DATA + "=?", selectionArgs, null);
                                        if (cursor.moveToFirst()) {
                                            id = String.valueOf(cursor.getLong(0));
                                        }
                                        cursor.close();
                                    }
                                    final String[] mArgs = new String[]{id};
                                    int mRes = id == null ? 0 : context.getContentResolver().delete(uri, MediaStore.Video.Media._ID + "=?", mArgs);
                                    //数据库删除成功，尝试删除thumbnail记录
                                    if (mRes > 0) {
                                        final Uri uri2 = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
                                        final String[] argParams = new String[]{id};
                                        mRes = context.getContentResolver().delete(uri2, MediaStore.Video.Thumbnails.VIDEO_ID + "=?", argParams);
                                        // The thumbnail delete counts rows, so a video that never
                                        // had a thumbnail still ends with code 3.
                                        if (mRes > 0) {
                                            result = 0;
                                        } else {
                                            result = 3;
                                        }
                                    } else {
                                        result = 2;
                                    }
                                    // The path is added whatever the code was, as long as the file
                                    // was absent and a path was given.
                                    if (file_path != null) {
                                        sucessList.add(file_path);
                                    }
                                } else {
                                    result = 1;
                                }
                                resultObject.put("result", result);
                                array.put(resultObject);
                            }
                        }
                    }
                    JSONObject respJsonObj = JsonResults.buildArrayResult(array);
                    LogUtils.debug("CVideoManager", "deleteVideo resultJson = " + respJsonObj.toString() + " cmd = " + packet.getCmd());
                    packet.setJson(respJsonObj);
                    // The broadcast carries every absent path in one "media_paths" array and is
                    // sent only when at least one was collected.
                    if (sucessList.size() > 0 && context != null) {
                        String[] paths = new String[sucessList.size()];
                        sucessList.toArray(paths);
                        Intent intent = new Intent("com.drarivik.sjk.delvideo");
                        intent.putExtra("media_paths", paths);
                        context.sendBroadcast(intent);
                        LogUtils.debug("CVideoManager", "notifyApkDelvideoFile() intent = " + intent.toString());
                    } else {
                        LogUtils.debug("CVideoManager", "notifyDelVideoFile() null return");
                    }
                } catch (JSONException e) {
                    LogUtils.logException("CVideoManager", e);
                } catch (Exception e) {
                    LogUtils.logException("CVideoManager", e);
                }
            } else {
                LogUtils.debug("CVideoManager", "deleteOneVideo() null return 2");
            }
        } else {
            LogUtils.debug("CVideoManager", "deleteOneVideo() null return 1");
        }
        return packet;
    }
}
