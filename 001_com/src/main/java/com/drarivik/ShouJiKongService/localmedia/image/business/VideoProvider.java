/*
 * Reads external video rows from the MediaStore and turns each row that passes the checks into a
 * VideoBean; a row fails if its path is empty or has no slash, its file is absent, or its size is
 * not above zero. Thumbnail paths are first looked up in the MediaStore thumbnail table in batches
 * of thirty ids. Any video still lacking a readable thumbnail file gets one generated and written
 * as a PNG under a folder on external storage. queryVideoAlbumListByDateClassify builds on the
 * full list: it groups the videos into day albums, sorts them, and puts a top-level album in
 * front. All members are static and share the fixed projection, date pattern and thumbnail folder.
 */
package com.drarivik.ShouJiKongService.localmedia.image.business;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.core.media.MediaUtil;
import com.drarivik.ShouJiKongService.localmedia.bean.AlbumBean;
import com.drarivik.ShouJiKongService.localmedia.bean.MediaBean;
import com.drarivik.ShouJiKongService.localmedia.bean.PreviewAbleBean;
import com.drarivik.ShouJiKongService.localmedia.bean.TopLevelAlbumBean;
import com.drarivik.ShouJiKongService.localmedia.bean.VideoBean;
import com.drarivik.common.utils.log.Logger;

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

public class VideoProvider {
    private static final String TAG = "VideoProvider";
    /**
     * Columns read from the video table. Each one is looked up by name through getColumnIndex, so
     * the order here does not matter.
     */
    private final static String VIDEO_DEFAULT_PROJECTION[] = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,// 视频显示名称
            MediaStore.Video.Media.SIZE, MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DURATION
            };

    /**
     * Day key for grouping, formatted in the default time zone. Two videos taken at 08:00 and
     * 22:30 on the same local day get the same key.
     */
    private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 以日期归类视频
     */
    public static List<AlbumBean> queryVideoAlbumListByDateClassify(Context context) {
        List<AlbumBean> allAlbums = new ArrayList<AlbumBean>();
        // key:时间 value:视频
        List<VideoBean> videoFiles = queryAllVideoListdInVideoTable(context, true);
        Map<String, AlbumBean> albumMap = new HashMap<String, AlbumBean>();
        for (int i = 0; i < videoFiles.size(); i++) {
            MediaBean media = (MediaBean) videoFiles.get(i);
            if (media != null) {
                // createTime holds the raw DATE_TAKEN value, which Date treats as milliseconds
                // since the epoch.
                Date date = new Date(media.getCreateTime());
                String key = DATE_FORMAT.format(date);
                AlbumBean album = albumMap.get(key);
                if (album == null) {
                    // The day key serves as both the album's id and its name.
                    album = new AlbumBean(key, key);
                    albumMap.put(key, album);
                }

                album.addMediaFile(media);
                // Registers the album as the media's checked-state listener, so each media file is
                // tied to exactly one day album.
                media.addOnClientCheckedListener(album);
            }
        }
        allAlbums.addAll(albumMap.values());
        // Sorts newer createTime first. Albums with equal createTime are ordered by name
        // ascending, which keeps the result deterministic.
        Collections.sort(allAlbums, new Comparator<AlbumBean>() {
            @Override
            public int compare(AlbumBean lhs, AlbumBean rhs) {
                if (lhs.getCreateTime() < rhs.getCreateTime()) {
                    return 1;
                } else if (lhs.getCreateTime() == rhs.getCreateTime()) {
                    return lhs.getName().compareTo(rhs.getName());
                } else {
                    return -1;
                }
            }
        });
        // The top-level album is added only when at least one day album exists, so no videos
        // yields an empty list. Inserting at index 0 after sorting keeps it first.
        if (allAlbums.size() > 0) {
            String albumName = context.getString(R.string.mm_title_bar_title_back_video);
            TopLevelAlbumBean topLevelAlbum = new TopLevelAlbumBean(albumName, albumName,
                    allAlbums);
            allAlbums.add(0, topLevelAlbum);
        }

        return allAlbums;
    }

    /**
     * Returns videos ordered by DATE_TAKEN descending, which is newest first. The result is never
     * null: a null cursor or any exception yields the list built so far.
     */
    public static List<VideoBean> queryAllVideoListdInVideoTable(Context context, boolean isNeedOrGenerateThumbnail) {
        List<VideoBean> videoAllList = new ArrayList<VideoBean>();
        Cursor cursor = null;
        try {
            cursor = MediaUtil.query2(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    VIDEO_DEFAULT_PROJECTION, null, null, MediaStore.Video.Media.DATE_TAKEN
                    + " DESC");
            // Nothing was opened, so returning here needs no cleanup; the finally block skips a
            // null cursor.
            if (cursor == null) {
                return videoAllList;
            }

            if (cursor != null && cursor.getCount() > 0) {
                int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int modifiedDataColumn = cursor
                        .getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
                int dateTakenColumn = cursor
                        .getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                int pathColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int displayNameColumn = cursor
                        .getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                int sizeColumn = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                int bucketIdColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                int bucketNameColumn = cursor
                        .getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int durationColumn= cursor.getColumnIndex(MediaStore.Video.Media.DURATION);


                // Skips four kinds of row in turn: a null or empty path, a path without any slash
                // (such as a bare "clip.mp4"), a path whose file is not on disk, and a size of
                // zero or less.
                while (cursor.moveToNext()) {
                    VideoBean videoBean = new VideoBean();
                    String videopath = cursor.getString(pathColumn);
                    if (!TextUtils.isEmpty(videopath)) {
                        if (videopath.indexOf("/") < 0) {
                            continue;
                        }
                    }else{
                        continue;
                    }
                    if (videopath != null) {
                        File file = new File(videopath);
                        // Each surviving row costs one file-system check, so a large library means
                        // many disk lookups.
                        if (!file.exists()) {
                            continue;
                        }
                    }

                    videoBean.setId(cursor.getLong(idColumn));
                    videoBean.setPath(videopath);
                    // Stored in seconds after normalisation by getModifytime, unlike createTime,
                    // which stays as the raw DATE_TAKEN value.
                    videoBean.setDateModified(getModifytime(cursor, modifiedDataColumn));
                    videoBean.setCreateTime(cursor.getLong(dateTakenColumn));
                    videoBean.setBucketId(cursor.getString(bucketIdColumn));
                    videoBean.setBucketName(cursor.getString(bucketNameColumn));
                    videoBean.setDisplayName(cursor.getString(displayNameColumn));
                    videoBean.setSize(cursor.getLong(sizeColumn));
                    videoBean.setDuration(cursor.getLong(durationColumn));

                    if (videoBean.getSize() > 0) {
                        videoAllList.add(videoBean);
                    }
                }

            }

            // Thumbnail work runs inside the try while the cursor is still open. The cursor is
            // closed only in finally, after thumbnails are done.
            if (isNeedOrGenerateThumbnail) {
                getOrCreateVideoThumbnail(context, videoAllList);

            }



            return videoAllList;
        } catch (Exception e) {
            // Logs at verbose level and returns the partial list; beans added before the failure
            // keep any thumbnail paths already set.
            Logger.v(TAG,e.toString());
            return videoAllList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Works in two passes: a batched provider lookup, then a file check per video. The check
     * regenerates any thumbnail that is missing, unreadable or never found.
     */
    public static void getOrCreateVideoThumbnail(Context context,
            List<VideoBean> videoFiles) {
        getThumbnailPathInBatches(context, videoFiles);
        for (VideoBean video : videoFiles) {
            String thumbnailPath = video.getRealThumbPath();
            if (TextUtils.isEmpty(thumbnailPath)) {
                // createVideoThumbnail can return null when extraction or saving fails, so the
                // bean's thumbnail path may end up null.
                thumbnailPath = createVideoThumbnail(context, video);
                video.setThumbPath(thumbnailPath);
            } else {
                File file = new File(thumbnailPath);
                // 如果缩略图文件不存在,则立即生成缩略图
                if (!file.exists() || !file.canRead()) {
                    thumbnailPath = createVideoThumbnail(context, video);
                    video.setThumbPath(thumbnailPath);
                }
            }
        }
    }

    /**
     * Returns seconds. A value of zero or less becomes the current time in seconds. A value
     * between now_ms/10 and now_ms*10 is taken as milliseconds and divided by 1000. With now_ms
     * near 1.7e12, a seconds value near 1.7e9 is below 1.7e11 and is kept, while a millisecond
     * value near 1.7e12 falls in range and becomes about 1.7e9.
     */
    private static long getModifytime(Cursor cursor, int modifyColum) {
        long modifyTime = cursor.getLong(modifyColum);
        if (modifyTime <= 0) {
            modifyTime = System.currentTimeMillis() / 1000;
        }

        if (System.currentTimeMillis() / 10 < modifyTime && modifyTime < System.currentTimeMillis() * 10) {
            modifyTime = modifyTime / 1000;
        }
        return modifyTime;
    }

    /**
     * 每次获取视频列表的缩略图地址的个数
     */
    private final static int QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES = 30;

    /**
     * 分批次处理从ContentProvider查询视频缩略图
     */
    public static void getThumbnailPathInBatches(Context context,
            List<VideoBean> videoFiles) {
        // With 65 videos, pages goes from 2 to 3 because of the remainder of 5, giving sublists
        // [0,30), [30,60) and [60,65). With 60 videos, pages is 2 with no remainder. An empty list
        // gives zero pages and no queries. Sublists are views onto the same beans, so setting a
        // thumbnail path updates the caller's list.
        boolean hasRemainder = false;
        // 总页数
        int pages = videoFiles.size() / QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES;
        // 余量部分
        int remainderPageSize = videoFiles.size()
                % QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES;
        if (remainderPageSize > 0) {
            pages++;
            hasRemainder = true;
        }
        // 循环分批次查询
        if (hasRemainder) {
            for (int j = 0; j < pages; j++) {
                if (j < pages - 1) {
                    getThumbnailPath(context, videoFiles.subList(
                            QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES * j,
                            QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES * (j + 1)));
                } else {
                    getThumbnailPath(context, videoFiles.subList(
                            QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES * j,
                            QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES * j
                                    + remainderPageSize));
                }
            }
        } else {
            for (int j = 0; j < pages; j++) {
                getThumbnailPath(context, videoFiles.subList(
                        QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES * j,
                        QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES * (j + 1)));
            }
        }
    }

    /**
     * 从ContentProvider查询视频缩略图的文件路径
     */
    public static void getThumbnailPath(Context context,
            List<VideoBean> videoFiles) {
        // Returning early also avoids building "video_id in(" with no placeholders.
        if (videoFiles == null || videoFiles.size() == 0) {
            return;
        }
        int size = videoFiles.size();
        Cursor cursor = null;
        try {
            String[] thumbProjections = new String[]{MediaStore.Video.Thumbnails.VIDEO_ID,
                    MediaStore.Video.Thumbnails.DATA};
            // For three videos the selection becomes "video_id in(?,?,?) and kind=?". The ids fill
            // the first three arguments and MINI_KIND fills the last. Batching keeps the
            // placeholder count at thirty or fewer.
            String idInString = "video_id in(";
            for (int i = 0; i < size; i++) {
                if (i < (size - 1)) {
                    idInString += "?,";
                } else {
                    idInString += "?)";
                }
            }
            idInString += " and kind=?";
            String[] selectionArgs = new String[size + 1];
            for (int i = 0; i < size; i++) {
                selectionArgs[i] = String.valueOf(videoFiles.get(i).getId());
            }
            selectionArgs[selectionArgs.length - 1] = String.valueOf(MediaStore.Video.Thumbnails.MINI_KIND);
            // These indexes follow the order of thumbProjections: video id first, then the file
            // path.
            int videoIdIndex = 0;
            int dataIndex = 1;
            cursor = MediaUtil.query2(context, MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    thumbProjections, idInString,
                    selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Each thumbnail row is matched against every bean in the batch. If several
                    // rows share an id, the last one read sets the path.
                    int id = cursor.getInt(videoIdIndex);
                    String path = cursor.getString(dataIndex);
                    for (VideoBean videoBean : videoFiles) {
                        if (id == videoBean.getId()) {
                            videoBean.setThumbPath(path);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so beans keep whatever paths were set before the
            // error.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Built once when the class loads, using the external storage root at that moment.
     */
    private final static String VIDEO_THUMB_DIR_PATH = Environment
            .getExternalStorageDirectory() + "/ShouJiKong/video_thumb/";

    private static String createVideoThumbnail(Context context,
            PreviewAbleBean value) {
        // The name is derived from the full video path with slashes replaced by underscores. For
        // example, "/sdcard/DCIM/a.mp4" becomes "_sdcard_DCIM_a.mp4.png" in the thumbnail folder.
        String fileName = value.getPath().replace("/", "_");
        String filePath = VIDEO_THUMB_DIR_PATH + fileName + ".png";
        File thumbnail = new File(filePath);
        // An existing non-empty file is reused without decoding the video again.
        if (thumbnail.exists() && thumbnail.length() > 0) {
            return filePath;
        }
        // Returns null if no frame can be extracted; saveBitmap then returns null as well.
        Bitmap newThumbnail = ThumbnailUtils.createVideoThumbnail(
                value.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);

        return saveBitmap(fileName, newThumbnail);
    }

    /**
     * Returns the written path, or null in these cases: the name is empty, the bitmap is null,
     * storage is not mounted, the folder cannot be created, or writing or closing fails.
     */
    public static String saveBitmap(String fileName, Bitmap btp) {
        if (TextUtils.isEmpty(fileName) || btp == null) {
            return null;
        }
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            String filePath = null;
            File file = new File(VIDEO_THUMB_DIR_PATH);
            // mkdirs is attempted only when the folder is absent. If it fails, filePath stays
            // null.
            if (file.exists() || file.mkdirs()) {
               // A .nomedia marker keeps the media scanner from indexing these thumbnails. A
               // failure to create it is printed and otherwise ignored.
               File nomediaFile =  new File(VIDEO_THUMB_DIR_PATH + ".nomedia");
                if(!nomediaFile.exists()){
                    //不希望图片视频被媒体库扫描到。
                    try {
                        nomediaFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                filePath = VIDEO_THUMB_DIR_PATH + fileName + ".png";
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(filePath);
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    btp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    filePath = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    filePath = null;
                } finally {
                    // A failure while closing also discards the path, so the caller never receives
                    // a file that may be incomplete.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        filePath = null;
                    }
                }
            }

            return filePath;
        } else {
            return null;
        }
    }
}
