/*
 * Reads videos from the platform media store into VideoBean objects and groups them into albums.
 * queryAllVideo filters out rows whose file is missing or empty, normalises timestamps, then
 * prepares thumbnails. queryAlbumListByHitRule sorts those beans into albums named by the hit
 * rules of the video classify database, or into per-directory albums when no rule matches. It
 * returns a placeholder camera album when needed, one aggregate local album holding every
 * unmatched video, and the rule albums. Videos whose directory matches a rule's skip paths land in
 * no album at all.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.business;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.drarivik.transfer.ResourceIds;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.core.media.MediaUtil;
import com.drarivik.transfer.transfer.global.bean.AlbumBean;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.MediaUtils.HitPaths;
import com.drarivik.transfer.transfer.mainactivities.localmedia.MediaUtils.SkipPaths;
import com.drarivik.transfer.transfer.mainactivities.localmedia.bean.VideoDataProvider;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.VideoClassifyHelper;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.VideoClassify;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.VideoHitRule;
import com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.MountedVolumePathsTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoProvider extends VideoDataProvider {
    private static final String TAG = VideoProvider.class.getSimpleName();


    /**
     * Returns videos newest-taken first; on a null cursor or any exception, it returns the videos
     * collected so far, which may be none.
     */
    public static List<VideoBean> queryAllVideo(Context context) {
        List<VideoBean> ret = new ArrayList<VideoBean>();
        Cursor cursor = null;
        try {
            cursor = MediaUtil.query2(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_DEFAULT_PROJECTION,
                    null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");

            if (cursor == null) {
                return ret;
            }
            if (cursor != null && cursor.getCount() > 0) {
                // Column positions are resolved by name once, before the loop, instead of on every
                // row.
                int idIdx = cursor.getColumnIndex("_id");
                int dateModifiedIdx = cursor.getColumnIndex("date_modified");
                int timeIndex = cursor.getColumnIndex("datetaken");
                int pathIndex = cursor.getColumnIndex("_data");
                int displayNameIndex = cursor.getColumnIndex("_display_name");
                int sizeIndex = cursor.getColumnIndex("_size");
                int bucketIdIndex = cursor.getColumnIndex("bucket_id");
                int bucketNameIndex = cursor.getColumnIndex("bucket_display_name");
                int durationIndex = cursor.getColumnIndex("duration");

                while (cursor.moveToNext()) {
                    VideoBean bean = new VideoBean();
                    String path = cursor.getString(pathIndex);
                    // Rows are dropped when the stored path is empty, contains no "/", or no
                    // longer exists on disk, so stale media-store entries never reach the list.
                    if (TextUtils.isEmpty(path) || (path.indexOf("/") < 0 || (path != null && !(new File(path).exists())))) {
                        continue;
                    }
                    bean.setId(cursor.getLong(idIdx));
                    bean.setPath(path);

                    bean.setDateModified(getModifytime(cursor, dateModifiedIdx));
                    bean.setCreateTime(cursor.getLong(timeIndex));
                    bean.setBucketId(cursor.getString(bucketIdIndex));
                    bean.setBucketName(cursor.getString(bucketNameIndex));
                    bean.setDisplayName(cursor.getString(displayNameIndex));
                    bean.setSize(cursor.getLong(sizeIndex));
                    bean.setDuration(cursor.getLong(durationIndex));
                    // A zero or negative size from the media store falls back to the real file
                    // length, and a file that is still empty is left out.
                    if (bean.getSize() <= 0) {
                        File file = new File(path);
                        if (file.length() <= 0) {
                            continue;
                        }
                        bean.setSize(file.length());
                    }
                    ret.add(bean);
                }
            }
            // Thumbnails are prepared only after all rows are read, and only when no exception was
            // thrown earlier.
            getOrCreateVideoThumbnail(context, ret);
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
        } finally {
            // The cursor is closed on both the normal and the exception path.
            if (cursor != null) cursor.close();
        }

        return ret;
    }

    /**
     * 适配部分手机时间戳错误
     */
    private static long getModifytime(Cursor cursor, int columnIndexDatemodified) {
        // Returns a value in seconds: a non-positive value becomes the current time in seconds,
        // and a value that looks like milliseconds is divided by 1000.
        long modifyTime = cursor.getLong(columnIndexDatemodified);
        if (modifyTime <= 0) {
            modifyTime = System.currentTimeMillis() / 1000;
        }
        long currentTime = System.currentTimeMillis();
        // With current time N in milliseconds, a seconds value is about N/1000, below N/10, so it
        // is kept, while a millisecond value near N lies inside (N/10, N*10) and is divided by
        // 1000; the fallback seconds value from above is also below N/10, so it is not divided
        // twice.
        if (currentTime / 10 < modifyTime && modifyTime < currentTime * 10) {
            modifyTime /= 1000;
        }
        return modifyTime;
    }

    /**
     * Each video is placed in the first album whose rule accepts it; albumMap caches the
     * directory-to-album choice, so later videos from the same directory skip path matching.
     */
    public static List<AlbumBean> queryAlbumListByHitRule(Context context, List<VideoBean> medias) {
        boolean existCameraAlbum = false;
        VideoClassifyHelper helper = VideoClassifyHelper.getInstance(context);
        List<VideoClassify> classifyList = helper.getVideoClassifyList();
        Map<String, AlbumBean> albumMap = new HashMap<String, AlbumBean>();
        Map<String, AlbumBean> otherMap = new HashMap<String, AlbumBean>();

        Map<String, AlbumBean> bucketNameMap = new HashMap<String, AlbumBean>();
        Map<String, AlbumBean> bucketNameMapForOther = new HashMap<String, AlbumBean>();


        for (VideoBean media : medias) {
            String parentDirPath = media.getParentDirPath();
            // Videos without a parent directory cannot be matched or grouped, so they are left out
            // of every album.
            if (parentDirPath == null) {
                continue;
            }

            boolean accept = false;
            boolean aboveAccept = false;
            for (VideoClassify classify : classifyList) {
                List<VideoHitRule> ruleList = classify.getVideoHitRuleList();
                if (ruleList == null || ruleList.size() <= 0) {
                    continue;
                }
                for (VideoHitRule rule : ruleList) {
                    if (!rule.getValid()) {
                        continue;
                    }
                    AlbumBean tempAlbum = albumMap.get(parentDirPath);
                    // This cache lookup runs only after a valid rule is reached, so a classify
                    // with no valid rules cannot reuse an earlier directory's album.
                    if (tempAlbum != null) {
                        tempAlbum.addMediaFile(media);
                        if (tempAlbum.getType() != Integer.MAX_VALUE) {
                            media.addOnClientCheckedListener(tempAlbum);
                        }
                        accept = true;
                    } else {
                        String convResult = MountedVolumePathsTool.getInstance(context)
                                .convert2RelativePathForSdcardRootPath(parentDirPath);
                        // A skip-path match sets aboveAccept and leaves both loops, and the video
                        // is then put in no album, not even the unmatched ones.
                        if (!TextUtils.isEmpty(rule.getSkipPaths())
                                && new SkipPaths(rule.getSkipPaths()).match(convResult)) {
                            aboveAccept = true;
                            break;
                        }
                        if (new HitPaths(rule.getHitPaths()).match(convResult)) {
                            // Rule albums are keyed by rule name, so several directories matching
                            // rules with the same name share one album.
                            AlbumBean album = bucketNameMap.get(rule.getNames());
                            if (album == null) {
                                boolean isApp = false;
                                album = new AlbumBean(rule.getNames(), rule.getCnames(), isApp);
                                album.setMediaType(1);
                                album.setPackageName(classify.getPackageName());
                                album.setIconUrl(rule.getIconUrl());
                                album.setPath(parentDirPath);
                                album.setType(rule.getAppType());
                                album.setGroupType(rule.getGroupType());
                                album.setRank(rule.getRank());
                                // Seeing a camera_video rule album here stops the empty
                                // placeholder camera album from being added at the end.
                                if ("camera_video".equals(rule.getNames())) {
                                    existCameraAlbum = true;
                                }
                                bucketNameMap.put(rule.getNames(), album);
                                albumMap.put(parentDirPath, album);

                            } else {
                                // 同一个album可能对应多个path
                                if (!albumMap.containsKey(parentDirPath)) {
                                    albumMap.put(parentDirPath, album);
                                }
                            }
                            accept = true;
                            album.addMediaFile(media);
                            media.addOnClientCheckedListener(album);
                        }
                    }
                    // Only the first matching valid rule counts, and this break together with the
                    // one below stops the search over all remaining classifies.
                    if (accept) {
                        break;
                    }
                }

                if (aboveAccept) {
                    break;
                }

                if (accept) {
                    break;
                }
            }
            // Videos neither accepted nor skipped are grouped by parent directory and named after
            // the media-store bucket name, with type Integer.MAX_VALUE and group type 3.
            if (!aboveAccept && (!accept)) {
                AlbumBean album = otherMap.get(parentDirPath);
                if (album != null) {
                    album.addMediaFile(media);
                } else {
                    // videos matching no hit rule are grouped by their directory
                    AlbumBean otherAlbum = bucketNameMapForOther.get(parentDirPath);
                    if (otherAlbum == null) {

                        otherAlbum = new AlbumBean(media.getBucketName(), media.getBucketName());
                        otherAlbum.setMediaType(1);
                        otherAlbum.setPath(parentDirPath);
                        otherAlbum.setType(Integer.MAX_VALUE);
                        otherAlbum.setGroupType(3);
                        bucketNameMapForOther.put(parentDirPath, otherAlbum);

                        // otherMap and bucketNameMapForOther always receive the same key and album
                        // together, so the lookup above finds an existing directory album whenever
                        // one was created.
                        otherMap.put(parentDirPath, otherAlbum);
                    }
                    otherAlbum.addMediaFile(media);
                }
            }
        }
        List<AlbumBean> ret = new ArrayList<AlbumBean>();
        // If no camera_video rule album was created, an empty camera album is still returned, with
        // rank 21001.
        if (!existCameraAlbum) {
            AlbumBean cameraAlbum = new AlbumBean("camera_video",
                    context.getString(ResourceIds.camera_video_album_name));
            cameraAlbum.setType(1);
            cameraAlbum.setGroupType(2);
            cameraAlbum.setMediaType(1);
            cameraAlbum.setRank(21001L);
            ret.add(cameraAlbum);
        }
        // One aggregate album collects every video from the per-directory unmatched albums, and it
        // is the only one of those groupings returned; the per-directory albums are not added to
        // the result themselves.
        AlbumBean otherAlbumDictMediaForBigAlbum = new AlbumBean("local_video_album",
                context.getString(ResourceIds.local_video_album_name));
        otherAlbumDictMediaForBigAlbum.setType(1);
        otherAlbumDictMediaForBigAlbum.setRank(29000L);
        otherAlbumDictMediaForBigAlbum.setGroupType(2);
        otherAlbumDictMediaForBigAlbum.setMediaType(1);

        for (AlbumBean album : bucketNameMapForOther.values()) {
            List<VideoBean> mediaList = album.getMediaList();
            if (mediaList != null && mediaList.size() > 0) {
                for (VideoBean videoBean : mediaList) {
                    otherAlbumDictMediaForBigAlbum.addMediaFile(videoBean);
                    // Only this aggregate album is registered as a listener on unmatched videos;
                    // their per-directory albums are not.
                    videoBean.addOnClientCheckedListener(otherAlbumDictMediaForBigAlbum);
                }
            }
        }
        // Result order is the optional camera album, then the aggregate local album, then the rule
        // albums in HashMap iteration order.
        ret.add(otherAlbumDictMediaForBigAlbum);

        ret.addAll(bucketNameMap.values());
        return ret;
    }

    /**
     * Unlike the hit-rule path, this returns albums built from scan results that
     * VideoClassifyHelper keeps in its database, with no media-store query.
     */
    public static List<AlbumBean> queryAlbumListByScanDirectoryRule(Context context) {
        return VideoClassifyHelper.getInstance(context).pollScanResultFormDb();
    }
}
