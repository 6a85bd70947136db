/*
 * Produces a thumbnail for a queued video and reports each outcome as a pushed JSON result. A
 * single instance, created with the first Context passed to getInstance, handles items through
 * doAction and fills the VideoInfo item in place as it goes. doAction first looks for an existing
 * thumbnail row for the video's media id and reuses its file if that file is still on disk.
 * Otherwise it completes missing video details from the media store, decodes a frame with
 * ThumbnailUtils, registers video and thumbnail rows as needed and writes a JPEG through the
 * thumbnail row's URI. Outcomes are sent through CMsgPushManager using buildResultJson with codes
 * 0 to 3, and a newly written thumbnail is also announced by broadcast.
 */
package com.drarivik.export_jar.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Debug;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.Media;

import com.drarivik.export_jar.framework.file.BaseQueueManager;
import com.drarivik.export_jar.manager.CMsgPushManager;
import com.drarivik.export_jar.manager.StoragePathUtils;
import com.drarivik.export_jar.media.bean.VideoInfo;
import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.export_jar.util2.ResponseBuilder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成视频缩略图
 */
public class VideoThumbnailFactory extends BaseQueueManager {
    /**
     * Holds the one shared instance; volatile so the double-checked creation in getInstance
     * publishes a fully constructed object to other threads.
     */
    private static volatile VideoThumbnailFactory sInstance = null;
    /**
     * Context captured at construction; every content resolver query, insert, stream open and
     * broadcast in this class goes through it.
     */
    private Context context = null;

    private VideoThumbnailFactory(Context context) {
        super();
        this.context = context;
    }

    /**
     * Later calls return the existing instance and ignore their context argument, so the stored
     * Context is whichever one the first caller supplied.
     */
    public static final VideoThumbnailFactory getInstance(Context context) {
        if (sInstance == null) {
            synchronized (VideoThumbnailFactory.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each constructing an instance.
                if (sInstance == null) {
                    sInstance = new VideoThumbnailFactory(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 缩略图结果
     * 
     * @param resultCode
     *            0--成功，1--视频路径为空，2--生成bitmap失败，3--缩略图uri为空
     */
    private static JSONObject buildResultJson(VideoInfo videoInfo,
            int resultCode) {
        // Stays null, and callers then push nothing, when videoInfo is null or a JSONException is
        // thrown.
        JSONObject result = null;
        if (videoInfo != null) {
            try {
                JSONObject resultObj = new JSONObject();
                {
                    // A missing thumbnail path is sent as an empty string so the key is always
                    // present; for codes 1 and 2 it is always empty, because doAction either never
                    // found a path or cleared a stale one.
                    if (videoInfo.getThumb_path() == null) {
                        resultObj.put("thumbnail_path", "");
                    } else {
                        resultObj.put("thumbnail_path",
                                StoragePathUtils.toSdcard0Path(
                                videoInfo.getThumb_path()));
                    }

                    // The video path is converted the same way as the thumbnail path before it is
                    // sent.
                    resultObj.put("video_file_path",	
                            StoragePathUtils.toSdcard0Path(videoInfo.getPath()));
                    resultObj.put("id", String.valueOf(videoInfo.getId()));
                    // Width and height are whatever the VideoInfo currently holds: values read
                    // from an existing thumbnail row or measured from a freshly decoded bitmap.
                    resultObj.put("width", videoInfo.getThumbnailWidth());
                    resultObj.put("height", videoInfo.getThumbnailHeight());
                    if (videoInfo.getPcId() != null) {
                        resultObj.put("persudo_id", videoInfo.getPcId());
                    } else {
                        resultObj.put("persudo_id", "");
                    }
                    // The outcome code sits inside the payload, while ResponseBuilder.jsonResult
                    // is always given true, so receivers must read result to tell success from
                    // failure.
                    resultObj.put("result", resultCode);
                    result = ResponseBuilder.jsonResult(true, resultObj);
                }
            } catch (JSONException e) {
            	AppLog.Logger.error("VideoThumbnailFactory",e);
            }
        }
        return result;
    }

    /**
     * 根据id查询媒体库，补全videoInfo
     */
    private VideoInfo loadVideoInfo(VideoInfo videoInfo) {
        // Fills the given VideoInfo in place from the media store row whose _ID equals its id and
        // returns the same object; fields stay untouched when no row matches or the query throws.
        if (videoInfo == null || context == null)
            return null;
        Cursor cursor = null;
        try {
            // 查询
            {
                Uri uri = Video.Media.EXTERNAL_CONTENT_URI;
                // Column order here fixes the cursor indexes used below: 0 is _ID, 1 is DATA, and
                // so on through 8 for RESOLUTION.
                String[] proj = { Media._ID, Media.DATA,
                        Media.DISPLAY_NAME, Media.SIZE, Media.MIME_TYPE,
                        Media.DATE_ADDED, Media.DATE_MODIFIED,
                        Video.Media.DURATION, Video.Media.RESOLUTION };
                // The id is bound as a selection argument rather than concatenated into the
                // clause.
                String selection = Media._ID + "=?";
                String[] selectionArgs = new String[] { String
                        .valueOf(videoInfo.getId()) };
                String orderBy = null;
                cursor = context.getContentResolver().query(uri, proj,
                        selection, selectionArgs, orderBy);
                if (cursor != null && cursor.getCount() > 0) {
                    // Only the first matching row is copied; _ID is the table's key, so at most
                    // one row matches.
                    if (cursor.moveToFirst()) {
                        videoInfo.setId(cursor.getLong(0));
                        videoInfo.setPath(cursor.getString(1));
                        videoInfo.setDisplay_name(cursor.getString(2));
                        videoInfo.setSize(cursor.getLong(3));
                        videoInfo.setMime_type(cursor.getString(4));
                        videoInfo.setDate_added(cursor.getLong(5));
                        videoInfo.setDate_modified(cursor.getLong(6));
                        videoInfo.setDuration(cursor.getLong(7));
                        videoInfo.setResolution(cursor.getString(8));
                    }
                }
            }
        } catch (Exception e) {
        	AppLog.Logger.error("VideoThumbnailFactory",e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return videoInfo;
    }

    /**
     * 插入视频信息到媒体库
     */
    private Uri insertVideoInfo(VideoInfo videoInfo) {
        // Registers the video as a new media store row from the fields of videoInfo and returns
        // the new row's URI, or null when videoInfo is null or the insert throws.
        Uri uri = null;
        try {
            if (videoInfo != null) {
                ContentResolver contentResolver = context.getContentResolver();
                Uri inserturl = Video.Media.EXTERNAL_CONTENT_URI;
                ContentValues values = new ContentValues();
                // The Images.Media and Files.FileColumns constants used here come from the shared
                // MediaColumns definitions, so they name the same columns in the video table.
                values.put(MediaStore.Images.Media.DATA, videoInfo.getPath());
                values.put(MediaStore.Images.Media.SIZE, videoInfo.getSize());
                values.put(MediaStore.Images.Media.DISPLAY_NAME,
                        videoInfo.getDisplay_name());
                values.put(MediaStore.Files.FileColumns.MIME_TYPE,
                        videoInfo.getMime_type());
                values.put(MediaStore.Images.Media.DATE_ADDED,
                        videoInfo.getDate_added());
                values.put(MediaStore.Images.Media.DATE_MODIFIED,
                        videoInfo.getDate_modified());
                values.put(Video.Media.DURATION, videoInfo.getDuration());
                values.put(Video.Media.RESOLUTION, videoInfo.getResolution());
                uri = contentResolver.insert(inserturl, values);
            }
        } catch (Exception e) {
        	AppLog.Logger.error("VideoThumbnailFactory",e);
        }
        return uri;
    }

    /**
     * 插入或更新视频的缩略图信息
     */
    private Uri insertThumbnail(VideoInfo videoInfo) {
        // Creates or updates the MINI_KIND thumbnail row for videoInfo's media id and returns that
        // row's URI, which doAction then opens to write the image bytes.
        Uri uri = null;
        try {
            if (videoInfo != null) {
                ContentResolver contentResolver = context.getContentResolver();
                Uri insertUri = Video.Thumbnails.EXTERNAL_CONTENT_URI;
                ContentValues basevalues = new ContentValues();
                basevalues.put(
                        Video.Thumbnails.VIDEO_ID,
                        videoInfo.getId());
                basevalues.put(MediaStore.Images.Thumbnails.WIDTH,
                        videoInfo.getThumbnailWidth());
                basevalues.put(MediaStore.Images.Thumbnails.HEIGHT,
                        videoInfo.getThumbnailHeight());
                basevalues.put(MediaStore.Images.Thumbnails.KIND,
                        MediaStore.Images.Thumbnails.MINI_KIND);
                // A positive thumbnail id means doAction found an existing row for this video, so
                // that row is updated instead of a second one being added.
                final long rowid = videoInfo.getThumbnailId();
                if (rowid > 0) {
                    final String[] whereArgs = { String.valueOf(rowid) };
                    final String whereClause = MediaStore.Images.Thumbnails._ID
                            + "=?";
                    contentResolver.update(insertUri, basevalues, whereClause,
                            whereArgs);
                    // The URI is built from the known row id whatever the update reports; for
                    // example, row 57 gives the thumbnails URI with 57 appended.
                    uri = ContentUris.withAppendedId(insertUri, rowid);
                } else {
                    // A fresh insert returns the new row's URI, or null if the provider refuses
                    // it, which doAction reports as code 3.
                    uri = contentResolver.insert(insertUri, basevalues);
                }
            }
        } catch (Exception e) {
        	AppLog.Logger.error("VideoThumbnailFactory",e);
        }
        return uri;
    }

    /**
     * 保存缩略图[videoInfo.getThumb_path()]，保存缩略图信息[videoInfo.getThumbnailId()]
     * 
     * @param item
     *            如果videoInfo.getPath() == null 将会调用
     *            {@link #loadVideoInfo(VideoInfo)}加载videoInfo的信息
     */
    @Override
    public boolean doAction(Object item, Context context) {
        // Anything other than a VideoInfo is rejected without pushing a result.
        if (item == null || !(item instanceof VideoInfo)) {
            return false;
        }
        VideoInfo tempVideoInfo = (VideoInfo) item;
        // Needs at least a file path or a positive media id; with neither there is nothing to look
        // up or decode, and again nothing is pushed.
        if (tempVideoInfo.getPath() == null
                && tempVideoInfo.getId() <= 0) {
            return false;
        }

        Bitmap thumb = null;
        OutputStream os = null;
        // Set once a code 0 or 3 result has gone out, so the catch block pushes its fallback only
        // when no answer has been sent yet.
        boolean resultSent = false;
        try {
            String videoPath = tempVideoInfo.getPath();// 视频路径
            String imgPath = tempVideoInfo.getThumb_path();// 生成的图片的路径
            long id = tempVideoInfo.getId();// Meta id
            // Looks up an existing thumbnail row only when the video is known by id and no
            // thumbnail path was supplied; a caller-supplied path goes straight to the file check.
            if (id > 0 && imgPath == null) {
                // load db thumb image path
                if (tempVideoInfo != null
                        && tempVideoInfo.getId() > 0
                        && this.context != null) {
                    Cursor cur = null;
                    try {
                        // 查询
                        {
                            Uri uri = Video.Thumbnails.EXTERNAL_CONTENT_URI;
                            String[] proj = {
                                    Video.Thumbnails._ID,
                                    Video.Thumbnails.VIDEO_ID,
                                    Video.Thumbnails.DATA,
                                    Video.Thumbnails.WIDTH,
                                    Video.Thumbnails.HEIGHT };
                            // Matches on VIDEO_ID, so this finds the thumbnail belonging to the
                            // video rather than a thumbnail row with that id.
                            String selection = Video.Thumbnails.VIDEO_ID
                                    + "=?";
                            String[] selectionArgs = new String[] { String
                                    .valueOf(tempVideoInfo
                                            .getId()) };
                            String orderBy = null;
                            cur = this.context
                                    .getContentResolver()
                                    .query(uri, proj,
                                            selection,
                                            selectionArgs,
                                            orderBy);
                            if (cur != null
                                    && cur.getCount() > 0) {
                                // Copies the row id, file path and size from the first match; the
                                // row id later makes insertThumbnail update this row instead of
                                // inserting.
                                if (cur.moveToFirst()) {
                                    // id
                                    tempVideoInfo
                                            .setThumbnailId(cur
                                                    .getLong(0));
                                    // path
                                    tempVideoInfo
                                            .setThumb_path(cur
                                                    .getString(2));
                                    // width
                                    tempVideoInfo
                                            .setThumbnailWidth(cur
                                                    .getInt(3));
                                    // height
                                    tempVideoInfo
                                            .setThumbnailHeight(cur
                                                    .getInt(4));
                                }
                            }
                        }
                    } catch (Exception e) {
                    	AppLog.Logger.error("VideoThumbnailFactory",e);
                    } finally {
                        if (cur != null) {
                            try {
                                cur.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }

            // Reread because the lookup above may have just filled the path.
            imgPath = tempVideoInfo.getThumb_path();
            if (imgPath != null) {
                // 如果[imgPath]文件已存在，直接返回所要的信息，方法结束
                File file = new File(imgPath);
                // An existing file is reused as it is: the result carries the stored width and
                // height, no bitmap is decoded and no broadcast is sent.
                if (file.exists()) {
                    JSONObject resultObj = VideoThumbnailFactory
                            .buildResultJson(
                                    tempVideoInfo,
                                    0);
                    if (resultObj != null) {
                        CMsgPushManager
                                .pushGenerateVideoThumbnail(resultObj);
                        return true;
                    }
                    // Reached only when buildResultJson returned null, in which case nothing was
                    // pushed.
                    return false;
                }
                // A stored path whose file is gone is dropped so it is neither reported nor used
                // for the broadcast; the thumbnail row id kept above still lets that row be
                // rewritten.
                tempVideoInfo.setThumb_path(null);
            }
            // imgPath 无效了，需要重新生成imgPath

            // 生成imgPath
            // 根据[videoPath,imgPath]
            if (videoPath == null && id > 0) {
                // Fills the path and other fields from the media store by id; the method changes
                // tempVideoInfo in place, so only the path needs reading back.
                loadVideoInfo(tempVideoInfo);
                videoPath = tempVideoInfo.getPath();
            }

            // Code 1 means neither the caller nor the media store supplied a file to decode.
            if (videoPath == null) {
                JSONObject resultObj = VideoThumbnailFactory
                        .buildResultJson(
                                tempVideoInfo, 1);
                if (resultObj != null) {
                    CMsgPushManager
                            .pushGenerateVideoThumbnail(resultObj);
                }
                return false;
            }

            {
                // An interrupt during this or the next short pause throws into the catch block
                // below, which pushes code 3 because nothing has been sent yet.
                Thread.sleep(5);
            }

            {
                Debug.startNativeTracing();
                // ThumbnailUtils returns null when it cannot get a frame from the file, which is
                // reported as code 2 below.
                thumb = ThumbnailUtils
                        .createVideoThumbnail(
                        videoPath,
                                MediaStore.Images.Thumbnails.MINI_KIND);
                Debug.stopNativeTracing();
            }
            if (thumb == null) {
                JSONObject resultObj = VideoThumbnailFactory
                        .buildResultJson(
                        tempVideoInfo, 2);
                if (resultObj != null) {
                    CMsgPushManager
                            .pushGenerateVideoThumbnail(resultObj);
                }
                return false;
            }

            Uri imageUri = null;
            {
                Thread.sleep(5);

                // The decoded bitmap's size replaces any width and height read from an old
                // thumbnail row, so the row and the result describe the new image.
                final int width = thumb
                        .getWidth();
                final int height = thumb
                        .getHeight();
                tempVideoInfo
                        .setThumbnailWidth(width);
                tempVideoInfo
                        .setThumbnailHeight(height);
                // A video known only by path is first registered in the media store, because a
                // thumbnail row needs a VIDEO_ID; parseId reads the trailing number of the
                // returned URI, for example 57.
                if (id <= 0) {
                    Uri videoUri = insertVideoInfo(tempVideoInfo);
                    if (videoUri != null) {
                        id = ContentUris
                                .parseId(videoUri);
                        tempVideoInfo.setId(id);
                    }
                }
                // If registration failed, id stays non-positive, no thumbnail row is made and
                // imageUri remains null, which leads to code 3.
                if (id > 0) {
                    imageUri = insertThumbnail(tempVideoInfo);
                }

            }
            {
                Thread.sleep(5);
            }

            JSONObject resultObj;
            if (imageUri != null) {
                AppLog.Logger.debug("VideoThumbnailFactory",
                        "doAction() uri = "
                                + imageUri
                                        .toString());
                // The image is written through the content resolver stream for the row's URI
                // rather than to a File path chosen here.
                os = this.context
                        .getContentResolver()
                        .openOutputStream(imageUri);
                // 压缩通过Bitmap.CompressFormat压缩指定格式，
                // 如果压缩JPEG格式则将压缩图像指定到输出流中，
                // quality --Hint
                // to the compressor, 0-100. 0
                // meaning compress for small size,
                // 100 meaning compress for max
                // quality. Some formats, like PNG
                // which is lossless, will ignore
                // the quality setting
                int quality = 85;
                thumb.compress(
                        CompressFormat.JPEG,
                        quality, os);

                {
                    // Asks the media store where the written image lives so the result and the
                    // broadcast carry a file path; a null here leaves the path empty in the result
                    // and suppresses the broadcast.
                    imgPath = MediaUtil
                            .getFilePathFromUri(
                            this.context,
                            imageUri);
                    tempVideoInfo
                            .setThumb_path(imgPath);
                }
                // 返回imgPath
                resultObj = VideoThumbnailFactory
                        .buildResultJson(
                        tempVideoInfo, 0);
            } else {
                // Code 3 means no thumbnail row URI was obtained, so the decoded bitmap is
                // discarded without being saved.
                resultObj = VideoThumbnailFactory
                        .buildResultJson(
                        tempVideoInfo, 3);
            }
            if (resultObj != null) {
                CMsgPushManager
                        .pushGenerateVideoThumbnail(resultObj);
            }
            // Set only after the push, so exceptions from the broadcast or the final pause cannot
            // send a second result.
            resultSent = true;

            // imgPath can still hold a stale path from the lookup, so the check below also
            // requires the freshly set thumb path before broadcasting.
            if (imgPath != null) {
                if (tempVideoInfo != null
                        && tempVideoInfo.getPath() != null
                        && tempVideoInfo.getThumb_path() != null
                        && this.context != null) {
                    // The broadcast carries the video path and the new thumbnail path as extras.
                    Intent intent = new Intent(
                            "com.drarivik.sjk.videothumbnail");
                    intent.putExtra(
                            "media_path",
                            tempVideoInfo.getPath());
                    intent.putExtra("media_thumbnail", tempVideoInfo.getThumb_path());
                    this.context.sendBroadcast(intent);
                    AppLog.Logger.debug("VideoThumbnailFactory",
                            "notifyApkThumbnail() intent = "
                                    + intent.toString());
                } else {
                    AppLog.Logger.debug("VideoThumbnailFactory",
                            "notifyApkThumbnail() null return");
                }
            }

            {
                // This longer pause comes after the result is sent, so an interrupt here makes
                // doAction return false without pushing anything further.
                Thread.sleep(50);
            }
        } catch (Exception e) {
        	AppLog.Logger.error("VideoThumbnailFactory",e);
            // A failure before the result above, e.g. opening the thumbnail row, is reported as
            // code 3 so that the PC still gets an answer for this video.
            if (!resultSent) {
                JSONObject resultObj = VideoThumbnailFactory
                        .buildResultJson(
                        tempVideoInfo, 3);
                if (resultObj != null) {
                    CMsgPushManager
                            .pushGenerateVideoThumbnail(resultObj);
                }
            }
            return false;
        } finally {
            try {
                // Runs on every exit from the try block; thumb is non-null only once decoding has
                // succeeded, and recycling frees its pixel memory after compression.
                if (thumb != null) {
                    thumb.recycle();
                }
            } catch (Exception e) {
            }
            try {
                // Closing the stream finishes the JPEG written by compress; close errors are
                // ignored, so a code 0 result that was already pushed stands.
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
            }
        }
        // Reached after a code 0 or code 3 result.
        // Failures after the early checks are reported through the pushed result code rather than
        // the return value.
        return true;
    }


}
