/*
 * Builds image and mixed-media lists and groups them into albums. It reads the Android MediaStore
 * images, files and thumbnail tables, a rule table through AlbumClassifyDbHelper, and plain
 * directory listings. The query methods turn cursor rows into ImageBean or BucketBean objects. The
 * grouping methods then fold those beans, plus videos from VideoProvider, into AlbumBean lists,
 * either by classification rules matched on directory paths or by creation time. Each media item
 * added to an album also registers that album through addOnClientCheckedListener, so item and
 * album stay linked after the list is returned. The only shared state is constants, the year-month
 * DATE_FORMAT, the suffix filter and the export time read from the "export_info" preferences.
 */
package com.drarivik.ShouJiKongService.localmedia.image.business;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.TextUtils;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.core.media.MediaUtil;
import com.drarivik.ShouJiKongService.localmedia.bean.AlbumBean;
import com.drarivik.ShouJiKongService.localmedia.bean.AlbumClassifyBean;
import com.drarivik.ShouJiKongService.localmedia.bean.BucketBean;
import com.drarivik.ShouJiKongService.localmedia.bean.ClassificationRuleTaday;
import com.drarivik.ShouJiKongService.localmedia.bean.ClassificationRuleThisMonth;
import com.drarivik.ShouJiKongService.localmedia.bean.ClassificationRuleThisWeek;
import com.drarivik.ShouJiKongService.localmedia.bean.ClassificationRuleTime;
import com.drarivik.ShouJiKongService.localmedia.bean.ClassificationRuleYesterday;
import com.drarivik.ShouJiKongService.localmedia.bean.ImageBean;
import com.drarivik.ShouJiKongService.localmedia.bean.PreviewAbleBean;
import com.drarivik.ShouJiKongService.localmedia.bean.TopLevelAlbumBean;
import com.drarivik.ShouJiKongService.localmedia.bean.VideoBean;
import com.drarivik.ShouJiKongService.localmedia.image.db.AlbumClassifyDbHelper;
import com.drarivik.ShouJiKongService.localmedia.image.db.TableAlbumClassifyRule;
import com.drarivik.common.utils.SharedPrefs;
import com.drarivik.common.utils.log.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Has only static members and keeps no instance state; each cursor opened in a method is closed in
 * that method's finally block before it returns.
 */
public class ImageProvider {

    private static final String TAG = "ImageDbAccess";

    /**
     * Generic files table of external storage; it is queried together with media_type 0 to reach
     * image rows that MediaStore has not classified as media.
     */
    private static final Uri HIDDEN_FILES_URI = Uri
            .parse("content://media/external/file");

    public static final Uri URI_EXTERNAL = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * Projection for per-bucket queries: the count(*) result is read back through its alias
     * "count", and DATA and _ID come from one row of each group, which gives the bucket its sample
     * path and its thumbnail lookup.
     */
    private static final String[] PROJECTION_BUCKET = {
            "count(*) as count ", Images.Media.BUCKET_ID,
            Images.Media.BUCKET_DISPLAY_NAME, Images.Media.DATA, Images.Media._ID
    };

    /**
     * Relies on the provider placing the selection inside parentheses in the WHERE clause: the
     * text closes that parenthesis after an always-true 1=1 and opens a GROUP BY on bucket_id, so
     * the query returns one row per bucket instead of one per image.
     */
    private static final String SELECTION_BUCKET_GROUP_BY_ID = "1=1) group by (bucket_id";
    /**
     * Selections with a single placeholder; the caller passes the bucket or image id as the only
     * selection argument.
     */
    public static final String SELECTION_BUCKET_ID = Images.Media.BUCKET_ID
            + "=?";
    public static final String SELECTION_IMAGE_ID = Images.ImageColumns._ID
            + "=?";

    /**
     * Directory fragments that supplementAlbumClassifyRule appends to the camera rule's keyword
     * string when they are not already in it as substrings.
     */
    private static final String VIVO_CAMERA_IMAGE_PATH_KEYWORD = "相机/照片/";
    private static final String VIVO_CAMERA_VIDEO_PATH_KEYWORD = "相机/录像/";

    /**
     * Columns read by every image query here; each reader finds them by name with getColumnIndex,
     * so their order in this array does not matter to those readers.
     */
    private static final String[] IMAGE_DEFAULT_PROJECTION = {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATE_MODIFIED,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.ORIENTATION
    };

    /**
     * Year-month pattern used as both the key and the display name of time albums; it formats in
     * the default time zone, so two times share an album only when they fall in the same month in
     * that zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy年MM月");
    /**
     * Lower-case extensions that include the dot; fileFilter compares them, ignoring case, with
     * the text from a file name's last dot onward.
     */
    static final String[] IMAGE_SUFFIXS = {
            ".png", ".jpg", ".jpeg", ".bmp", ".gif"
    };

    /**
     * Caps how many image ids are bound into one thumbnail IN(...) query, which also limits the
     * per-row scan in getThumbnailPath to this many beans.
     */
    private static final int QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES = 30;

    /**
     * Index 1, the DATA column, is the value queryThumbnailPath returns as the thumbnail file
     * path.
     */
    private static final String[] PROJECTION_THUMB_ID_DATE = {
            MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.DATA
    };
    private static final String SELECTION_THUMB_ID = MediaStore.Images.Thumbnails.IMAGE_ID
            + "=?";

    /**
     * 按照分类规则，查询相册列表
     */
    public static List<AlbumBean> queryImageAlbumListByBucket(Context context) {
        // Merges two bucket sources: the MediaStore groups from queryNormalBucketList, which
        // returns null when there is no cursor or no rows, and the directories found by
        // ImageScaner.
        List<BucketBean> allBucketList = new ArrayList<>();
        List<BucketBean> bucketList = queryNormalBucketList(context);
        if (bucketList != null) {
            allBucketList.addAll(bucketList);
        }

        // Scanned buckets are appended after the MediaStore ones and only when contains finds no
        // equal bucket, so BucketBean equality decides duplicates and the MediaStore entry is the
        // one kept.
        List<BucketBean> hiddenBuckets = new ImageScaner().scanImageFromSdcard();
        for (BucketBean bean : hiddenBuckets) {
            if (!allBucketList.contains(bean)) {
                allBucketList.add(bean);
            }
        }

        // The rule list may be null when no rule row matches; it is passed unchanged to the
        // grouping step, which resolves names through AlbumClassifyBean.getAlbumName.
        List<AlbumClassifyBean> classifyList = queryAlbumClassifyList(context);
        List<AlbumBean> albumList = genImageAlbumListWithAlbumClassify(context, allBucketList, classifyList);

        // Orders by album type ascending, then by name; an album whose type stayed at the
        // Integer.MAX_VALUE default of the grouping step sorts after every album that got a
        // smaller type.
        Collections.sort(albumList, new Comparator<AlbumBean>() {
            @Override
            public int compare(AlbumBean left, AlbumBean right) {
                int ltype = left.getType();
                int rtype = right.getType();
                if (ltype < rtype) {
                    return -1;
                } else if (ltype == rtype) {
                    return left.getName().compareTo(right.getName());
                } else {
                    return 1;
                }
            }
        });
        return albumList;
    }

    /**
     * 按时间分类生成相册列表
     */
    public static List<AlbumBean> queryImageAlbumListByDateClassify(Context context,
                                                                    boolean isImageGallery) {
        // Result layout: all video albums from VideoProvider first, then a top-level album for all
        // images, then one album per year-month of image createTime, newest first. For example,
        // images taken in two different months give two month albums, and the top-level album
        // built over that two-element list is placed ahead of them.
        List<AlbumBean> albumList = new ArrayList<>();

        List<AlbumBean> videoList = VideoProvider.queryVideoAlbumListByDateClassify(context);
        albumList.addAll(videoList);

        List<AlbumBean> imageAlbumList = new ArrayList<>();
        List<ImageBean> imageList = queryAllImagesInImagesTable(context);

        Map<String, AlbumBean> map = new HashMap<>();
        for (int i = 0; i < imageList.size(); i++) {
            ImageBean image = imageList.get(i);
            if (image != null) {
                // createTime here is the DATE_TAKEN value from the images table, which Date reads
                // as milliseconds; a zero value lands in the month of the epoch in the local zone.
                long createTime = image.getCreateTime();

                Date date = new Date(createTime);
                String dateAlbumName = DATE_FORMAT.format(date);
                AlbumBean album = map.get(dateAlbumName);
                if (album == null) {
                    album = new AlbumBean(dateAlbumName, dateAlbumName);
                    map.put(dateAlbumName, album);
                }

                // Links both ways: the album holds the image and is registered as the image's
                // checked listener, and each image joins exactly one month album in this method.
                album.addMediaFile(image);
                image.addOnClientCheckedListener(album);
            }
        }

        //添加时间分类相册
        imageAlbumList.addAll(map.values());
        //排序
        Collections.sort(imageAlbumList, new Comparator<AlbumBean>() {
            // Newest album first by album createTime; when two albums have equal times, their
            // names decide the order so ties come out fixed.
            @Override
            public int compare(AlbumBean lAlbum, AlbumBean rAlbum) {
                long lValue = lAlbum.getCreateTime();
                long rValue = rAlbum.getCreateTime();
                if (lValue < rValue) {
                    return 1;
                } else if (lValue == rValue) {
                    return lAlbum.getName().compareTo(rAlbum.getName());
                } else {
                    return -1;
                }
            }
        });

        //添加顶级相册
        if (imageAlbumList.size() > 0) {
            // The top-level album receives the already sorted month list and is added only when at
            // least one month album exists.
            String allImageTitle = context.getString(R.string.all_image);
            imageAlbumList.add(0, new TopLevelAlbumBean(allImageTitle,
                    allImageTitle, imageAlbumList));
        }
        albumList.addAll(imageAlbumList);
        return albumList;
    }

    /**
     * 查询所有照片和视频
     */
    public static List<PreviewAbleBean> queryAllImageAndVideo(Context context, boolean filterSize) {
        // Videos come before images in the combined list; filterSize goes only to the video query,
        // while images pass the path and size>0 checks of queryAllImagesInImagesTable.
        List<PreviewAbleBean> mediaList = new ArrayList<>();

        List<VideoBean> videoList = VideoProvider.queryAllVideoListdInVideoTable(context, filterSize);
        List<ImageBean> imageList = queryAllImagesInImagesTable(context);
        mediaList.addAll(videoList);
        mediaList.addAll(imageList);
        return mediaList;
    }

    /**
     * 分页查询照片和视频
     */
    public static List<PreviewAbleBean> queryImageAndVideoByPage(Context context, boolean filterSize, final int page, final int pagesize) {
        // Only the images are paged: each call also adds the complete video list from
        // VideoProvider, so a caller that joins several pages receives the videos once per page.
        List<PreviewAbleBean> mediaList = new ArrayList<>();
        List<VideoBean> videoList = VideoProvider.queryAllVideoListdInVideoTable(context, filterSize);
        List<ImageBean> imageList = queryImagesInImagesTableByPage(context, filterSize, page, pagesize);
        mediaList.addAll(videoList);
        mediaList.addAll(imageList);
        return mediaList;
    }

    /**
     * 过滤相机文件夹下的媒体文件
     */
    public static List<PreviewAbleBean> queryImageAndVideoInCameraAlbum(Context context, List<PreviewAbleBean> mediaList) {
        // Returns an empty list, never null, when context or mediaList is null, when the rule
        // query yields null, or when no rule has the package name "camera".
        List<PreviewAbleBean> rtnList = new ArrayList<>();
        if ((context != null) && (mediaList != null)) {
            List<AlbumClassifyBean> classifyList = queryAlbumClassifyList(context);
            if (classifyList != null) {
                AlbumClassifyBean cameraClassify = null;
                // Takes the first rule whose package name equals "camera" exactly, case included;
                // any later rule with that name is ignored.
                for (AlbumClassifyBean albumClassify : classifyList) {
                    if (albumClassify != null) {
                        if ("camera".equals(albumClassify.getPackageName())) {
                            cameraClassify = albumClassify;
                            break;
                        }
                    }
                }

                //判断是否是照相文件夹，需要做缓存处理，减少多重循环匹配
                Map<String, String> isCameraPathMap = new HashMap<>();
                Map<String, String> isNotCameraPathMap = new HashMap<>();
                PreviewAbleBean media;
                // Memoizes the rule check per parent directory: with 100 media spread over 2
                // folders, isInCameraClassify runs twice and the other 98 items are settled by a
                // map lookup. A null parent path is a valid HashMap key and is cached like any
                // other.
                if (cameraClassify != null) {
                    for (int i = 0; i < mediaList.size(); i++) {
                        media = mediaList.get(i);
                        if (media != null) {
                            String parentDirPath = media.getParentDirPath();
                            if (isCameraPathMap.containsKey(parentDirPath)) {
                                rtnList.add(media);
                                continue;
                            }
                            if (isNotCameraPathMap.containsKey(parentDirPath)) {
                                continue;
                            }
                            if (cameraClassify.isInCameraClassify(context, parentDirPath)) {
                                rtnList.add(media);
                                isCameraPathMap.put(parentDirPath, parentDirPath);
                            } else {
                                isNotCameraPathMap.put(parentDirPath, parentDirPath);
                            }
                        }
                    }
                }
            }
        }
        return rtnList;
    }

    /**
     * 按年月对相机相册的媒体文件分类
     */
    public static List<AlbumBean> queryImageAndVideoFromCameraWithAlbumListByDateClassify(Context context,
                                                                                          List<PreviewAbleBean> mediaList) {
        // Same year-month grouping as queryImageAlbumListByDateClassify, but over any
        // PreviewAbleBean, with no video split and no top-level album; a null mediaList gives an
        // empty list, and each item joins exactly one month album.
        List<AlbumBean> albumList = new ArrayList<>();
        if (mediaList != null) {
            Map<String, AlbumBean> map = new HashMap<>();
            for (int i = 0; i < mediaList.size(); i++) {
                PreviewAbleBean media = mediaList.get(i);
                if (media != null) {
                    long createTime = media.getCreateTime();
                    Date date = new Date(createTime);
                    String dateAlbumName = DATE_FORMAT.format(date);
                    AlbumBean album = map.get(dateAlbumName);
                    if (album == null) {
                        album = new AlbumBean(dateAlbumName, dateAlbumName);
                        map.put(dateAlbumName, album);
                    }

                    album.addMediaFile(media);
                    media.addOnClientCheckedListener(album);
                }
            }
            //添加时间分类相册
            albumList.addAll(map.values());
            //排序
            Collections.sort(albumList, new Comparator<AlbumBean>() {
                // Newest first by album createTime, with ties ordered by name.
                @Override
                public int compare(AlbumBean lAlbum, AlbumBean rAlbum) {
                    long lValue = lAlbum.getCreateTime();
                    long rValue = rAlbum.getCreateTime();
                    if (lValue < rValue) {
                        return 1;
                    } else if (lValue == rValue) {
                        return lAlbum.getName().compareTo(rAlbum.getName());
                    } else {
                        return -1;
                    }
                }
            });
        }
        return albumList;
    }

    /**
     * Returns the current time minus two calendar days in milliseconds; the step is taken on a
     * default-zone Calendar, so it follows local dates.
     */
    private static long getTestExportTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -2);
        return calendar.getTimeInMillis();
    }

    //按照时间归类
    //比如 当天, 昨天, 本周，本月，年和月
    public static List<AlbumBean> queryImageAndVideoFromCameraWithAlbumListByTime(Context context,
                                                                                  List<PreviewAbleBean> mediaList) {
        // Splits camera media at the last export time. Items created after it go to a separate,
        // pre-checked album. The rest go to relative-time albums (today, yesterday, this week,
        // this month) or, when none of those four accepts them, to a year-month album.
        List<AlbumBean> albumList = new ArrayList<>();

        SharedPrefs exportInfoPrefs = new SharedPrefs(context, "export_info");
        // When no value is stored, the default Long.MAX_VALUE lets every createTime pass the <=
        // test below, so no item counts as unexported; the stored value is compared directly with
        // createTime, so both must use the same unit.
        long lastExportTime = exportInfoPrefs.getLong("last_export_timemillis", Long.MAX_VALUE);

        if (mediaList != null) {
            // Rules are tried in list order and the first that accepts a time supplies the album
            // name, so this order decides the label whenever more than one rule accepts the same
            // time.
            List<ClassificationRuleTime> ruleList = new ArrayList<>();
            ClassificationRuleTime ruleTime = new ClassificationRuleTaday(context.getString(R.string.camera_classify_name_today));
            ruleList.add(ruleTime);
            ruleTime = new ClassificationRuleYesterday(context.getString(R.string.camera_classify_name_yesterday));
            ruleList.add(ruleTime);
            ruleTime = new ClassificationRuleThisWeek(context.getString(R.string.camera_classify_name_this_week));
            ruleList.add(ruleTime);
            ruleTime = new ClassificationRuleThisMonth(context.getString(R.string.camera_classify_name_this_month));
            ruleList.add(ruleTime);

            Map<String, AlbumBean> map = new HashMap<>();
            PreviewAbleBean media;
            AlbumBean album;
            AlbumBean unexportAlbum = null;
            for (int i = 0; i < mediaList.size(); i++) {
                media = mediaList.get(i);
                if (media != null) {
                    long createTime = media.getCreateTime();
                    // Example with a last export time T: an item created at T or earlier is
                    // classified by the rules, while one created at T+1 goes to the unexported
                    // album.
                    if (createTime <= lastExportTime) {
                        String albumName = null;
                        for (ClassificationRuleTime rule : ruleList) {
                            if (rule.belongClassify(createTime)) {
                                albumName = rule.getClassificationName();
                                break;
                            }
                        }

                        // An album is added to albumList only at its first use; later items with
                        // the same name get the existing album from the map.
                        if (albumName != null) {
                            album = map.get(albumName);
                            if (album == null) {
                                album = new AlbumBean(albumName, albumName);
                                map.put(albumName, album);
                                albumList.add(album);
                            }
                        } else {
                            Date date = new Date(createTime);
                            String dateAlbumName = DATE_FORMAT.format(date);
                            album = map.get(dateAlbumName);
                            if (album == null) {
                                album = new AlbumBean(dateAlbumName, dateAlbumName);
                                map.put(dateAlbumName, album);
                                albumList.add(album);
                            }
                        }

                        album.addMediaFile(media);
                        media.addOnClientCheckedListener(album);
                    } else {//未导出的媒体文件，放到未导出文件夹
                        if (unexportAlbum == null) {
                            String unexportName = context.getString(R.string.camera_classify_name_unexport);
                            // Created lazily, so no unexported album exists unless at least one
                            // item is newer than the last export; its id is the fixed key
                            // unexport_medias_title, while its name comes from resources.
                            unexportAlbum = new AlbumBean("unexport_medias_title", unexportName);
                        }
                        unexportAlbum.addMediaFile(media);
                        // The flag is set before the album is registered, so this album is not yet
                        // listening when the item becomes checked.
                        media.setClientChecked(true);
                        //设置未导出相册的媒体需要勾选
                        media.addOnClientCheckedListener(unexportAlbum);
                    }
                }
            }

            //排序
            Collections.sort(albumList, new Comparator<AlbumBean>() {
                @Override
                public int compare(AlbumBean lAlbum, AlbumBean rAlbum) {
                    long lValue = lAlbum.getCreateTime();
                    long rValue = rAlbum.getCreateTime();
                    if (lValue < rValue) {
                        return 1;
                    } else if (lValue == rValue) {
                        return lAlbum.getName().compareTo(rAlbum.getName());
                    } else {
                        return -1;
                    }
                }
            });

            // The unexported album and a TopLevelAlbumBean keyed "more" are inserted after
            // sorting, so they stay at indexes 0 and 1 whatever their times; with no unexported
            // items, neither is added.
            if (unexportAlbum != null && unexportAlbum.getCount() > 0) {
                albumList.add(0, unexportAlbum);
                String uplevelAlbumName = context.getString(R.string.more_camera);
                albumList.add(1, new TopLevelAlbumBean("more", uplevelAlbumName));
            }
        }
        return albumList;
    }

    /**
     * 随着时间条件的变化，刷新相机相册列表
     */
    public static List<AlbumBean> updateAlbumListByTime(Context context,
                                                        List<PreviewAbleBean> mediaList, List<AlbumBean> oldAlbumList) {
        // Works in place: the old list is the one extended and returned, so anyone holding it sees
        // the new albums. A null mediaList returns it untouched; otherwise oldAlbumList must be
        // non-null, because it is iterated below.
        List<AlbumBean> albumList = oldAlbumList;

        long lastExportTime = new SharedPrefs(context, "export_info").
                getLong("last_export_timemillis", Long.MAX_VALUE);

        if (mediaList != null) {
            List<ClassificationRuleTime> ruleList = new ArrayList<>();
            ClassificationRuleTime ruleTime = new ClassificationRuleTaday(context.getString(R.string.camera_classify_name_today));
            ruleList.add(ruleTime);
            ruleTime = new ClassificationRuleYesterday(context.getString(R.string.camera_classify_name_yesterday));
            ruleList.add(ruleTime);
            ruleTime = new ClassificationRuleThisWeek(context.getString(R.string.camera_classify_name_this_week));
            ruleList.add(ruleTime);
            ruleTime = new ClassificationRuleThisMonth(context.getString(R.string.camera_classify_name_this_month));
            ruleList.add(ruleTime);

            Map<String, AlbumBean> map = new HashMap<>();
            // Seeds the lookup with the existing albums by name, so an item whose label matches an
            // old album's name, such as a year-month string, is appended to that old album instead
            // of starting a new one.
            for (int i = 0; i < oldAlbumList.size(); i++) {
                AlbumBean album = oldAlbumList.get(i);
                map.put(album.getName(), album);
            }

            PreviewAbleBean media;
            AlbumBean album;
            AlbumBean unexportAlbum = null;
            for (int i = 0; i < mediaList.size(); i++) {
                media = mediaList.get(i);
                if (media != null) {
                    long createTime = media.getCreateTime();
                    // Same export split and rule order as
                    // queryImageAndVideoFromCameraWithAlbumListByTime; only the starting album
                    // list differs.
                    if (createTime <= lastExportTime) {
                        String albumName = null;
                        for (ClassificationRuleTime rule : ruleList) {
                            if (rule.belongClassify(createTime)) {
                                albumName = rule.getClassificationName();
                                break;
                            }
                        }

                        if (albumName != null) {
                            album = map.get(albumName);
                            if (album == null) {
                                album = new AlbumBean(albumName, albumName);
                                map.put(albumName, album);
                                albumList.add(album);
                            }
                        } else {
                            Date date = new Date(createTime);
                            String dateAlbumName = DATE_FORMAT.format(date);
                            album = map.get(dateAlbumName);
                            if (album == null) {
                                album = new AlbumBean(dateAlbumName, dateAlbumName);
                                map.put(dateAlbumName, album);
                                albumList.add(album);
                            }
                        }

                        album.addMediaFile(media);
                        media.addOnClientCheckedListener(album);
                    } else {//未导出的媒体文件，放到未导出文件夹
                        if (unexportAlbum == null) {
                            String unexportName = context.getString(R.string.camera_classify_name_unexport);
                            unexportAlbum = new AlbumBean("unexport_medias_title", unexportName);
                        }
                        unexportAlbum.addMediaFile(media);
                        media.setClientChecked(true);
                        //设置未导出相册的媒体需要勾选
                        media.addOnClientCheckedListener(unexportAlbum);
                    }
                }
            }

            //排序
            Collections.sort(albumList, new Comparator<AlbumBean>() {
                @Override
                public int compare(AlbumBean lAlbum, AlbumBean rAlbum) {
                    long lValue = lAlbum.getCreateTime();
                    long rValue = rAlbum.getCreateTime();
                    if (lValue < rValue) {
                        return 1;
                    } else if (lValue == rValue) {
                        return lAlbum.getName().compareTo(rAlbum.getName());
                    } else {
                        return -1;
                    }
                }
            });

            // As in the first build, the unexported album and the "more" entry go to indexes 0 and
            // 1 after the sort, whenever this call found unexported items.
            if (unexportAlbum != null && unexportAlbum.getCount() > 0) {
                albumList.add(0, unexportAlbum);
                String uplevelAlbumName = context.getString(R.string.more_camera);
                albumList.add(1, new TopLevelAlbumBean("more", uplevelAlbumName));
            }
        }
        return albumList;
    }


    /**
     * 根据分类规则，对相册进行分类
     */
    public static List<AlbumBean> queryAlbumListByBucketClassify(Context context,
                                                                 List<PreviewAbleBean> mediaList) {
        // Groups media by directory rules, with all videos in one album, then orders by type
        // ascending and by name; because the video album has type 0, it sorts before every album
        // with a larger type.
        List<AlbumBean> albumList =
                genPreviewAbleMediaAlbumListWithAlbumClassify(context, mediaList,
                        queryAlbumClassifyList(context));

        Collections.sort(albumList, new Comparator<AlbumBean>() {
            @Override
            public int compare(AlbumBean left, AlbumBean right) {
                int ltype = left.getType();
                int rtype = right.getType();
                if (ltype < rtype) {
                    return -1;
                } else if (ltype == rtype) {
                    return left.getName().compareTo(right.getName());
                } else {
                    return 1;
                }
            }
        });
        return albumList;
    }

    /**
     * 对相册进行分类，同一类别的相册的图片集合合并为一个相册
     */
    public static List<AlbumBean> genImageAlbumListWithAlbumClassify(Context context,
                                                                     List<BucketBean> bucketList,
                                                                     List<AlbumClassifyBean> classifyList) {
        // Folds buckets into albums keyed by the id from AlbumClassifyBean.getAlbumName, and uses
        // the bucket's directory name for the key or the display name when either is null. Buckets
        // that receive the same id share one album; for example, two directories matched to one id
        // become a single album holding both buckets.
        Map<String, AlbumBean> map = new HashMap<>();
        for (BucketBean bean : bucketList) {
            // One-element array used as an out-parameter: getAlbumName may write the album type
            // into it, and otherwise it keeps Integer.MAX_VALUE.
            int[] type = {Integer.MAX_VALUE};
            String[] albumName = AlbumClassifyBean.getAlbumName(context, classifyList, bean, type);
            // Element 0 serves as the display name and element 1 as the map key; whichever is null
            // is replaced by the directory name.
            String classifyId = albumName[0];
            String id = albumName[1];

            String bucketName = classifyId;
            if (bucketName == null) {
                bucketName = bean.getDirName();
            }
            if (id == null) {
                id = bean.getDirName();
            }
            AlbumBean ab = map.get(id);
            if (ab == null) {
                ab = new AlbumBean(id, bucketName);
                map.put(id, ab);
            }
            // Set for every bucket, so when several buckets share an album, the type from the last
            // one processed is the one kept.
            ab.setType(type[0]);
            ab.addBucket(bean);
        }
        List<AlbumBean> albumList = new ArrayList<>();
        albumList.addAll(map.values());

        return albumList;
    }

    /**
     * 按照路径匹配照相机文件夹分类，统计各个文件夹的媒体文件
     * 视频文件都归为视频图集
     */
    private static List<AlbumBean> genPreviewAbleMediaAlbumListWithAlbumClassify(Context context,
                                                                                 List<PreviewAbleBean> mediaList,
                                                                                 List<AlbumClassifyBean> classifyList) {
        // mediaList and its elements must be non-null, since both are dereferenced without checks.
        // Items with fileType 1 all go to one album keyed "video", and other items whose parent
        // directory is null are skipped.
        Map<String, AlbumBean> map = new HashMap<>();
        //所有视频都归为视频图集
        AlbumBean videoAlbum = null;
        //保存文件夹结构的图片集合
        Map<String, AlbumBean> dirMap = new HashMap<>();
        String parentDirPath;
        AlbumBean album;
        for (PreviewAbleBean mediaFile : mediaList) {
            if (mediaFile.getFileType() == 1) {
                if (videoAlbum == null) {
                    videoAlbum = new AlbumBean("video",
                            context.getString(R.string.video_photo_album));
                    videoAlbum.setType(0);
                    map.put("video", videoAlbum);
                }
                videoAlbum.addMediaFile(mediaFile);
                mediaFile.addOnClientCheckedListener(videoAlbum);
            } else {
                parentDirPath = mediaFile.getParentDirPath();
                if (parentDirPath != null) {
                    // dirMap skips the rule lookup for a directory seen before, but it stores only
                    // the directory that created an album; items from another directory that maps
                    // to an existing id repeat getAlbumName, and setPath keeps the first
                    // directory.
                    album = dirMap.get(parentDirPath);
                    if (album != null) {
                        album.addMediaFile(mediaFile);
                        mediaFile.addOnClientCheckedListener(album);
                    } else {
                        int[] type = {Integer.MAX_VALUE};
                        String[] albumName = AlbumClassifyBean.getAlbumName(context, classifyList, parentDirPath,
                                mediaFile.getBucketName(), type);
                        String classifyId = albumName[0];
                        String id = albumName[1];
                        // When the rules give no name or no id, the item's bucket display name is
                        // used instead, so unmatched folders that share a bucket name also share
                        // one album.
                        String bucketName = classifyId == null ? mediaFile.getBucketName() : classifyId;
                        id = id == null ? mediaFile.getBucketName() : id;
                        album = map.get(id);
                        if (album == null) {
                            album = new AlbumBean(id, bucketName);
                            album.setPath(parentDirPath);
                            map.put(id, album);
                            dirMap.put(parentDirPath, album);
                        }
                        // The type is reassigned for each item that takes this path, so the type
                        // from the last lookup wins.
                        album.setType(type[0]);
                        album.addMediaFile(mediaFile);
                        mediaFile.addOnClientCheckedListener(album);
                    }
                }
            }
        }
        List<AlbumBean> albumList = new ArrayList<>();
        albumList.addAll(map.values());
        return albumList;
    }


    /**
     * 查询相册分类规则
     */
    public static List<AlbumClassifyBean> queryAlbumClassifyList(Context context) {
        // Returns null, not an empty list, when the query throws, yields no cursor or finds no row
        // with has_picture_rule equal to 1; callers here either test for null or pass it on to
        // AlbumClassifyBean.getAlbumName.
        List<AlbumClassifyBean> albumClassifyList = null;
        AlbumClassifyDbHelper albumClassifyDb = AlbumClassifyDbHelper.getInstance(context);
        Cursor cursor = null;
        try {
            String selection = "has_picture_rule=?";
            String[] selectionArgs = {
                    "1"
            };
            cursor = albumClassifyDb.query("album_classify_rule", TableAlbumClassifyRule.DEFAULT_PROJECTION,
                    selection, selectionArgs);
            if (cursor != null && cursor.getCount() > 0) {
                albumClassifyList = new ArrayList<>();
                int idIdx = cursor.getColumnIndex("id");
                int nameIdx = cursor.getColumnIndex("name");
                int apkIdIdx = cursor.getColumnIndex("package_name");
                int featureIdx = cursor.getColumnIndex("path_keyword");
                int typeIdx = cursor.getColumnIndex("type");
                int priorityIdx = cursor.getColumnIndex("priority");
                int zhMarkIdx = cursor.getColumnIndex("zh_mark");

                int id;
                String name;
                String apkId;
                String features;
                int type;
                int priority;
                String zhMark;
                String[] featureWords;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    id = cursor.getInt(idIdx);
                    name = cursor.getString(nameIdx);
                    apkId = cursor.getString(apkIdIdx);
                    features = cursor.getString(featureIdx);
                    // The keyword string is supplemented before splitting. The pipe is escaped
                    // because split takes a regular expression in which a bare | would split
                    // between every character; for example, "DCIM/|Pictures/" gives two keywords.
                    // An empty string leaves featureWords null.
                    features = supplementAlbumClassifyRule(apkId, features);
                    featureWords = null;
                    if (!TextUtils.isEmpty(features)) {
                        featureWords = features.split("\\|");
                    }
                    type = cursor.getInt(typeIdx);
                    priority = cursor.getInt(priorityIdx);
                    zhMark = cursor.getString(zhMarkIdx);
                    albumClassifyList.add(new AlbumClassifyBean(id, name, apkId, featureWords,
                            type, priority, zhMark));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return albumClassifyList;
    }

    /**
     * 适配机型，补充照相机存放照片与录像的路径
     */
    private static String supplementAlbumClassifyRule(String packageName, String pathKeyword) {
        // Applies only when the package name is camera, compared ignoring case: each keyword
        // constant is appended after a pipe when the stored string lacks it as a substring. For
        // example, a stored "DCIM/" becomes "DCIM/", a pipe, the image keyword, a pipe and the
        // video keyword; running it again on that result adds nothing.
        if ("camera".equalsIgnoreCase(packageName)) {
            if (!pathKeyword.contains(VIVO_CAMERA_IMAGE_PATH_KEYWORD)) {
                pathKeyword += "|" + VIVO_CAMERA_IMAGE_PATH_KEYWORD;
            }
            if (!pathKeyword.contains(VIVO_CAMERA_VIDEO_PATH_KEYWORD)) {
                pathKeyword += "|" + VIVO_CAMERA_VIDEO_PATH_KEYWORD;
            }
        }
        return pathKeyword;
    }

    /**
     * 查询手机上扫描到的相册
     */
    public static List<BucketBean> queryNormalBucketList(Context context) {
        // Yields one row per bucket through the group-by selection, and returns null when there is
        // no cursor or no rows; otherwise the list holds one BucketBean per group.
        List<BucketBean> bucketList = null;
        Cursor cursor = null;
        try {
            cursor = MediaUtil.query2(context,
                    URI_EXTERNAL, PROJECTION_BUCKET, SELECTION_BUCKET_GROUP_BY_ID, null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor != null && cursor.getCount() > 0) {
                int bucketIdIdx = cursor.getColumnIndex(Images.Media.BUCKET_ID);
                int dirNameIdx = cursor.getColumnIndex(Images.Media.BUCKET_DISPLAY_NAME);
                int imagePathIdx = cursor.getColumnIndex(Images.Media.DATA);
                int imageCountIdx = cursor.getColumnIndex("count");
                int imageIdIdx = cursor.getColumnIndex(Images.Media._ID);

                bucketList = new ArrayList<>();

                BucketBean bucketBean;
                while (cursor.moveToNext()) {
                    // Constructed with 0 here, whereas queryNotScanBucketList constructs its
                    // buckets with 1.
                    bucketBean = new BucketBean(0);
                    bucketBean.setId(cursor.getInt(bucketIdIdx));
                    bucketBean.setImageCount(cursor.getInt(imageCountIdx));
                    bucketBean.setDirName(cursor.getString(dirNameIdx));
                    String imagePath = cursor.getString(imagePathIdx);
                    // Runs one thumbnail query per bucket; a thumbnail path whose file exists
                    // wins, and otherwise the bucket uses the group's sample image path.
                    String thumbPath = queryThumbnailPath(context, cursor.getLong(imageIdIdx));
                    if (!TextUtils.isEmpty(thumbPath)) {
                        bucketBean.setImageThumbPath(thumbPath);
                    } else if (!TextUtils.isEmpty(imagePath)) {
                        bucketBean.setImageActualPath(imagePath);
                    }
                    if (!TextUtils.isEmpty(imagePath)) {
                        // The directory path is the sample path up to its last slash, so
                        // /sdcard/DCIM/a.jpg gives /sdcard/DCIM.
                        bucketBean.setDirPath(imagePath.substring(0, imagePath.lastIndexOf("/")));
                    }
                    bucketList.add(bucketBean);
                }
            }
        } catch (Exception e) {
            Logger.warn(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bucketList;
    }

    /**
     * 通过 扫描文件 Uri 查找未扫描到的相册
     *
     * @param debugServer 为 false 时，排除路径中含.开头的文件或文件夹
     */
    public static List<BucketBean> queryNotScanBucketList(Context context, boolean debugServer) {
        List<BucketBean> bucketList = null;
        Cursor cursor = null;
        try {
            // Same parenthesis trick as SELECTION_BUCKET_GROUP_BY_ID: selects rows with an image
            // MIME type and media_type 0, which marks file rows MediaStore has not classified as
            // media, grouped per bucket.
            String selection = Images.Media.MIME_TYPE + " like ? " +
                    "and " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) group by (bucket_id";
            String[] selectionArgs = {
                    "%image/%", "0"
            };
            cursor = context.getContentResolver().query(HIDDEN_FILES_URI, PROJECTION_BUCKET,
                    selection, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                int bucketIdIdx = cursor.getColumnIndex(Images.Media.BUCKET_ID);
                int dirNameIdx = cursor.getColumnIndex(Images.Media.BUCKET_DISPLAY_NAME);
                int imagePathIdx = cursor.getColumnIndex(Images.Media.DATA);
                int imageCountIdx = cursor.getColumnIndex("count");

                bucketList = new ArrayList<>();
                BucketBean bucketBean = null;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    boolean skip = false;
                    String pathWithName = cursor.getString(imagePathIdx);
                    // Unless debugServer is set, any path segment that starts with a dot drops the
                    // whole bucket row; for example, /sdcard/.cache/x.png is skipped because of
                    // .cache, and so is a file named .x.png.
                    if (!debugServer) {
                        //过滤不显示的媒体文件
                        String[] imagePathKeywords = pathWithName.split("/");
                        for (String word : imagePathKeywords) {
                            if (word.startsWith(".")) {
                                skip = true;
                                Logger.info(TAG, " *** skip file:" + pathWithName);
                                break;
                            }
                        }
                    }
                    if (skip) {
                        // The cursor must be advanced before continue, because this loop moves
                        // with moveToNext at its end rather than in its condition.
                        cursor.moveToNext();
                        continue;
                    }

                    bucketBean = new BucketBean(1);
                    bucketBean.setId(cursor.getInt(bucketIdIdx));
                    bucketBean.setImageCount(cursor.getInt(imageCountIdx));
                    bucketBean.setDirName(cursor.getString(dirNameIdx));
                    // Path and directory are set only for non-empty paths; the directory is the
                    // part before the last slash.
                    if (pathWithName != null && !pathWithName.equals("")) {
                        bucketBean.setImageActualPath(pathWithName);
                        bucketBean.setDirPath(pathWithName.substring(0, pathWithName.lastIndexOf("/")));
                    }

                    Logger.info(TAG, "queryNotScanAlbumList name:" + bucketBean.getDirName() +
                            ": count= " + bucketBean.getImageCount());
                    Logger.info(TAG, "with path:" + pathWithName);

                    bucketList.add(bucketBean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // An exception is logged, and the list built so far, or null if no list was created
            // yet, is returned.
            Logger.warn(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bucketList;
    }

    /**
     * 分页查询照片
     */
    public static List<ImageBean> queryImagesInImagesTableByPage(Context context, boolean filterSize, final int page, final int pagesize) {
        // Pages count from 1: page 3 with pagesize 20 gives start 40, and the order text becomes
        // "DATE_TAKEN DESC limit 40,20", so rows 41 to 60 of the newest-first order are read. The
        // limit rides on the sort-order string, which ends up at the end of the query's ORDER BY.
        int start = (page - 1) * pagesize;
        List<ImageBean> dataList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Excludes any row whose path contains .thumbnails anywhere, so thumbnail cache files
            // indexed as images are not returned.
            String selection = MediaStore.Images.ImageColumns.DATA + " not like ?";
            String[] selectionArgs = {
                    "%.thumbnails%"
            };
            // limit 偏移量,条数
            String order = Images.Media.DATE_TAKEN + " DESC limit " + start + "," + pagesize;
            cursor = MediaUtil.query2(context, URI_EXTERNAL, IMAGE_DEFAULT_PROJECTION,
                    selection, selectionArgs, order);

            if (cursor == null) {
                return dataList;
            }

            if (cursor != null && cursor.getCount() > 0) {
                int idIdx = cursor.getColumnIndex(Images.ImageColumns._ID);
                int modifyIdx = cursor.getColumnIndex(Images.ImageColumns.DATE_MODIFIED);
                int takenIdx = cursor.getColumnIndex(Images.ImageColumns.DATE_TAKEN);
                int imagePathIdx = cursor.getColumnIndex(Images.ImageColumns.DATA);
                int displayNameIdx = cursor.getColumnIndex(Images.ImageColumns.DISPLAY_NAME);
                int sizeIdx = cursor.getColumnIndex(Images.ImageColumns.SIZE);

                int bucketIdIdx = cursor.getColumnIndex(Images.ImageColumns.BUCKET_ID);
                int bucketDisplayNameIdx = cursor.getColumnIndex(Images.ImageColumns.BUCKET_DISPLAY_NAME);
                int imageOrientationIdx = cursor.getColumnIndex(Images.ImageColumns.ORIENTATION);

                ImageBean image;
                while (cursor.moveToNext()) {
                    image = new ImageBean();
                    String filePath = cursor.getString(imagePathIdx);
                    // Rows whose file no longer exists on disk are dropped, so a page can hold
                    // fewer than pagesize images; a null path is not checked here and goes on to
                    // the size test.
                    if ((filePath != null) && (!new File(filePath).exists())) {
                        continue;
                    }
                    image.setId(cursor.getLong(idIdx));
                    image.setPath(filePath);
                    image.setDateModified(getModifytime(cursor, modifyIdx));
                    // createTime is DATE_TAKEN as stored, while dateModified goes through
                    // getModifytime and ends up in seconds.
                    image.setCreateTime(cursor.getLong(takenIdx));
                    image.setBucketId(cursor.getString(bucketIdIdx));
                    image.setBucketName(cursor.getString(bucketDisplayNameIdx));
                    image.setOrientation(cursor.getInt(imageOrientationIdx));
                    image.setDisplayName(cursor.getString(displayNameIdx));
                    image.setSize(cursor.getLong(sizeIdx));
                    // Rows whose size is not positive are dropped after the bean is filled.
                    if (image.getSize() > 0) {
                        dataList.add(image);
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dataList;
    }

    /**
     * Unpaged variant, newest DATE_TAKEN first. It skips rows whose path is empty, contains no
     * slash or contains .thumbnails, and rows whose size is not positive. Unlike the paged query,
     * it does not check that the file exists.
     */
    public static List<ImageBean> queryAllImagesInImagesTable(Context context) {
        List<ImageBean> dataList = new ArrayList<>();

        Cursor cursor = null;
        try {
            String selection = MediaStore.Images.ImageColumns.DATA + " not like ?";
            String[] selectionArgs = {
                    "%.thumbnails%"
            };
            String order = Images.Media.DATE_TAKEN + " DESC";
            cursor = MediaUtil.query2(context, URI_EXTERNAL, IMAGE_DEFAULT_PROJECTION,
                    selection, selectionArgs, order);

            if (cursor == null) {
                return dataList;
            }

            if (cursor != null && cursor.getCount() > 0) {
                int idIdx = cursor.getColumnIndex(Images.ImageColumns._ID);
                int modifyIdx = cursor.getColumnIndex(Images.ImageColumns.DATE_MODIFIED);
                int takenIdx = cursor.getColumnIndex(Images.ImageColumns.DATE_TAKEN);
                int imagePathIdx = cursor.getColumnIndex(Images.ImageColumns.DATA);
                int displayNameIdx = cursor.getColumnIndex(Images.ImageColumns.DISPLAY_NAME);
                int sizeIdx = cursor.getColumnIndex(Images.ImageColumns.SIZE);

                int bucketIdIdx = cursor.getColumnIndex(Images.ImageColumns.BUCKET_ID);
                int bucketDisplayNameIdx = cursor.getColumnIndex(Images.ImageColumns.BUCKET_DISPLAY_NAME);
                int imageOrientationIdx = cursor.getColumnIndex(Images.ImageColumns.ORIENTATION);

                ImageBean image;
                while (cursor.moveToNext()) {
                    image = new ImageBean();
                    String filePath = cursor.getString(imagePathIdx);
                    if (TextUtils.isEmpty(filePath)) {
                        continue;
                    }
                    if (filePath.indexOf("/") < 0) {
                        continue;
                    }
                    image.setId(cursor.getLong(idIdx));
                    image.setPath(filePath);
                    image.setDateModified(getModifytime(cursor, modifyIdx));
                    image.setCreateTime(cursor.getLong(takenIdx));
                    image.setBucketId(cursor.getString(bucketIdIdx));
                    image.setBucketName(cursor.getString(bucketDisplayNameIdx));
                    image.setOrientation(cursor.getInt(imageOrientationIdx));
                    image.setDisplayName(cursor.getString(displayNameIdx));
                    image.setSize(cursor.getLong(sizeIdx));

                    if (image.getSize() > 0) {
                        dataList.add(image);
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dataList;
    }

    /**
     * 查询某相册下的照片 通过扫描图片Uri
     */
    public static List<ImageBean> queryImageListbyBucketIdInImagesTable(
            Context context, int bucketId) {
        // Lists one bucket's images from the images table, most recently modified first, and keeps
        // only positive sizes. Thumbnail paths are filled in batches before the cursor is closed,
        // and an empty list is returned when the query gives no cursor.
        List<ImageBean> dataList = new ArrayList<ImageBean>();

        String[] selectionArgs = new String[] {
            String.valueOf(bucketId)
        };
        Cursor cursor = null;
        try {
            cursor = MediaUtil.query2(context, URI_EXTERNAL, IMAGE_DEFAULT_PROJECTION,
                    SELECTION_BUCKET_ID, selectionArgs, Images.Media.DATE_MODIFIED + " DESC");

            if (cursor == null) {
                return dataList;
            }

            if (cursor != null && cursor.getCount() > 0) {
                int idIdx = cursor.getColumnIndex(Images.ImageColumns._ID);
                int modifyIdx = cursor.getColumnIndex(Images.ImageColumns.DATE_MODIFIED);
                int takenIdx = cursor.getColumnIndex(Images.ImageColumns.DATE_TAKEN);
                int imagePathIdx = cursor.getColumnIndex(Images.ImageColumns.DATA);
                int displayNameIdx = cursor.getColumnIndex(Images.ImageColumns.DISPLAY_NAME);
                int sizeIdx = cursor.getColumnIndex(Images.ImageColumns.SIZE);

                int bucketIdIdx = cursor.getColumnIndex(Images.ImageColumns.BUCKET_ID);
                int bucketDisplayNameIdx = cursor.getColumnIndex(Images.ImageColumns.BUCKET_DISPLAY_NAME);
                int imageOrientationIdx = cursor.getColumnIndex(Images.ImageColumns.ORIENTATION);

                ImageBean image;
                while (cursor.moveToNext()) {
                    image = new ImageBean();
                    image.setId(cursor.getLong(idIdx));
                    image.setPath(cursor.getString(imagePathIdx));
                    image.setDateModified(getModifytime(cursor, modifyIdx));
                    image.setCreateTime(cursor.getLong(takenIdx));
                    image.setBucketId(cursor.getString(bucketIdIdx));
                    image.setBucketName(cursor.getString(bucketDisplayNameIdx));
                    image.setOrientation(cursor.getInt(imageOrientationIdx));
                    image.setDisplayName(cursor.getString(displayNameIdx));
                    image.setSize(cursor.getLong(sizeIdx));

                    if (image.getSize() > 0) {
                        dataList.add(image);
                    }
                }
            }

            // Runs after the loop, so every kept image already has its id; a failure inside a
            // thumbnail query is caught there and leaves thumbPath unset for that batch.
            getThumbnailPathInBatches(context, dataList);
        } catch (Exception e) {
            Logger.debug(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return dataList;
    }

    // 分批查询缩略图路径，每批 QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES 张
    public static void getThumbnailPathInBatches(Context context, List<ImageBean> dataList) {
        // Splits the list into consecutive batches of at most 30. For example, 65 images give
        // count 2 and leftSize 5, so count becomes 3 and the batches cover 0-30, 30-60 and 60-65.
        // Sixty images give exactly two batches of 30, and an empty list runs no query.
        int count = dataList.size() / QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES;
        int leftSize = dataList.size() % QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES;
        boolean hasLeftPage = false;
        if (leftSize > 0) {
            count++;
            hasLeftPage = true;
        }

        int start = 0;
        int end = QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES;
        if (hasLeftPage) {
            for (int i = 0; i < count; i++) {
                if (i < (count - 1)) {
                    start = i * QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES;
                    end = (i + 1) * QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES;
                    // The sublist holds the same bean objects as dataList, so setThumbPath on them
                    // updates the caller's beans.
                    getThumbnailPath(context, dataList.subList(start, end));
                } else {
                    start = i * QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES;
                    end = i * QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES + leftSize;
                    getThumbnailPath(context, dataList.subList(start, end));
                }
            }
        } else {
            for (int i = 0; i < count; i++) {
                start = i * QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES;
                end = (i + 1) * QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES;
                getThumbnailPath(context, dataList.subList(start, end));
            }
        }
    }

    /**
     * Runs one query per batch: for 3 images the selection is "image_id in(?,?,?) and kind=?" with
     * 4 arguments, the last being MINI_KIND. Each returned row's path is written to every bean in
     * the batch whose id equals the row's image id.
     */
    private static void getThumbnailPath(Context context, List<ImageBean> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        int size = dataList.size();
        String[] projection = {
                MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA
        };

        String selection = MediaStore.Images.Thumbnails.IMAGE_ID + " in(";
        // One slot per image id plus a final slot for the kind argument, which is filled after the
        // loop.
        String[] selectionArgs = new String[size + 1];
        for (int i = 0; i < size; i++) {
            if (i < size - 1) {
                selection = selection + "?,";
            } else {
                selection = selection + "?)";
            }
            selectionArgs[i] = String.valueOf(dataList.get(i).getId());
        }
        selection = selection + " and " + MediaStore.Images.Thumbnails.KIND + "=?";
        selectionArgs[selectionArgs.length - 1] = String.valueOf(MediaStore.Images.Thumbnails.MINI_KIND);

        Cursor c = null;
        try {
            c = MediaUtil.query2(context,
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, selection,
                    selectionArgs, null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    // Columns are read by position, matching the projection order: 0 is IMAGE_ID
                    // and 1 is DATA.
                    int imageId = c.getInt(0);
                    String path = c.getString(1);

                    for (ImageBean imageBean : dataList) {
                        if (imageId == imageBean.getId()) {
                            imageBean.setThumbPath(path);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Normalizes DATE_MODIFIED to seconds. A value of zero or less becomes the current time in
     * seconds. A value between a tenth of and ten times the current time in milliseconds is taken
     * as milliseconds and divided by 1000. With the clock at N ms, a stored N becomes N/1000,
     * while a stored N/1000 is below N/10 and is kept.
     */
    private static long getModifytime(Cursor cursor, int modifyIdx) {
        long modifyTime = cursor.getLong(modifyIdx);
        if (modifyTime <= 0) {
            //如果上次修改时间为空，则使用当前系统时间
            modifyTime = System.currentTimeMillis() / 1000;
        }

        //时间值落在毫秒量级时，转换为秒
        if ((System.currentTimeMillis() / 10 < modifyTime) &&
                (modifyTime < System.currentTimeMillis() * 10)) {
            modifyTime = modifyTime / 1000;
        }
        return modifyTime;
    }

    /**
     * 查询某相册下的照片 通过扫描多媒体文件Uri
     */
    public static List<ImageBean> queryImageListbyBucketIdInFilesTable(
            Context context, int bucketId) {
        // Reads one bucket from the files table instead of the images table, matching the bucket
        // id, an image MIME type and media_type 0. Unlike the images-table version, it keeps
        // zero-size rows and fetches no thumbnails; with no cursor or no rows, it returns an empty
        // list.
        List<ImageBean> dataList = new ArrayList<ImageBean>();

        String selection = Images.Media.BUCKET_ID + "=? and "
                + Images.Media.MIME_TYPE + " like ? and "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
        String[] selectionArgs = new String[] {
                String.valueOf(bucketId), "%image/%", "0"
        };
        Cursor cursor = null;
        try {
            cursor = MediaUtil.query2(context, HIDDEN_FILES_URI, IMAGE_DEFAULT_PROJECTION,
                    selection, selectionArgs, Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null && cursor.getCount() > 0) {

                int idIdx = cursor.getColumnIndex(Images.ImageColumns._ID);
                int modifyIdx = cursor.getColumnIndex(Images.ImageColumns.DATE_MODIFIED);
                int takenIdx = cursor.getColumnIndex(Images.ImageColumns.DATE_TAKEN);
                int imagePathIdx = cursor.getColumnIndex(Images.ImageColumns.DATA);
                int displayNameIdx = cursor.getColumnIndex(Images.ImageColumns.DISPLAY_NAME);
                int sizeIdx = cursor.getColumnIndex(Images.ImageColumns.SIZE);

                int bucketIdIdx = cursor.getColumnIndex(Images.ImageColumns.BUCKET_ID);
                int bucketDisplayNameIdx = cursor.getColumnIndex(Images.ImageColumns.BUCKET_DISPLAY_NAME);
                int imageOrientationIdx = cursor.getColumnIndex(Images.ImageColumns.ORIENTATION);

                ImageBean image;
                while (cursor.moveToNext()) {
                    image = new ImageBean();
                    image.setId(cursor.getLong(idIdx));
                    image.setPath(cursor.getString(imagePathIdx));
                    image.setDateModified(getModifytime(cursor, modifyIdx));
                    image.setCreateTime(cursor.getLong(takenIdx));
                    image.setBucketId(cursor.getString(bucketIdIdx));
                    image.setBucketName(cursor.getString(bucketDisplayNameIdx));
                    image.setOrientation(cursor.getInt(imageOrientationIdx));
                    image.setDisplayName(cursor.getString(displayNameIdx));
                    image.setSize(cursor.getLong(sizeIdx));

                    dataList.add(image);
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dataList;
    }

    /**
     * Accepts a name whose text from the last dot onward equals one of IMAGE_SUFFIXS, ignoring
     * case. For example, a.JPG passes, while a.webp and a name with no dot fail; archive.jpg.bak
     * fails because only .bak is compared.
     */
    private static final FilenameFilter fileFilter = new FilenameFilter() {

        @Override
        public boolean accept(File dir, String filename) {
            boolean acceptable = false;
            int lastDotPos = filename.lastIndexOf(".");
            if (lastDotPos != -1) {
                String format = filename.substring(lastDotPos,
                        filename.length());
                for (String s : IMAGE_SUFFIXS) {
                    if (s.equalsIgnoreCase(format)) {
                        acceptable = true;
                        break;
                    }
                }
            }
            return acceptable;
        }
    };

    /**
     * 扫描文件系统 获取某相册下的图片
     */
    public static List<ImageBean> queryImageListbyBucketPathFromSdcard(String bucketName,
                                                                       String bucketPath) {
        // Lists only the directory's direct children that pass fileFilter, without recursion; a
        // path that is not a directory, or a listing that returns null, gives an empty list. Beans
        // get no MediaStore id, and both dates come from File.lastModified in milliseconds, while
        // the cursor queries store dateModified in seconds.
        List<ImageBean> dataList = new ArrayList<>();
        File file = new File(bucketPath);
        if (file.isDirectory()) {
            File[] imageFiles = file.listFiles(fileFilter);
            if (imageFiles == null) {
                return dataList;
            }
            ImageBean image;
            for (File mfile : imageFiles) {
                if (mfile == null || !mfile.exists()) {
                    continue;
                }
                image = new ImageBean();
                image.setPath(mfile.getAbsolutePath());
                image.setDateModified(mfile.lastModified());
                image.setCreateTime(mfile.lastModified());
                image.setBucketName(bucketName);
                image.setDisplayName(mfile.getName());
                image.setSize(mfile.length());
                dataList.add(image);
            }
        }

        return dataList;
    }

    /**
     * 查询分类规则中的应用包名
     */
    public static List<String> queryCachePackageNames(Context context) {
        // Reads package_name from every rule row, without the has_picture_rule filter that
        // queryAlbumClassifyList applies; duplicates and nulls are kept as stored, and on an error
        // the names read so far are returned.
        List<String> packageNames = new ArrayList<>();
        AlbumClassifyDbHelper dbHelper = AlbumClassifyDbHelper.getInstance(context);
        String[] columns = new String[] {
                "package_name"
        };
        Cursor cursor = null;
        try {
            cursor = dbHelper.query("album_classify_rule", columns, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    packageNames.add(cursor.getString(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return packageNames;
    }

    /**
     * Collects the package names of installed packages whose FLAG_SYSTEM bit is clear, lower-cased
     * with Locale.US, and only when obtainSystemApp is true; with false the result is empty.
     */
    private static List<String> getInstalledPackageNames(Context context, boolean obtainSystemApp) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> appList = pm.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        for (PackageInfo appInfo : appList) {
            if (obtainSystemApp && (appInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                packageNames.add(appInfo.packageName.toLowerCase(Locale.US));
            }
        }

        return packageNames;
    }

    /**
     * Returns the DATA path of the first thumbnail row for the image id, or null when no row
     * exists or the file at that path is gone. An exception is printed, and any path found before
     * it is still returned.
     */
    public static String queryThumbnailPath(Context context, long imageId) {
        Cursor thumbCursor = null;
        String searchPath = null;
        try {
            String[] selectionArgs = new String[] {
                    String.valueOf(imageId)
            };
            thumbCursor = MediaUtil.query2(context,
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, PROJECTION_THUMB_ID_DATE,
                    SELECTION_THUMB_ID, selectionArgs, null);
            if (thumbCursor != null) {
                if (thumbCursor.moveToFirst()) {
                    searchPath = thumbCursor.getString(1);
                }
            }

            if (searchPath != null) {
                if (!new File(searchPath).exists()) {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (thumbCursor != null) {
                thumbCursor.close();
            }
        }
        return searchPath;
    }

}
