/*
 * Reads the device's video entries from the Android MediaStore and turns each row into a
 * VideoBean. It can group those beans into per-day albums and attach thumbnail paths. The
 * full-list query drops rows whose file is missing or empty, then can fill in thumbnails in two
 * stages: batched lookups in the MediaStore thumbnail table first, then locally generated PNG
 * files for any video still without a readable thumbnail. Other helpers look up one video by path
 * in the files table, and read a video's duration with MediaPlayer.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.bean;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.drarivik.transfer.ResourceIds;
import com.drarivik.transfer.StoragePaths;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.core.media.MediaUtil;
import com.drarivik.transfer.transfer.global.bean.AlbumBean;
import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.global.bean.VideoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoDataProvider {

    private static final String TAG = "VideoProvider";

    /**
     * Caps the number of video ids per thumbnail query, so each query's selection has at most 30
     * "?" placeholders plus one for the kind.
     */
    protected static final int QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES = 30;
    /**
     * Both the full-list query and the single-path query use this projection, so both can resolve
     * the same column indexes by name.
     */
    protected static final String[] VIDEO_DEFAULT_PROJECTION = new String[] {
            MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATE_MODIFIED,
            MediaStore.Video.VideoColumns.DATE_TAKEN,
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.DISPLAY_NAME,
            MediaStore.Video.VideoColumns.SIZE,
            MediaStore.Video.VideoColumns.BUCKET_ID,
            MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Video.VideoColumns.DURATION};
    /**
     * Turns a creation time into a yyyy-MM-dd key in the default time zone; videos taken on the
     * same local day share one album.
     */
    protected static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The generic external files table. It is queried by path rather than through the video table,
     * so a row can be found from its file path alone.
     */
    protected static final Uri HIDDEN_FILES_URI = Uri.parse("content://media/external/file");
    // 缩略图存放目录
    public static final String VIDEO_THUMB_DIR_PATH = StoragePaths.videoThumbDir;

    /**
     * Builds day albums: every existing video, with thumbnails, is put into the AlbumBean for its
     * creation day. The albums are sorted newest first, and a TopLevelAlbumBean holding the sorted
     * list goes in front. With no videos, the result is an empty list and no top-level album is
     * added.
     */
    public static List<AlbumBean> queryVideoAlbumListByDateClassify(Context context) {
        List<AlbumBean> albumBeens = new ArrayList<>();
        List<VideoBean> videoBeanList = queryAllVideoListdInVideoTable(context,
                true);
        Map<String, AlbumBean> albumBeanMap = new HashMap<>();
        for (int i = 0; i < videoBeanList.size(); i++) {
            MediaBean fileBean = videoBeanList.get(i);

            if (fileBean != null) {
                long date = fileBean.getCreateTime();
                Date d = new Date(date);
                String dateKey = DATE_FORMAT.format(d);
                AlbumBean albumBean = albumBeanMap.get(dateKey);

                // The first video of a given day creates that day's album; later videos of the
                // same day join it through the map.
                if (albumBean == null) {
                    albumBean = new AlbumBean(dateKey, dateKey);
                    albumBeanMap.put(dateKey, albumBean);
                }
                albumBean.addMediaFile(fileBean);
                // The album registers as a checked-state listener on each of its videos, so that
                // album also hears of a video's check changes.
                fileBean.addOnClientCheckedListener(albumBean);
            }
        }

        albumBeens.addAll(albumBeanMap.values());

        Collections.sort(albumBeens, new Comparator<AlbumBean>() {
            @Override
            public int compare(AlbumBean lhs, AlbumBean rhs) {
                long leftdate = lhs.getCreateTime();
                long rightdate = rhs.getCreateTime();
                if (leftdate < rightdate) {
                    return 1;
                } else if (leftdate == rightdate) {
                    return lhs.getName().compareTo(rhs.getName());
                } else {
                    return -1;
                }
            }
        });

        // The top-level entry is added only after sorting, so it stays at index 0 ahead of the
        // dated albums.
        if (albumBeens.size() > 0) {
            String allText = context.getString(ResourceIds.top_level_album_name);
            albumBeens.add(0, new TopLevelAlbumBean(allText, allText,
                    albumBeens));
        }

        return albumBeens;
    }

    /**
     * 查询所有视频
     *
     * @param context 上下文
     * @param includeVideoIntork 是否同时获取或生成缩略图
     * @return List<VideoBean>
     */
    public static List<VideoBean> queryAllVideoListdInVideoTable(Context context,
                                                                 boolean includeVideoIntork) {
        // Rows come back ordered by date taken, newest first. Any exception is logged, and the
        // videos collected up to that point are still returned. The cursor is closed in every
        // case, including the early return for a null cursor.
        List<VideoBean> videoBeanList = new ArrayList<VideoBean>();
        Cursor videoCursor = null;

        try {
            videoCursor = MediaUtil.query2(context,MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    VIDEO_DEFAULT_PROJECTION,
                    null,
                    null,
                    MediaStore.Video.Media.DATE_TAKEN + " DESC");
            if (videoCursor == null) {
                return videoBeanList;
            }
            if ((videoCursor != null) && (videoCursor.getCount() > 0)) {
                int columnIndex_id = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
                int columnIndex_date_modified = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_MODIFIED);
                int columnIndex_datetaken = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN);
                int columnIndex_data = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                int columnIndex_displayname = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME);
                int columnIndex_size = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
                int columnIndex_bucket_id = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
                int columnIndex_bucket_display_name = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
                int columnIndex_duration = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);

                VideoBean videoBean;
                String filePath;
                File file;

                // A row is kept only if its path is non-empty, contains a "/", names an existing
                // file, and has a positive size, whether that size comes from MediaStore or from
                // the file itself.
                while (videoCursor.moveToNext()) {
                    videoBean = new VideoBean();
                    filePath = videoCursor.getString(columnIndex_data);
                    if (TextUtils.isEmpty(filePath)
                            || filePath.indexOf("/") < 0) {
                        continue;
                    }

                    file = null;
                    if (filePath != null) {
                        file = new File(filePath);
                        if (!file.exists()) {
                            continue;
                        }
                    }

                    videoBean.setId(videoCursor.getLong(columnIndex_id));
                    videoBean.setPath(filePath);
                    // Modification time is normalised to seconds by getModifytime. Date taken is
                    // stored as read, without that normalisation.
                    videoBean.setDateModified(getModifytime(videoCursor, columnIndex_date_modified));
                    videoBean.setCreateTime(videoCursor.getLong(columnIndex_datetaken));
                    videoBean.setBucketId(videoCursor.getString(columnIndex_bucket_id));
                    videoBean.setBucketName(videoCursor.getString(columnIndex_bucket_display_name));
                    videoBean.setDisplayName(videoCursor.getString(columnIndex_displayname));
                    videoBean.setSize(videoCursor.getLong(columnIndex_size));

                    videoBean.setDuration(videoCursor.getLong(columnIndex_duration));

                    // A size of zero or less from MediaStore falls back to File.length(). For
                    // example, a row with SIZE 0 whose file holds 2048 bytes is kept with size
                    // 2048. If the file length is also 0, the row is skipped.
                    if (videoBean.getSize() <= 0) {
                        file = new File(filePath);
                        long length = file.length();
                        if (length > 0) {
                            videoBean.setSize(length);
                        } else {
                            continue;
                        }
                    }

                    videoBeanList.add(videoBean);
                }

            }

            // Thumbnail work runs only after the whole list is built, so the batched lookup sees
            // every kept video.
            if (includeVideoIntork)
                getOrCreateVideoThumbnail(context,videoBeanList);
        } catch (Exception e) {
        Logger.e(TAG,e.toString());
        } finally {
            if (videoCursor != null) {
                videoCursor.close();
                videoCursor = null;
            }
        }

        return videoBeanList;
    }

    /**
     * Two stages: the batched MediaStore lookup first fills in known thumbnail paths. Then any
     * video whose path is still empty, points to a missing file, or can't be read gets a generated
     * thumbnail. A failed generation sets the thumbnail path to null.
     */
    public static void getOrCreateVideoThumbnail(Context context, List<VideoBean> videoBeen) {

        getThumbnailPathInBatches(context, videoBeen);

        for (VideoBean item : videoBeen) {
            String thumbPath = item.getRealThumbPath();

            if (TextUtils.isEmpty(thumbPath)) {
                item.setThumbPath(createVideoThumbnail(context, item));
            } else {
                File thumb = new File(thumbPath);
                if (!thumb.exists() || !thumb.canRead()) {
                    item.setThumbPath(createVideoThumbnail(context, item));
                }
            }
        }
    }

    /**
     * Returns a time in seconds. A value of zero or less becomes the current time in seconds.
     */
    private static long getModifytime(Cursor cursor, int index) {
        long modifyTime = cursor.getLong(index);
        if (modifyTime <= 0) {
            modifyTime = System.currentTimeMillis() / 1000;
        }
        // 当时间 > 系统当前时间的10分之一 < 系统当前时间的10倍的时候认为是毫秒，需要转化为秒
        if (System.currentTimeMillis() / 10 < modifyTime
                && modifyTime < System.currentTimeMillis() * 10) {
            modifyTime = modifyTime / 1000;
        }
        return modifyTime;
    }

    /**
     * 分批查询缩略图路径，每批QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES条数据。
     *
     * @param videoBeanList 视频字段信息List
     */
    public static void getThumbnailPathInBatches(Context context, List<VideoBean> videoBeanList) {

        // Splits the list into full pages of 30 plus one short last page. For 65 videos that gives
        // pages [0,30), [30,60) and [60,65). For 60 videos it gives two full pages, and for 0
        // videos no query runs.
        int totalPage = videoBeanList.size() / QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES;
        int lastItemSize = videoBeanList.size() % QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES;
        boolean isHasLastItem = false;

        if (lastItemSize > 0) {
            totalPage++;
            isHasLastItem = true;
        }

        if (isHasLastItem) {
            for (int pager = 0; pager < totalPage; pager++) {
                if (pager < totalPage - 1) {
                    // subList views share elements with the caller's list, so the thumbnail paths
                    // set on each page land on the original VideoBeans.
                    getThumbnailPath(context, videoBeanList.subList(
                            QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES * pager,
                            QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES * (pager + 1)));
                } else {// 如果是最后一页，则把数据全部加进来
                    getThumbnailPath(context, videoBeanList.subList(
                            QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES * pager,
                            QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES * pager + lastItemSize));
                }
            }
        } else {
            for (int pager = 0; pager < totalPage; pager++) {
                getThumbnailPath(context, videoBeanList.subList(
                        QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES * pager,
                        QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES * (pager + 1)));
            }
        }
    }

    /**
     * 更新缩略图路径
     *
     * @param videoBeanList VideoBeanList
     */
    public static void getThumbnailPath(Context context, List<VideoBean> videoBeanList) {
        // Builds one IN query for all ids in the list, limited to MINI_KIND thumbnails. Each
        // returned row's path is written to every bean with a matching id. Failures are printed
        // and leave the beans unchanged.
        if (videoBeanList == null || videoBeanList.size() == 0) {
            return;
        }

        int count = videoBeanList.size();
        String[] projection = {MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Thumbnails.DATA};
        String selection = MediaStore.Video.Thumbnails.VIDEO_ID + " in(";
        String[] selectionArgs = new String[count + 1];

        // For three videos, the selection becomes "video_id in(?,?,?) and kind=?". The three ids
        // fill args 0–2, and the kind takes the extra last slot reserved by count + 1.
        for (int i = 0; i < count; i++) {
            if (i < count - 1) {
                selection += "?,";
            } else {
                selection += "?" + ")";
            }
            selectionArgs[i] = String.valueOf(videoBeanList.get(i).getId());
        }
        selection += " and " + MediaStore.Video.Thumbnails.KIND + "=?";
        selectionArgs[selectionArgs.length - 1] = String.valueOf(MediaStore.Video.Thumbnails.MINI_KIND);

        Cursor cursor = null;
        try {
            cursor = MediaUtil.query2(context,
                    MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(0);
                        String path = cursor.getString(1);
                        // 更新视频对象的缩略图路径
                        for (VideoBean item : videoBeanList) {
                            if (id == item.getId()) {
                                item.setThumbPath(path);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
        e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps a video path to a flat file name inside the thumbnail directory by replacing every "/"
     * and "." with "_". For example, "/sdcard/a.mp4" becomes "_sdcard_a_mp4". The directory string
     * is joined directly, with no separator added.
     */
    private static String getVideoThumbPath(String videoPath) {
        String tmp = videoPath;
        tmp = tmp.replace("/", "_");
        tmp = tmp.replace(".", "_");
        return VIDEO_THUMB_DIR_PATH + tmp;
    }

    /**
     * A non-empty cached file at the derived path is reused without decoding the video. Otherwise
     * a MINI_KIND frame is extracted and saved. The result is null if no frame could be made or
     * saving fails.
     */
    public static String createVideoThumbnail(Context context, PreviewAbleBean item) {
        String thumbPath = getVideoThumbPath(item.getPath());
        File f = new File(thumbPath);
        if (f.exists() && f.length() > 0) {
            return thumbPath;
        }

        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(item.getPath(),
                MediaStore.Video.Thumbnails.MINI_KIND);
        return saveBitmap(thumbPath, bitmap);
    }

    /**
     * 获取视频缩略图路径，如果缩略图不存在则创建后返回其路径
     * @param path VideoPath
     */
    public static String createVideoBitmap(String path) {
        String thumbPath = getVideoThumbPath(path);
        File f = new File(thumbPath);
        if (f.exists() && f.length() > 0) {
            return thumbPath;
        }

        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        return saveBitmap(thumbPath, bitmap);
    }

    /**
     * @param thumbPath 保存的路径
     * @param bitmap    Bitmap
     * @return 路径
     */
    public static String saveBitmap(String thumbPath, Bitmap bitmap) {
        if (TextUtils.isEmpty(thumbPath) || bitmap == null)
            return null;
        if (!Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState())) {
            return null;
        }

        File dir = new File(VIDEO_THUMB_DIR_PATH);

        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }

        // A .nomedia file in the thumbnail directory tells the media scanner to skip it, so
        // generated thumbnails are not indexed as user media. A failure to create it is only
        // printed and does not stop the save.
        File nomedia = new File(VIDEO_THUMB_DIR_PATH
                + ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
            e.printStackTrace();
            }
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(thumbPath);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.flush();

        } catch (IOException e) {
        e.printStackTrace();
        thumbPath = null;
        } catch (Exception e) {
        e.printStackTrace();
        thumbPath = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                e.printStackTrace();
                thumbPath = null;
                }
            }
        }

        return thumbPath;
    }

    /**
     * Returns a bean for the first files-table row whose data column equals path, taking the most
     * recently modified row first. It returns null when there is no row, the cursor is null, or
     * the query throws. Unlike the full list, this does not check that the file exists or has a
     * positive size.
     */
    public static VideoBean queryVideoInFilesTableByFilePath(Context context,
                                                             String path) {
        Cursor cursor = null;
        String filePath = null;
        VideoBean videoBean = null;

        try {
            cursor = MediaUtil.query2(context,
                    HIDDEN_FILES_URI,
                    VIDEO_DEFAULT_PROJECTION,
                    MediaStore.Images.Media.DATA + "=?",
                    new String[] {path},
                    MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            if (cursor == null) {
                return videoBean;
            }
            if ((cursor != null) && (cursor.getCount() > 0)) {
                int index_id = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
                int index_dateModifer = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_MODIFIED);
                int index_datetaken = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN);
                int index_data = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                int index_displayname = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME);
                int index_size = cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
                int index_bucket_id = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
                int index_bucket_display_name = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
                int index_duration = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);

                if (cursor.moveToFirst()) {

                    videoBean = new VideoBean();
                    filePath = cursor.getString(index_data);
                    videoBean.setId(cursor.getLong(index_id));
                    videoBean.setPath(filePath);
                    videoBean.setDateModified(getModifytime(cursor,
                            index_dateModifer));
                    videoBean.setCreateTime(cursor.getLong(index_datetaken));
                    videoBean.setBucketId(cursor.getString(index_bucket_id));

                    videoBean.setBucketName(cursor.getString(index_bucket_display_name));
                    videoBean.setDisplayName(cursor.getString(index_displayname));
                    videoBean.setSize(cursor.getLong(index_size));
                    videoBean.setDuration(cursor.getLong(index_duration));
                }
            }
        } catch (Exception e) {
        Logger.e(TAG,e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return videoBean;
    }

    /**
     * Prepares the file synchronously with MediaPlayer and returns its duration in milliseconds.
     * Any failure leaves the result at 0. The player is released in finally whether or not prepare
     * succeeds.
     */
    public static long getVideoDuration(String vPath) {

        long duration = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(vPath);
            mediaPlayer.prepare();
            duration  = mediaPlayer.getDuration();
        } catch (IllegalArgumentException e) {
        e.printStackTrace();
        } catch (IllegalStateException e) {
        e.printStackTrace();
        } catch (IOException e) {
        e.printStackTrace();
        } catch (Exception e) {
        e.printStackTrace();
        } finally {
            mediaPlayer.release();
        }

        return duration;
    }
}
