/*
 * Serves a desktop client's video requests against the device media store: HandleObject switches
 * on the action code from the base DataManager and either returns a result (album list JSON, video
 * count, video info by ids) or does work that sends its own replies through
 * CommonFun.sendStringMessage. Deletes go through DelMediaQueueManager with this instance
 * registered as the callback, and returnSuccessDelMedia reports the deleted ids along with the
 * bucketType saved by the delete request. handleData stores the request context before delegating,
 * and addVideos reads that field. getThumbnailPath is static and needs setAppContext to have run
 * first. Export progress lives in PhotoPrefs and ExportPrefs; action 11 resets it and
 * reportIncreaseVideos reads it.
 */
package com.drarivik.export_jar.datamanager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.drarivik.export_jar.datamanager.db.VideoDB;
import com.drarivik.export_jar.datamanager.prefs.ExportPrefs;
import com.drarivik.export_jar.datamanager.prefs.PhotoPrefs;
import com.drarivik.ShouJiKongService.core.bean.BaseQueue;
import com.drarivik.export_jar.framework.file.DelMediaQueueManager;
import com.drarivik.export_jar.framework.file.DelMediaQueueManagerImpl;
import com.drarivik.export_jar.framework.searchcore.DataManager;
import com.drarivik.export_jar.framework.searchcore.DataManager.HandleDataListener;
import com.drarivik.export_jar.media.MediaScanner;
import com.drarivik.export_jar.media.bean.AlbumInfo;
import com.drarivik.export_jar.media.bean.VideoInfo;
import com.drarivik.export_jar.media.MediaUtil;
import com.drarivik.export_jar.media.RecycleBin;
import com.drarivik.export_jar.util2.AppLog.Logger;
import com.drarivik.export_jar.util2.CommonFun;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoDBManager extends DataManager implements DelMediaQueueManagerImpl
{

    private Context context;
    /**
     * Bucket type from the latest delete request, echoed in the delete result; it stays -1 until a
     * delete request sets it.
     */
    private int bucketType = -1;

    private final int pageSize = 100;

    /**
     * Static context used by getThumbnailPath; null until setAppContext is called, and shared by
     * every instance.
     */
    private static Context appContext = null;
    // 删除需要用到的变量
    private static final Uri thumbnailUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
    /**
     * Columns read from the thumbnail table: the row id and the thumbnail file path.
     */
    private static final String[] thumbnailProjection = new String[]
    {MediaStore.Video.Thumbnails._ID, MediaStore.Video.Thumbnails.DATA};

    public static volatile boolean enabled = true;

    public VideoDBManager()
    {
        context = null;
    }

    public static void setAppContext(Context _appcontext)
    {

        appContext = _appcontext;

    }

    /**
     * 方法说明 :添加视频
     */
    private void addVideos(JSONObject jsonContent)
    {
        Logger.debug("VideoDBManager", "pc add video!");
        if (jsonContent != null)
        {

            try
            {
                // A missing video_path_list key throws here, and the catch logs it, so nothing is
                // scanned.
                JSONArray jsonPathList = jsonContent.getJSONArray("video_path_list");
                ArrayList<String> listMediaPath = null;
                if (jsonPathList != null)
                {
                    listMediaPath = new ArrayList<String>();

                    for (int i = 0; i < jsonPathList.length(); i++)
                    {
                        // Each entry must be an object with a path string; a plain string entry
                        // makes the cast fail and aborts the whole batch, including paths already
                        // collected.
                        String path = ((JSONObject) jsonPathList.get(i)).getString("path");
                        if (path != null)
                        {
                            listMediaPath.add(path);
                        }
                    }
                    // The scanner is built from the context field, which stays null until
                    // handleData has run.
                    MediaScanner mediaScanner = new MediaScanner(context);
                    mediaScanner.startScanner(listMediaPath, MediaScanner.scannerType.ADDVIDEO);
                    Logger.info("VideoDBManager", "ppc add image end!");
                }
            }
            catch (Exception e)
            {
                Logger.error("VideoDBManager", e.toString());
            }
        }

    }

    /**
     * android端放在回收站
     */
    private void deleteVideos(JSONObject jsonContent, Context _appcontext)
    {

        if (jsonContent != null)
        {

            try
            {
                // Ids arrive under image_id_list as objects with an id field. A missing
                // bucket_type throws here, so the request stops before anything is queued.
                JSONArray jsonIds = jsonContent.getJSONArray("image_id_list");
                bucketType = jsonContent.getInt("bucket_type");
                Logger.debug("VideoDBManager", "pcdelVideo delimageInfoList jsonVideoIDs\uff1a" + jsonIds);

                ArrayList<BaseQueue> delimageInfoList = queryVideosByIds(jsonIds, _appcontext);
                // If no ids match, nothing is queued or recycled, and the result goes back empty,
                // as the delete queue reports ids it could not delete.
                if (delimageInfoList != null && (delimageInfoList != null && delimageInfoList.size() != 0))
                {

                    Logger.debug("VideoDBManager", "pcdelVideo delimageInfoList result! delimageInfoList size:" + delimageInfoList.size());
                    // Registering before starting gives the queue this instance to report
                    // completed ids to through returnSuccessDelMedia.
                    DelMediaQueueManager.getInstance().registerDelMediaImpl(this);
                    DelMediaQueueManager.getInstance().startDelMedia(delimageInfoList, _appcontext);

                    // 放到移动媒体文件的回收站
                    long time = System.currentTimeMillis();
                    // All recycle entries from this request go into one list, stored under the
                    // current time in milliseconds as its key.
                    ArrayList<String> entrys = new ArrayList<String>();

                    // 对从电脑删除的视频进行标记
                    for (int i = 0; i < delimageInfoList.size(); i++)
                    {
                        VideoInfo video = (VideoInfo) delimageInfoList.get(i);
                        String videoPath = video.getPath();
                        if (video != null)
                        {
                            RecycleBin.getInstance().prepareRecycle(videoPath, entrys);
                        }
                    }
                    RecycleBin.getInstance().pendingDeletes.put(time, entrys);
                }
                else
                {
                    // An empty vector yields an empty delete_result_list; passing true sets
                    // plugged to 0.
                    returnSuccessDelMedia(new Vector<String>(), true);
                }
            }
            catch (Exception e)
            {

                Logger.error("VideoDBManager", e.toString());
            }
        }

    }

    /**
     * 按 video_id_list 中的ID查询视频信息
     * 
     * @param jsonIds
     */
    private static ArrayList<VideoInfo> getVideoInfoByIds(JSONObject jsonIds, Context _appcontext)
    {
        Logger.error("getVideoinfoByid", "getVideoinfoByid");

        ArrayList<VideoInfo> listOfVideoInfo = null;

        if (jsonIds != null)
        {

            try
            {
                // Unlike the delete path, this list holds plain id strings, not objects with an id
                // field.
                JSONArray jsonIDs = jsonIds.getJSONArray("video_id_list");

                String[] jargs = new String[jsonIDs.length()];
                StringBuilder whereClause = new StringBuilder();
                int len = jsonIDs.length();
                boolean first = true;

                // For ids ["5","9"] this builds "_id=? OR _id=?" with args {"5","9"}; an empty
                // array leaves both the clause and the args empty.
                for (int i = 0; i < len; i++)
                {
                    if (!first)
                    {
                        whereClause.append(" OR ");
                    }
                    whereClause.append(MediaStore.Video.Media._ID + "=?");
                    jargs[i] = jsonIDs.getString(i);
                    Logger.debug("getVideoinfoByid", "getVideoinfoByid jsonIDs.getString(i):" + jsonIDs.getString(i));
                    first = false;
                }
                String where = whereClause.toString();
                Logger.debug("getVideoinfoByid", "getVideoinfoByid jargs:" + jargs.toString());
                // Any exception while building or querying makes the method return null rather
                // than a partial list.
                listOfVideoInfo = VideoDB.getInstance().queryVideoList(jargs, where, true, _appcontext);

                Logger.error("getVideoinfoByid", "getVideoinfoByid stop!");
            }
            catch (Exception e)
            {
                Logger.error("VideoDBManager", e.toString());
            }

        }

        return listOfVideoInfo;
    }

    /**
     * 按ID数组查询待删除的视频
     * 
     * @param jsonIDs
     */
    private static ArrayList<BaseQueue> queryVideosByIds(JSONArray jsonIDs, Context _appcontext)
    {

        ArrayList<BaseQueue> listOfAllImages = null;

        if (jsonIDs != null)
        {
            try
            {

                String[] jargs = new String[jsonIDs.length()];
                StringBuilder whereClause = new StringBuilder();
                int len = jsonIDs.length();
                boolean first = true;

                // Same clause building as getVideoInfoByIds, but each id is read from the id field
                // of an object entry.
                for (int i = 0; i < len; i++)
                {
                    if (!first)
                    {
                        whereClause.append(" OR ");
                    }
                    whereClause.append(MediaStore.Video.Media._ID + "=?");
                    jargs[i] = jsonIDs.getJSONObject(i).getString("id");
                    first = false;
                }
                String where = whereClause.toString();

                // Only JSONException is caught here, so other failures from the query reach the
                // catch in deleteVideos.
                listOfAllImages = VideoDB.getInstance().getVideoList(jargs, where, _appcontext);

            }
            catch (JSONException e)
            {
                Logger.error("VideoDBManager", e.toString());
            }

        }

        return listOfAllImages;

    }

    /**
     * 生成视频相册列表的JSON，出错时返回null
     */
    private static JSONObject buildAlbumListJson(ArrayList<AlbumInfo> albumInfoList)
    {
        // Wraps each album's toJson in a bucket_list array. A null or empty list gives an empty
        // array, and any failure returns null instead of a partial object.
        JSONObject jsonResult = null;
        try
        {

            jsonResult = new JSONObject();
            JSONArray jsonAlbumList = null;
            if (albumInfoList == null)
            {
                jsonAlbumList = new JSONArray();

            }
            else
            {
                jsonAlbumList = new JSONArray();
                ArrayList<AlbumInfo> tempimageList = albumInfoList;
                if (tempimageList != null && tempimageList.size() > 0)
                {

                    for (final AlbumInfo temp : tempimageList)
                    {

                        String albumid = temp.getAlbumId();
                        temp.setIndex(temp.getIndex());
                        Logger.debug("VideoDBManager", "tempimageList albumid:" + albumid + " j:" + temp.getIndex());
                        jsonAlbumList.put(temp.toJson());
                    }
                }
            }

            jsonResult.put("bucket_list", jsonAlbumList);

            Logger.debug("VideoDBManager", "getAllVideoAlbum jsonresult:" + jsonResult.toString());

        }
        catch (Exception e)
        {
            Logger.error("VideoDBManager", e.toString());
            jsonResult = null;
        }
        return jsonResult;
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void reportIncreaseVideos(final Context _context)
    {
        try
        {
            // update_time is in milliseconds, as action 11 writes it from
            // System.currentTimeMillis.
            long lastTime = PhotoPrefs.getLong("update_time");
            int record_times = PhotoPrefs.getInt("isfirst");
            // Only videos whose path contains the public DCIM directory count as new.
            String storagepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
            Logger.error("getIncreaseVideo", "getIncreaseVideo lasttime:" + lastTime + " record_times:" + record_times);
            // Colon-terminated ids already exported, for example "12:34:"; action 11 empties it.
            String exportRecordID = ExportPrefs.get("id", "");
            JSONObject jsonResult = new JSONObject();
            // Before any export time is stored, or while isfirst is 1, the reply is an empty
            // increase list rather than every video.
            if (lastTime == 0 || record_times == 1)
            {
                jsonResult.put("increase_image_list", new JSONArray());

            }
            else
            {
                Logger.debug("getIncreaseVideo", "getIncreaseVideo getVideoInfoByIDList!");
                // Reads every video with no selection; the filtering happens in memory below.
                ArrayList<VideoInfo> increaseImageList = VideoDB.getInstance().queryVideoList(null, null, false, _context);
                ArrayList<JSONObject> targetImageList = new ArrayList<JSONObject>();
                if (increaseImageList != null && increaseImageList.size() > 0)
                {
                    for (VideoInfo _videoInfo : increaseImageList)
                    {
                        long tempImageID = _videoInfo.getId();
                        long dateModify = _videoInfo.getDate_modified();

                        // The stored string holds each id as "id:", so an id counts as exported
                        // only as a whole entry.
                        int tempIDIndex = (":" + exportRecordID).indexOf(":" + tempImageID + ":");
                        String temppath = _videoInfo.getPath();
                        // date_modified is in seconds, so lastTime is divided by 1000: with
                        // lastTime 5000 ms a video needs date_modified above 5 to be reported.
                        if (tempIDIndex == -1 && dateModify > lastTime / 1000 && temppath.contains(storagepath))
                        {
                            JSONObject jsonMediaImageObj = new JSONObject();
                            jsonMediaImageObj.put("file_path", _videoInfo.getPath());
                            jsonMediaImageObj.put("file_id", String.valueOf(tempImageID));
                            targetImageList.add(jsonMediaImageObj);

                        }
                    }
                    JSONArray listResult = new JSONArray();
                    for (final JSONObject incrementMedia : targetImageList)
                    {
                        if (incrementMedia != null)
                        {
                            listResult.put(incrementMedia);
                        }
                    }

                    jsonResult.put("increase_image_list", listResult);
                }
                else
                {
                    jsonResult.put("increase_image_list", new JSONArray());
                }

            }
            Logger.error("getIncreaseVideo", "getIncreaseVideo jsonResult.toString():" + jsonResult.toString());

            // The reply goes out on the function code of the current request.
            CommonFun.sendStringMessage(getFunCode(), jsonResult.toString());

        }
        catch (Exception e)
        {
            Logger.error("VideoDBManager", e.toString());
        }
    }

    /**
     * 按页读取视频，按日期分组后逐页发送
     * 
     * @param _appcontext
     */
    private static JSONObject getVideoListByDate(Context _appcontext)
    {
        // Pages through all videos 100 at a time, sending each non-empty page as its own message
        // with code 24584, then one empty-list message with code 24640 once a page comes back
        // empty.
        JSONObject jsonResult = null;

        Logger.error("VideoDBManager", "getVideoListFromAlbum start!");

        JSONArray imagesArray = null;

        int position = 0;
        ArrayList<VideoInfo> videoInfoArr;

        try
        {

            while (true)
            {
                // 每页单独组装
                imagesArray = null;

                // position is the page offset. The loop ends only on an empty page; a null page
                // throws on size() and leaves through the catch.
                videoInfoArr = VideoDB.getInstance().getVideoPage("", position,
                                    _appcontext);

                position += 100;

                for (int i = 0; i < videoInfoArr.size(); i++)
                {
                    VideoInfo videoInfo = videoInfoArr.get(i);

                    // 标准化日期值
                    long second = videoInfo.getDate_modified();
                    String videoId = String.valueOf(videoInfo.getId());
                    // Truncates to local midnight: a video modified at 15:30 local time gets the
                    // seconds value of 00:00 that day. The deprecated Date setters work in the
                    // device time zone, and millis are already zero because the input is whole
                    // seconds.
                    Date date = new Date(second * 1000);
                    date.setHours(0);
                    date.setMinutes(0);
                    date.setSeconds(0);
                    long morningTime = date.getTime() / 1000;

                    if (imagesArray == null)
                    {
                        imagesArray = new JSONArray();
                    }

                    JSONObject jsonMediaImageObj = new JSONObject();
                    jsonMediaImageObj.put("id", videoInfo.getId() + "");
                    // This date keeps the exact modification second, while the outer wrapper
                    // carries the start of the day.
                    jsonMediaImageObj.put("date", String.valueOf(second));
                    jsonMediaImageObj.put("file_path", videoInfo.getPath());
                    jsonMediaImageObj.put("size", videoInfo.getSize() + "");

                    jsonMediaImageObj.put("display_name", videoInfo.getDisplay_name());
                    jsonMediaImageObj.put("duration", videoInfo.getDuration());
                    jsonMediaImageObj.put("thumbnail_path", videoInfo.getThumb_path());

                    JSONObject obj = new JSONObject();
                    obj.put("date", String.valueOf(morningTime));
                    // Each video gets its own wrapper, so videos from the same day appear as
                    // separate entries that share a date value.
                    obj.put("video_id_list", jsonMediaImageObj);

                    imagesArray.put(obj);

                }

                if (imagesArray != null && imagesArray.length() > 0)
                {
                    jsonResult = new JSONObject();
                    jsonResult.put("video_list_by_date", imagesArray);
                    // bucket_type is only ever set to 0 here, so the final empty-list message also
                    // carries 0.
                    jsonResult.put("bucket_type", 0L);
                }

                // jsonResult carries over from the previous page. So after the final empty read,
                // it still holds the last filled page, and the empty-list message goes out once
                // with code 24640. If there are no videos at all, it goes out with bucket type 0.
                if (jsonResult != null || videoInfoArr.size() == 0)
                {
                    long bucket_type = jsonResult != null ? jsonResult.getLong("bucket_type") : 0L;
                    if (videoInfoArr.size() == 0)
                    {
                        JSONObject jsonobj = new JSONObject();
                        jsonobj.put("video_list_by_date", new JSONArray());
                        jsonobj.put("bucket_type", bucket_type);
                        CommonFun.sendStringMessage(24640, jsonobj.toString());
                    }
                    else
                    {
                        CommonFun.sendStringMessage(24584, jsonResult.toString());
                    }
                }

                if (videoInfoArr.size() == 0)
                {
                    break;
                }

            }

            Logger.debug("VideoDBManager", "getVideoListFromAlbum end!jsonResult:" + jsonResult);
        }
        catch (Exception e)
        {
            Logger.error("VideoDBManager", e.toString());
        }
        // Returns the last non-empty page's JSON, or null when there were no videos or the first
        // read failed.
        return jsonResult;
    }

    /**
     * 方法说明 :获取视频缩略图路径，文件不存在时返回null
     */
    public static String getThumbnailPath(long id)
    {
        String thumbnailPath = null;

        Cursor cursor = null;
        try
        {
            // Selects the MINI_KIND thumbnail row for the given video id.
            String[] selectionArgs = new String[]
            { String.valueOf(id), String.valueOf(MediaStore.Video.Thumbnails.MINI_KIND) };
            // Uses the static appContext, so setAppContext must have run before this call.
            cursor = MediaUtil.safeQuery(appContext, thumbnailUri, thumbnailProjection,
                                "video_id=? and kind=?", selectionArgs, null);
            if (null != cursor)
            {
                if (cursor.moveToFirst())
                {
                    // 读取缩略图文件路径
                    thumbnailPath = MediaUtil.getStringColumn(cursor,
                                        MediaStore.Video.Thumbnails.DATA);

                    // A row whose file is missing on disk yields null; the finally block still
                    // closes the cursor.
                    if (thumbnailPath != null && !(new File(thumbnailPath).exists()))
                    {
                        return null;
                    }

                }
            }
        }
        catch (Exception e)
        {
            // 查询失败时返回已读到的路径
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }

        // Null when no thumbnail row exists; a path that was read before an exception is still
        // returned.
        return thumbnailPath;
    }

    @Override
    public final Object HandleObject(Object o, Context context) 
    {
        // The action code is inherited state set by the current request, not taken from the
        // arguments.
        int action = getAction();
        switch (action)
        {
            case 2:
                // The album list goes back as a JSON object, or null if building it failed.
                return buildAlbumListJson(VideoDB.getInstance().getAlbumList(context));

            case 12:
                return VideoDB.getInstance().getVideoCount(context);

            // Delete and add send their results themselves; delete results arrive later through
            // returnSuccessDelMedia.
            case 0:
                deleteVideos((JSONObject) o, context);
                break;

            case 1:
                addVideos((JSONObject) o);
                break;

            case 9:
                RecycleBin.getInstance().clearRecycleBin();
                break;

            case 7:
                RecycleBin.getInstance().recoverLastDeleted(context);
                break;

            case 10:
                reportIncreaseVideos(context);
                break;

            case 11:
                long nowtme = System.currentTimeMillis();
                long lastTime = PhotoPrefs.getLong("update_time");
                // Moves the export start time to now and clears the exported-id list, so the next
                // action 10 reports only videos modified after this moment. If the stored time is
                // ahead of the clock, both values are left unchanged.
                if (nowtme > lastTime)
                {
                    Logger.error("VideoDBManager", "ProtocolChangeExportTime lasttime is :" + Logger.formatTime(lastTime));
                    PhotoPrefs.putLong("update_time", nowtme);
                    ExportPrefs.put("id", "");
                }
                break;

            case 8:
                RecycleBin.getInstance().restoreAll(context);
                break;

            case 3:
                getVideoListByDate(context);
                break;

            case 4:
                // Returns the video list itself, or null on any failure.
                return getVideoInfoByIds((JSONObject)o, context);

            default:
                break;

        }
        // Only actions 2, 12 and 4 return their own result. Every other action, including unknown
        // ones, ends with the base class result.
        return super.HandleObject(o, context);
    }

    @Override
    public final void handleData(Context context, HandleDataListener listener, Object data, Socket socket,
            int funCode,
            int action)
    {
        // Saved before delegating so that addVideos scans with this request's context.
        this.context = context;
        super.handleData(context, listener, data, socket, funCode, action);
    }

    @Override
    public final void returnSuccessDelMedia(Vector<String> delImages, boolean isPlug)
    {
        try
        {
            JSONObject jsonresutl = new JSONObject();
            JSONArray jsonResultIDs = new JSONArray();
            // Builds one entry per deleted id, each with result 0. The caller's vector is then
            // cleared, so reusing it starts empty.
            for (int i = 0; i < delImages.size(); i++)
            {
                String delImageID = delImages.get(i);
                JSONObject jsonDelImageObj = new JSONObject();
                jsonDelImageObj.put("id", delImageID);
                jsonDelImageObj.put("result", 0);
                jsonResultIDs.put(jsonDelImageObj);
            }
            delImages.clear();
            jsonresutl.put("delete_result_list", jsonResultIDs);
            // bucketType is whatever the latest deleteVideos stored, or -1 if no delete request
            // has set it.
            jsonresutl.put("bucket_type", bucketType);
            // isPlug true maps to plugged 0, false to plugged 1.
            if (isPlug)
            {
                jsonresutl.put("plugged", 0);
            }
            else
            {
                jsonresutl.put("plugged", 1);
            }
            Logger.debug("delfile", "pcdelVideo del result:" + jsonresutl.toString());
            // Waits half a second, then sends on the function code of the current request.
            Thread.sleep(500);
            CommonFun.sendStringMessage(getFunCode(), jsonresutl.toString());

        }
        catch (Exception e)
        {
            Logger.error("VideoDBManager", e.toString());
        }

    }
}
