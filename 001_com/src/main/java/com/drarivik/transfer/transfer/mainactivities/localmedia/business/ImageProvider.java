/*
 * Collects images and videos from MediaStore, from the files table and from folders on mounted
 * volumes, then groups them into AlbumBean lists for display. Album rules are rows of the
 * album-classify database, from either the local or the server rule table, and they decide album
 * membership by each item's parent directory. Scan-directory rules walk folders on each mounted
 * volume and add albums built from files found on disk; classify grouping skips any item whose
 * path a scan already produced. Camera media can also be grouped by relative time and by
 * year-month, with items newer than the last export pulled into a separate album shown first.
 * Grouped items register their album through addOnClientCheckedListener, and thumbnails are looked
 * up in batches of 30 ids.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.business;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.text.TextUtils;

import com.drarivik.transfer.StringRes;
import com.drarivik.transfer.common.utils.PreferenceHelper;
import com.drarivik.transfer.common.utils.AppLog;
import com.drarivik.transfer.core.query.ContentQueryUtil;
import com.drarivik.transfer.transfer.global.bean.AlbumBean;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.global.bean.MediaItemComparator;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.bean.AlbumClassifyBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.bean.ClassificationRuleThisMonth;
import com.drarivik.transfer.transfer.mainactivities.localmedia.bean.ClassificationRuleThisWeek;
import com.drarivik.transfer.transfer.mainactivities.localmedia.bean.ClassificationRuleTime;
import com.drarivik.transfer.transfer.mainactivities.localmedia.bean.ClassificationRuleToday;
import com.drarivik.transfer.transfer.mainactivities.localmedia.bean.ClassificationRuleYesterday;
import com.drarivik.transfer.transfer.mainactivities.localmedia.bean.PreviewAbleBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.bean.TopLevelAlbumBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.bean.VideoDataProvider;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.AlbumClassifyDbHelper;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.TableAlbumClassifyRule;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.TableAlbumClassifyServerRule;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.TableScanDirectoryRule;
import com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.ExtDirectoryRule;
import com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.ExtDirectoryRule.ScanPath;
import com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.MountedVolumePathsTool;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Every member is static and no instance state is kept; DATE_FORMAT is the only shared
 * non-constant object, used by both time-grouping methods.
 */
public class ImageProvider {

    private static final String TAG = "ImageProvider";
    public static final String SELECTION_IMAGE_ID = "_id=?";
    public static final String SELECTION_BUCKET_ID = "bucket_id=?";
    private static final String SELECTION_THUMB_ID = "image_id=?";
    /**
     * The media provider places a selection inside parentheses, so this text ends the WHERE
     * condition early and opens a GROUP BY on bucket_id, giving one row per bucket; with
     * PROJECTION_BUCKET's count(*) column each row carries its bucket's image count.
     */
    private static final String SELECTION_BUCKET_GROUP_BY_ID = "1=1) group by (bucket_id";
    public static final Uri URI_EXTERNAL = Media.EXTERNAL_CONTENT_URI;//images表
    /**
     * Unlike URI_EXTERNAL, the files table also holds rows not indexed as images, which
     * queryImageListbyBucketIdInFilesTable relies on to reach images the images table leaves out.
     */
    private static final Uri HIDDEN_FILES_URI = Uri.parse("content://media/external/file");//files表
    /**
     * supplementAlbumClassifyRule appends both keyword strings to the path keywords of any rule
     * whose package is camera, so media under those directory fragments also counts as camera
     * media.
     */
    private static final String VIVO_CAMERA_IMAGE_PATH_KEYWORD = "相机/照片/";
    private static final String VIVO_CAMERA_VIDEO_PATH_KEYWORD = "相机/录像/";
    private static final String[] PROJECTION_BUCKET = {
            "count(*) as count ", ImageColumns.BUCKET_ID,
            ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.DATA
    };
    /**
     * Shared by the images-table and files-table queries; both look their columns up by name, so
     * reordering this array does not break them.
     */
    private static final String[] IMAGE_DEFAULT_PROJECTION = {
            ImageColumns._ID, ImageColumns.DATE_MODIFIED, ImageColumns.DATE_TAKEN,
            ImageColumns.DATA, ImageColumns.DISPLAY_NAME, ImageColumns.SIZE, ImageColumns.BUCKET_ID,
            ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.ORIENTATION
    };
    /**
     * Year-month pattern used as album key and title for items that no relative time rule claims;
     * items from different days of one calendar month share one album.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy年MM月");
    /**
     * Suffixes with a leading dot, matched against the end of a lower-cased absolute path by
     * queryImageListbyBucketPathFromSdcard; FILE_IMAGE_SUFFIXS holds the same list without dots
     * for extension comparison.
     */
    static final String[] IMAGE_SUFFIXS = {
            ".png", ".jpg", ".jpeg", ".bmp", ".gif"
    };
    /**
     * queryThumbnailPath reads the data column by position 1, so the order of these two entries
     * matters.
     */
    private static final String[] PROJECTION_THUMB_ID_DATE = {
            "_id", Thumbnails.DATA
    };
    /**
     * 分批查询缩略图时每批的数量
     */
    private static final int QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES = 30;

    /**
     * Compared case-insensitively with a bare extension by getFileType, which checks this list
     * before FILE_IMAGE_SUFFIXS.
     */
    private static final String[] FILE_VIDEO_SUFFIXS = {
            "mp4", "3gp", "avi", "mkv", "rmvb", "rm", "wmv"
    };
    private static final String[] FILE_IMAGE_SUFFIXS = {
            "png", "jpg", "jpeg", "bmp", "gif"
    };

    /**
     * Codes returned by getFileType; scan rules list their allowed codes as text, so the scanner
     * compares String.valueOf(code), for example "2" for images.
     */
    private static final int FILE_SCAN_UNKNOWN = 0;
    private static final int FILE_SCAN_VIDEO = 1;
    private static final int FILE_SCAN_IMAGE = 2;

    /**
     * 查询所有图片和视频列表 - 用于预览
     *
     * @param needSearchHiddenFolder 是否查询隐藏文件夹
     */
    public static List<PreviewAbleBean> queryAllImageAndVideo(Context context, boolean needSearchHiddenFolder) {
        // The result holds every video first and every image after it, with no sorting across the
        // two groups; needSearchHiddenFolder reaches only the video query.
        List<PreviewAbleBean> result = new ArrayList<PreviewAbleBean>();

        List<VideoBean> videoList = VideoDataProvider.queryAllVideoListdInVideoTable(context, needSearchHiddenFolder);
        List<ImageBean> imageList = queryAllImagesInImagesTable(context);
        result.addAll(videoList);
        result.addAll(imageList);
        return result;
    }

    /**
     * 查询所有图片列表 - 查询Images表
     *
     * @return List<ImageBean>
     */
    public static List<ImageBean> queryAllImage(Context context) {
		/*
         * 查询所有图片表里的照片 
		 */
        return queryAllImagesInImagesTable(context);
    }

    /**
     * 查询相机相册所有图片和视频 - 用于展示
     */
    public static List<PreviewAbleBean> queryImageAndVideoInCameraAlbum(Context context,
                                                                        List<PreviewAbleBean> list) {
        // The result stays empty when context or list is null, when no classify rules exist, or
        // when no rule has the package name camera.
        List<PreviewAbleBean> result = new ArrayList<PreviewAbleBean>();
        if (context != null && list != null) {
            List<AlbumClassifyBean> cacheList = queryAlbumClassifyList(context);
            if (cacheList != null) {
                AlbumClassifyBean classifyBean = null;
                int count = cacheList.size();
                for (int i = 0; i < count; i++) {
                    AlbumClassifyBean cacheBean = cacheList.get(i);
                    if (cacheBean == null) {
                        continue;
                    }
                    // Exact, case-sensitive match; the first rule with package camera is used and
                    // any later one is ignored.
                    if ("camera".equals(cacheBean.getPackageName())) {
                        classifyBean = cacheBean;
                        break;
                    }
                }
                // Both maps serve as sets of parent directories already decided, so
                // isInCameraClassify runs once per directory: 200 items spread over 3 folders
                // cause 3 calls. Input order is kept in the result.
                Map<String, String> cameraPathMap = new HashMap<String, String>();
                Map<String, String> notCameraPathMap = new HashMap<String, String>();
                if (classifyBean != null) {
                    count = list.size();
                    for (int i = 0; i < count; i++) {
                        PreviewAbleBean bean = list.get(i);
                        if (bean == null) {
                            continue;
                        }
                        String parentDirPath = bean.getParentDirPath();
                        if (cameraPathMap.containsKey(parentDirPath)) {
                            result.add(bean);
                            continue;
                        }
                        if (notCameraPathMap.containsKey(parentDirPath)) {
                            continue;
                        }
                        if (classifyBean.isInCameraClassify(context, parentDirPath)) {
                            result.add(bean);
                            cameraPathMap.put(parentDirPath, parentDirPath);
                        } else {
                            notCameraPathMap.put(parentDirPath, parentDirPath);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Current time minus 80 days, in milliseconds.
     */
    private static long getTestExportTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -80);
        return calendar.getTimeInMillis();
    }

    /**
     * 仅仅查询相机里的 照片和视频 - 分类 - 用于展示 (按照 时间分组)
     *
     * @param list 相机相册所有图片和视频 - 用于展示
     */
    public static List<AlbumBean> queryImageAndVideoFromCameraWithAlbumListByTime(
            Context context, List<PreviewAbleBean> list) {
        // Camera media is split into relative-time albums, year-month albums and an unexported
        // album, and each grouped item registers its album through addOnClientCheckedListener.
        List<AlbumBean> result = new ArrayList<AlbumBean>();
        AlbumBean exportAlbum = null;

        PreferenceHelper sp = new PreferenceHelper(context,
                "export_info", Context.MODE_PRIVATE);
        // With no export recorded the default Long.MAX_VALUE lets every item pass createTime <=
        // lastExportTime, so no unexported album is built.
        long lastExportTime = sp.getLong("last_export_timemillis", Long.MAX_VALUE);// 上次导出的时间

        if (list != null) {
            // Rules are tried in this order and the first match wins, so an item matching several
            // rules lands in the earliest one, such as Today before This week.
            final List<ClassificationRuleTime> ruleList = new ArrayList<ClassificationRuleTime>();
            ruleList.add(new ClassificationRuleToday(context.getString(StringRes.time_today)));
            ruleList.add(new ClassificationRuleYesterday(context.getString(StringRes.time_yesterday)));
            ruleList.add(new ClassificationRuleThisWeek(context.getString(StringRes.time_this_week)));
            ruleList.add(new ClassificationRuleThisMonth(context.getString(StringRes.time_this_month)));

            Map<String, AlbumBean> map = new HashMap<String, AlbumBean>();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                PreviewAbleBean bean = list.get(i);
                if (bean != null) {
                    long createTime = bean.getCreateTime();
                    /**
                     * 仅仅获取上次导出时间之前的照片
                     */
                    if (createTime <= lastExportTime) {
                        String key = null;
                        for (ClassificationRuleTime rule : ruleList) {
                            if (rule.belongClassify(createTime)) {
                                key = rule.getClassificationName();
                                break;
                            }
                        }
                        // A rule name becomes the album key; otherwise the item falls through to a
                        // DATE_FORMAT key built from its createTime, so all unclaimed items of one
                        // month share an album.
                        if (key != null) {
                            AlbumBean packageBean = map.get(key);
                            if (packageBean == null) {
                                // The map keeps one album per key; an album joins result the first
                                // time its key appears, and the sort below reorders them.
                                packageBean = new AlbumBean(key, key);
                                map.put(key, packageBean);
                                result.add(packageBean);
                            }
                            packageBean.addMediaFile(bean);
                            bean.addOnClientCheckedListener(packageBean);
                        } else {
                            Date date = new Date(createTime);
                            key = DATE_FORMAT.format(date);
                            AlbumBean packageBean = map.get(key);
                            if (packageBean == null) {
                                packageBean = new AlbumBean(key, key);
                                map.put(key, packageBean);
                                result.add(packageBean);
                            }
                            packageBean.addMediaFile(bean);
                            bean.addOnClientCheckedListener(packageBean);
                        }
                    } else {
                        // Items created after the last export share one album and are pre-selected
                        // with setClientChecked(true) before the listener is attached.
                        if (exportAlbum == null) {
                            String unexport_medias_name = context
                                    .getString(StringRes.unexport_medias);
                            exportAlbum = new AlbumBean("unexport_medias_title", unexport_medias_name);
                        }
                        exportAlbum.addMediaFile(bean);
                        bean.setClientChecked(true);
                        bean.addOnClientCheckedListener(exportAlbum);
                    }
                }
            }
            // Orders albums newest first by the createTime of the first media each holds; an album
            // without media counts as time 0 and sinks to the end. The first item is the album's
            // newest when the input list is in descending time order.
            Collections.sort(result, new Comparator<AlbumBean>() {

                @Override
                public int compare(AlbumBean lhs, AlbumBean rhs) {
                    long left = 0;
                    long right = 0;
                    if (lhs != null && lhs.getMediaList() != null && !lhs.getMediaList().isEmpty()) {
                        left = ((PreviewAbleBean) lhs.getMediaList().get(0)).getCreateTime();
                    }
                    if (rhs != null && rhs.getMediaList() != null && !rhs.getMediaList().isEmpty()) {
                        right = ((PreviewAbleBean) rhs.getMediaList().get(0)).getCreateTime();
                    }
                    if (left < right) {
                        return 1;
                    } else if (left > right) {
                        return -1;
                    }
                    return 0;
                }
            });
            /**
             * 在列表上方加入未导出相册和更多项
             */
            if (exportAlbum != null && exportAlbum.getCount() > 0) {
                result.add(0, exportAlbum);
                String more_title = context.getString(StringRes.more);
                AlbumBean moreBean = new TopLevelAlbumBean("more", more_title);
                result.add(1, moreBean);
            }

        }
        return result;
    }


    /**
     * 仅仅查询相机里的 照片和视频 - 分类 - 用于展示 (按照 时间分组)
     *
     * @param list 相机相册所有图片和视频 - 用于展示
     */
    public static List<AlbumBean> updateAlbumListByTime(
            Context context, List<PreviewAbleBean> list, List<AlbumBean> albumList) {
        // Same grouping as queryImageAndVideoFromCameraWithAlbumListByTime, but into the caller's
        // albumList, which is changed in place and returned; albumList must be non-null whenever
        // list is, since its size is read.
        AlbumBean exportAlbum = null;

        PreferenceHelper sp = new PreferenceHelper(context,
                "export_info", Context.MODE_PRIVATE);
        long lastExportTime = sp.getLong("last_export_timemillis", Long.MAX_VALUE);// 上次导出的时间

        if (list != null) {
            final List<ClassificationRuleTime> ruleList = new ArrayList<ClassificationRuleTime>();
            ruleList.add(new ClassificationRuleToday(context.getString(StringRes.time_today)));
            ruleList.add(new ClassificationRuleYesterday(context.getString(StringRes.time_yesterday)));
            ruleList.add(new ClassificationRuleThisWeek(context.getString(StringRes.time_this_week)));
            ruleList.add(new ClassificationRuleThisMonth(context.getString(StringRes.time_this_month)));
            // Existing albums are indexed by getName, so a new item whose key matches joins that
            // album instead of creating a second one with the same key.
            Map<String, AlbumBean> map = new HashMap<String, AlbumBean>();
            int albumSize = albumList.size();
            for (int i = 0; i < albumSize; i++) {
                AlbumBean bean = albumList.get(i);
                map.put(bean.getName(), bean);
            }
            // The unexported album is detached so that new unexported items join it and the sort
            // below cannot move it; the previous more entry is dropped for good and replaced
            // later.
            exportAlbum = map.get("unexport_medias_title");
            albumList.remove(exportAlbum);
            albumList.remove(map.get("more"));

            int size = list.size();
            for (int i = 0; i < size; i++) {
                PreviewAbleBean bean = list.get(i);
                if (bean != null) {
                    long createTime = bean.getCreateTime();
                    /**
                     * 仅仅获取上次导出时间之前的照片
                     */
                    if (createTime <= lastExportTime) {
                        String key = null;
                        for (ClassificationRuleTime rule : ruleList) {
                            if (rule.belongClassify(createTime)) {
                                key = rule.getClassificationName();
                                break;
                            }
                        }
                        if (key != null) {
                            AlbumBean packageBean = map.get(key);
                            if (packageBean == null) {
                                packageBean = new AlbumBean(key, key);
                                map.put(key, packageBean);
                                albumList.add(packageBean);
                            }
                            packageBean.addMediaFile(bean);
                            bean.addOnClientCheckedListener(packageBean);
                        } else {
                            Date date = new Date(createTime);
                            key = DATE_FORMAT.format(date);
                            AlbumBean packageBean = map.get(key);
                            if (packageBean == null) {
                                packageBean = new AlbumBean(key, key);
                                map.put(key, packageBean);
                                albumList.add(packageBean);
                            }
                            packageBean.addMediaFile(bean);
                            bean.addOnClientCheckedListener(packageBean);
                        }
                    } else {
                        if (exportAlbum == null) {
                            String unexport_medias_name = context
                                    .getString(StringRes.unexport_medias);
                            exportAlbum = new AlbumBean("unexport_medias_title", unexport_medias_name);
                        }
                        exportAlbum.addMediaFile(bean);
                        bean.setClientChecked(true);
                        bean.addOnClientCheckedListener(exportAlbum);
                    }
                }
            }
            Collections.sort(albumList, new Comparator<AlbumBean>() {

                @Override
                public int compare(AlbumBean lhs, AlbumBean rhs) {
                    long left = 0;
                    long right = 0;
                    if (lhs != null && lhs.getMediaList() != null && !lhs.getMediaList().isEmpty()) {
                        left = ((PreviewAbleBean) lhs.getMediaList().get(0)).getCreateTime();
                    }
                    if (rhs != null && rhs.getMediaList() != null && !rhs.getMediaList().isEmpty()) {
                        right = ((PreviewAbleBean) rhs.getMediaList().get(0)).getCreateTime();
                    }
                    if (left < right) {
                        return 1;
                    } else if (left > right) {
                        return -1;
                    }
                    return 0;
                }
            });
            /**
             * 在列表上方加入未导出相册和更多项
             */
            if (exportAlbum != null && exportAlbum.getCount() > 0) {
                // The unexported album, reused when already present, is inserted at the top
                // together with a new more entry.
                albumList.add(0, exportAlbum);
                String more_title = context.getString(StringRes.more);
                AlbumBean moreBean = new TopLevelAlbumBean("more", more_title);
                albumList.add(1, moreBean);
            }

        }
        return albumList;
    }

    /**
     * 查询包含 分类信息的 图片和视频 - 用于展示
     *
     * @param list 用于展示的 图片、视频列表
     */
    public static List<AlbumBean> queryAlbumListByBucketClassify(
            Context context, List<PreviewAbleBean> list) {
        // Passes false, so directories whose rule yields type -1 are left out of the albums.
        return queryAlbumListByBucketClassify(context, list, false);
    }

    /**
     * @param list 用于展示的 图片、视频列表
     */
    public static List<AlbumBean> queryAlbumListByBucketClassify(
            Context context, List<PreviewAbleBean> list, boolean needChangeClientChecked) {
        // Scan-rule albums are built first so their items can be treated as duplicates, by path,
        // in the classify step; scan albums come before classified albums in the result, and
        // nothing is scanned when no classify rules exist.
        List<AlbumBean> result = new ArrayList<AlbumBean>();
        List<AlbumClassifyBean> cacheList = queryAlbumClassifyList(context);
        if (cacheList != null) {
            ArrayList<PreviewAbleBean> scanList = new ArrayList<PreviewAbleBean>();
            List<AlbumBean> scanAlbumList = queryAlbumListByScanDirectoryRule(context, scanList);
            List<AlbumBean> cameraAlbumList =
                    genPreviewAbleMediaAlbumListWithAlbumClassify(context, list, cacheList,
                            needChangeClientChecked, scanList);
            // Appends under the same lock that genPreviewAbleMediaAlbumListWithAlbumClassify holds
            // while copying list, so that copy and this append cannot interleave.
            synchronized (list) {
                list.addAll(scanList);
            }
            result.addAll(scanAlbumList);
            result.addAll(cameraAlbumList);
        }
        return result;
    }

    /**
     * 查询图片相册列表
     */
    public static List<AlbumBean> queryImageAlbumList(Context context, List<ImageBean> list, boolean needChangeClientChecked) {
        // Images only; a null rule list gives an empty result, otherwise the albums are ordered by
        // MediaItemComparator.
        List<AlbumBean> result = new ArrayList<AlbumBean>();
        List<AlbumClassifyBean> cacheList = queryAlbumClassifyList(context);
        if (cacheList != null) {
            List<AlbumBean> imageAlbumList = genImageAlbumListWithAlbumClassify(context, list, cacheList, needChangeClientChecked);
            result.addAll(imageAlbumList);
            Collections.sort(result, new MediaItemComparator());
        }
        return result;
    }


    /**
     * 查询包含图片应用分类 - 用于客户端分类展示
     *
     * @param list 用于展示的 图片、视频列表
     */
    public static List<AlbumBean> queryAlbumListByAlbumClassifyServerRule(Context context, List<PreviewAbleBean> list) {
        List<AlbumBean> result = new ArrayList<AlbumBean>();
        // Same flow as queryAlbumListByBucketClassify, but with rules from the server rule table
        // and excluded directories always dropped.
        List<AlbumClassifyBean> cacheList = queryAlbumClassifyListFromServerRule(context);
        if (cacheList != null) {
            ArrayList<PreviewAbleBean> scanList = new ArrayList<PreviewAbleBean>();
            List<AlbumBean> scanAlbumList = queryAlbumListByScanDirectoryRule(context, scanList);
            List<AlbumBean> cameraAlbumList =
                    genPreviewAbleMediaAlbumListWithAlbumClassify(context, list, cacheList,
                            false, scanList);

            // The caller's list receives every scanned item after the classify step, so later
            // copies of list include them.
            list.addAll(scanList);

            result.addAll(scanAlbumList);
            result.addAll(cameraAlbumList);
        }
        return result;
    }

    private static List<AlbumBean> genImageAlbumListWithAlbumClassify(Context context,
                                                                      List<ImageBean> list,
                                                                      List<AlbumClassifyBean> cacheList,
                                                                      boolean needChangClientChecked) {
        // skipAlbum is a sentinel stored in fileMap for excluded directories, so later images from
        // them are dropped without another getAlbumName call. map groups classified albums by key,
        // tempRootMap holds one album per unclassified directory, and fileMap caches the album
        // chosen for each directory.
        AlbumBean skipAlbum = new AlbumBean("skip", "skip");
        Map<String, AlbumBean> map = new HashMap<String, AlbumBean>();
        Map<String, AlbumBean> tempRootMap = new HashMap<String, AlbumBean>();
        Map<String, AlbumBean> fileMap = new HashMap<String, AlbumBean>();
        List<AlbumBean> result = new ArrayList<>();
        int sum = list.size();
        boolean has_camera = false;
        boolean has_screenshots = false;
        for (int i = 0; i < sum; i++) {
            ImageBean bean = list.get(i);
            String dirPath = bean.getParentDirPath();
            if (dirPath != null) {
                AlbumBean packageBean = fileMap.get(dirPath);
                if (packageBean != null) {
                    if (packageBean != skipAlbum) {
                        packageBean.addMediaFile(bean);
                        // Per-directory albums of unclassified folders, type Integer.MAX_VALUE,
                        // are not registered as listeners here; their images get localBean as
                        // listener further down.
                        if (packageBean.getType() != Integer.MAX_VALUE) {
                            bean.addOnClientCheckedListener(packageBean);
                        }
                    }
                } else {
                    // Single-element arrays act as out parameters for getAlbumName; a type still
                    // equal to Integer.MAX_VALUE afterwards is handled as an unclassified
                    // directory, and group type starts at 3.
                    int[] type = new int[]{
                            Integer.MAX_VALUE
                    };
                    int[] groupType = new int[]{
                            3
                    };
                    // name is read below at positions 0 to 4: title, album key, package name, icon
                    // URL and cnames.
                    String[] name = AlbumClassifyBean.getAlbumName(context, cacheList, dirPath, bean.getBucketName(), type, groupType);

                    // Type -1 drops the directory unless needChangClientChecked keeps it; the
                    // sentinel makes every later image from that directory skip straight away.
                    if (!needChangClientChecked && type[0] == -1) {
                        fileMap.put(dirPath, skipAlbum);
                        continue;
                    }
                    String title = name[0];
                    String packageName = name[1];

                    if (title == null) {
                        title = bean.getBucketName();
                    }
                    if (packageName == null) {
                        packageName = bean.getBucketName();
                    }

                    // Unclassified directory: one album per directory path with media type 2,
                    // never added to result and used only to feed localBean.
                    if ((type[0] == Integer.MAX_VALUE)) {
                        AlbumBean fileBean = tempRootMap.get(dirPath);
                        if (fileBean == null) {
                            fileBean = new AlbumBean(packageName, title);
                            fileBean.setMediaType(2);
                            fileBean.setPath(dirPath);
                            fileBean.setType(type[0]);
                            fileBean.setGroupType(groupType[0]);
                            tempRootMap.put(dirPath, fileBean);
                            fileMap.put(dirPath, fileBean);
                            // These flags note that an album with that exact key was created,
                            // which suppresses the matching empty placeholder below.
                            if ("Camera".equals(packageName)) {
                                has_camera = true;
                            }
                            if ("Screenshots".equals(packageName)) {
                                has_screenshots = true;
                            }
                        }
                        fileBean.addMediaFile(bean);
                    } else {
                        // Classified directories sharing a key merge into one album: two folders
                        // matched by one rule both point at it through fileMap, and setPath keeps
                        // the first folder's path.
                        AlbumBean pkgBean = map.get(packageName);
                        if (pkgBean == null) {
                            pkgBean = new AlbumBean(packageName, title);
                            pkgBean.setMediaType(2);
                            pkgBean.setPackageName(name[2]);
                            pkgBean.setIconUrl(name[3]);
                            pkgBean.setPath(dirPath);
                            pkgBean.setType(type[0]);
                            pkgBean.setGroupType(groupType[0]);
                            pkgBean.setCnames(name[4]);
                            map.put(packageName, pkgBean);
                            fileMap.put(dirPath, pkgBean);
                            if ("Camera".equals(packageName)) {
                                has_camera = true;
                            }
                            if ("Screenshots".equals(packageName)) {
                                has_screenshots = true;
                            }
                        } else if (!fileMap.containsKey(dirPath)) {
                            fileMap.put(dirPath, pkgBean);
                        }
                        pkgBean.addMediaFile(bean);
                        bean.addOnClientCheckedListener(pkgBean);
                    }
                }
            }
        }
        // Without a Camera album an empty placeholder with that key is added, type 1 and group
        // type 1; the Screenshots placeholder below takes group type 2.
        if (!has_camera) {
            AlbumBean bean = new AlbumBean("Camera", context.getString(StringRes.album_camera));
            bean.setType(1);
            bean.setGroupType(1);
            bean.setMediaType(2);
            result.add(bean);
        }

        if (!has_screenshots) {
            AlbumBean bean = new AlbumBean("Screenshots", context.getString(StringRes.album_screenshots));
            bean.setType(1);
            bean.setGroupType(2);
            bean.setMediaType(2);
            result.add(bean);
        }

        // Gathers every image from unclassified directories into one album, and each such image
        // also registers it as a listener.
        AlbumBean localBean = new AlbumBean("local_image_album", context.getString(StringRes.local_image_album));
        localBean.setType(1);
        localBean.setGroupType(2);
        localBean.setMediaType(2);

        Collection<AlbumBean> albumList = tempRootMap.values();
        /**
         * 为未分类目录下的图片添加 本地相册
         */
        for (AlbumBean albumBean : albumList) {
            List mediaList = albumBean.getMediaList();

            if (mediaList != null && mediaList.size() > 0) {
                // The unchecked cast holds because only ImageBean objects are added to
                // per-directory albums in this method.
                for (ImageBean bean : (List<ImageBean>) mediaList) {
                    localBean.addMediaFile(bean);
                    bean.addOnClientCheckedListener(localBean);
                }
            }
        }
        // Result order: any placeholders, then localBean, then classified albums in HashMap order,
        // which is not defined.
        result.add(localBean);
        result.addAll(map.values());
        return result;
    }

    /**
     * 返回分类相册(包括应用分类、视频分类等)
     *
     * @param list                    用于展示的图片和视频数据
     * @param cacheList               缓存中的相册分类规则
     * @param needChangeClientChecked 是否保留被排除的相册
     * @param scanList                扫描规则得到的图片和视频数据
     */
    private static List<AlbumBean> genPreviewAbleMediaAlbumListWithAlbumClassify(Context context,
                                                                                 List<PreviewAbleBean> list,
                                                                                 List<AlbumClassifyBean> cacheList,
                                                                                 boolean needChangeClientChecked,
                                                                                 List<PreviewAbleBean> scanList) {
        // The loop walks a snapshot taken under the list's lock, so code appending to list under
        // that lock, as queryAlbumListByBucketClassify does, cannot change it mid-loop.
        List<PreviewAbleBean> copyList = new ArrayList<>();
        synchronized (list) {
            copyList.addAll(list);
        }
        Map<String, AlbumBean> map = new HashMap<String, AlbumBean>();
        AlbumBean videoAlbum = null;
        Map<String, AlbumBean> filesMap = new HashMap<String, AlbumBean>();
        List<AlbumBean> result = new ArrayList<AlbumBean>();

        // Items already produced by a scan rule are skipped by comparing paths case-insensitively,
        // so a scanned file is not grouped again here; the check walks all of scanList for every
        // item.
        for (PreviewAbleBean bean : copyList) {
            boolean duplicate = false;
            for (PreviewAbleBean currentBean : scanList) {
                if (bean.getPath().equalsIgnoreCase(currentBean.getPath())) {
                    duplicate = true;
                    break;
                }
            }
            if (duplicate) {
                continue;
            }

            // Every item of file type 1 goes into a single album keyed video with type 0, whatever
            // its directory.
            if (bean.getFileType() == 1) {
                /**
                 * 将所有视频归为一类视频
                 */
                if (videoAlbum == null) {
                    videoAlbum = new AlbumBean("video", context.getString(StringRes.video));
                    videoAlbum.setType(0);
                    map.put("video", videoAlbum);
                }
                videoAlbum.addMediaFile(bean);
                bean.addOnClientCheckedListener(videoAlbum);
                continue;
            }

            String dirPath = bean.getParentDirPath();
            if (dirPath != null) {
                // filesMap caches the album per directory, so later items from that directory skip
                // getAlbumName.
                AlbumBean __bean = filesMap.get(dirPath);
                if (__bean != null) {
                    __bean.addMediaFile(bean);
                    bean.addOnClientCheckedListener(__bean);
                    continue;
                } else {

                    int[] type = new int[]{
                            Integer.MAX_VALUE
                    };
                    String[] name = AlbumClassifyBean.getAlbumName(context, cacheList, dirPath, bean.getBucketName(), type);
                    // Excluded directories are not cached, so each of their items repeats the
                    // getAlbumName call before being skipped.
                    if (!needChangeClientChecked && type[0] == -1) {
                        continue;
                    }
                    String title = name[0];
                    String packageName = name[1];
                    if (title == null) {
                        title = bean.getBucketName();
                    }
                    if (packageName == null) {
                        packageName = bean.getBucketName();
                    }
                    // Albums merge by key, and the key falls back to the bucket name, so
                    // unclassified folders with the same bucket name share one album; only the
                    // directory that created an album enters filesMap.
                    AlbumBean pkgBean = map.get(packageName);
                    if (pkgBean == null) {
                        pkgBean = new AlbumBean(packageName, title);
                        // Only rule-matched directories set a package name; unclassified ones
                        // leave it unset.
                        if (type[0] != Integer.MAX_VALUE) {
                            pkgBean.setPackageName(name[2]);
                        }
                        pkgBean.setPath(dirPath);
                        map.put(packageName, pkgBean);
                        filesMap.put(dirPath, pkgBean);
                    }

                    // The type is overwritten for each item that goes through the lookup, so an
                    // album merged from several directories ends with the type of the last such
                    // item.
                    pkgBean.setType(type[0]);
                    pkgBean.addMediaFile(bean);
                    bean.addOnClientCheckedListener(pkgBean);
                }
            }
        }

        result.addAll(map.values());
        return result;
    }

    /**
     * 得到本地相册分类数据
     */
    public static List<AlbumClassifyBean> queryAlbumClassifyList(Context context) {
        // Loads rules whose has_picture_rule column is 1. Returns null when the query has no rows
        // or fails before the first row; if an exception stops the loop later, the rules read so
        // far are returned.
        List<AlbumClassifyBean> list = null;
        Cursor cursor = null;
        AlbumClassifyDbHelper dbHelper = AlbumClassifyDbHelper.getInstance(context);
        try {
            String[] selectionArg = new String[]{
                    "1"
            };
            cursor = dbHelper.query("album_classify_rule",
                    TableAlbumClassifyRule.DEFAULT_PROJECTION,
                    "has_picture_rule" + "=?",
                    selectionArg);
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<AlbumClassifyBean>();
                int columnIndexId = cursor.getColumnIndex("id");
                int columnIndexName = cursor.getColumnIndex("name");
                int columnIndexPackageName = cursor
                        .getColumnIndex("package_name");
                int columnIndexPathKeyword = cursor
                        .getColumnIndex("path_keyword");
                int columnIndexType = cursor.getColumnIndex("type");
                int columnIndexPriority = cursor.getColumnIndex("priority");
                int columnIndexZhMark = cursor.getColumnIndex("zh_mark");
                int columnIndexSkipPathKeyword = cursor
                        .getColumnIndex("skip_path_keyword");
                int columnIndexGroupType = cursor.getColumnIndex("group_type");
                int columnIndexIconUrl = cursor.getColumnIndex("icon_url");
                int columnIndexCnamesDesc = cursor.getColumnIndex("cnames_desc");
                cursor.moveToFirst();
                // The cursor is known to hold rows here, so moveToFirst lands on the first one and
                // isAfterLast ends the loop after the last.
                while (!cursor.isAfterLast()) {
                    int pkgId = cursor.getInt(columnIndexId);
                    String pkgName = cursor.getString(columnIndexName);
                    String pkgCnamesDesc = cursor.getString(columnIndexCnamesDesc);
                    String packageName = cursor.getString(columnIndexPackageName);
                    String pathKeyword = cursor.getString(columnIndexPathKeyword);
                    // The camera keywords are merged in before splitting, so they become separate
                    // entries of pathKeywordStrings.
                    pathKeyword = supplementAlbumClassifyRule(packageName, pathKeyword);

                    String[] pathKeywordStrings = null;
                    // split takes a regular expression, so the bar is escaped; an empty keyword
                    // leaves pathKeywordStrings null rather than an array.
                    if (!TextUtils.isEmpty(pathKeyword)) {
                        pathKeywordStrings = pathKeyword.split("\\|");
                    }
                    int type = cursor.getInt(columnIndexType);
                    int priority = cursor.getInt(columnIndexPriority);
                    String zhMark = cursor.getString(columnIndexZhMark);

                    // A row without zh_mark is skipped; the cursor has to advance before continue,
                    // or the loop would read the same row forever.
                    if (TextUtils.isEmpty(zhMark)) {
                        cursor.moveToNext();
                        continue;
                    }
                    String skipPathKeyword = cursor.getString(columnIndexSkipPathKeyword);
                    String[] skipPathKeywordStrings = skipPathKeyword.split("\\|");

                    AlbumClassifyBean bean = new AlbumClassifyBean(pkgId, pkgName, pkgCnamesDesc,
                            packageName,
                            pathKeywordStrings, type, priority, zhMark, skipPathKeywordStrings);
                    // group_type and icon_url are set after construction because the constructor
                    // does not take them.
                    int group = cursor.getInt(columnIndexGroupType);
                    bean.setGroup(group);
                    String iconUrl = cursor.getString(columnIndexIconUrl);
                    bean.setIconUrl(iconUrl);
                    list.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 得到服务器规则的相册分类数据
     */
    public static List<AlbumClassifyBean> queryAlbumClassifyListFromServerRule(Context context) {
        // Same parsing as queryAlbumClassifyList for the server rule table, except that rows
        // without zh_mark are kept and no icon URL is read.
        List<AlbumClassifyBean> list = null;
        Cursor cursor = null;
        AlbumClassifyDbHelper dbHelper = AlbumClassifyDbHelper.getInstance(context);
        try {
            String[] selectionArg = new String[]{
                    "1"
            };
            cursor = dbHelper.query(
                    "album_classify_server_rule",
                    TableAlbumClassifyServerRule.DEFAULT_PROJECTION,
                    "has_picture_rule" + "=?",
                    selectionArg);
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<AlbumClassifyBean>();
                int columnIndexId = cursor.getColumnIndex("id");
                int columnIndexName = cursor.getColumnIndex("name");
                int columnIndexPackageName = cursor
                        .getColumnIndex("package_name");
                int columnIndexPathKeyword = cursor
                        .getColumnIndex("path_keyword");
                int columnIndexType = cursor.getColumnIndex("type");
                int columnIndexPriority = cursor.getColumnIndex("priority");
                int columnIndexZhMark = cursor.getColumnIndex("zh_mark");
                int columnIndexSkipPathKeyword = cursor
                        .getColumnIndex("skip_path_keyword");
                int columnIndexGroupType = cursor.getColumnIndex("group_type");
                int columnIndexCnamesDesc = cursor.getColumnIndex("cnames_desc");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int pkgId = cursor.getInt(columnIndexId);
                    String pkgName = cursor.getString(columnIndexName);
                    String pkgCnamesDesc = cursor.getString(columnIndexCnamesDesc);
                    String packageName = cursor.getString(columnIndexPackageName);
                    String pathKeyword = cursor.getString(columnIndexPathKeyword);
                    pathKeyword = supplementAlbumClassifyRule(packageName, pathKeyword);

                    String[] pathKeywordStrings = null;
                    if (!TextUtils.isEmpty(pathKeyword)) {
                        pathKeywordStrings = pathKeyword.split("\\|");
                    }
                    int type = cursor.getInt(columnIndexType);
                    int priority = cursor.getInt(columnIndexPriority);
                    String zhMark = cursor.getString(columnIndexZhMark);

                    String skipPathKeyword = cursor.getString(columnIndexSkipPathKeyword);
                    String[] skipPathKeywordStrings = skipPathKeyword.split("\\|");

                    AlbumClassifyBean bean = new AlbumClassifyBean(pkgId, pkgName, pkgCnamesDesc,
                            packageName,
                            pathKeywordStrings, type, priority, zhMark, skipPathKeywordStrings);
                    int group = cursor.getInt(columnIndexGroupType);
                    bean.setGroup(group);
                    list.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * For a package named camera in any letter case, each of the two camera keywords missing from
     * pathKeyword is appended after a bar: "DCIM/Camera" becomes "DCIM/Camera|" plus the first
     * keyword, then "|" plus the second. Other packages come back unchanged.
     */
    private static String supplementAlbumClassifyRule(String packageName, String pathKeyword) {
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
     * 访问所有手机图片(images表数据)
     */
    public static List<ImageBean> queryAllImagesInImagesTable(Context context) {
        // Images come back newest taken first. A row is dropped when its path is empty or has no
        // slash, or when both its stored size and its length on disk are zero or less; on error
        // the rows read so far are returned.
        List<ImageBean> list = new ArrayList<ImageBean>();
        Cursor cursor = null;
        try {
            /**
             * 过滤缩略图目录
             */
            String selection = ImageColumns.DATA + " not like ?";
            String[] args = {
                    "%.thumbnails%"
            };
            cursor = ContentQueryUtil.query(context, URI_EXTERNAL, IMAGE_DEFAULT_PROJECTION, selection, args, "datetaken DESC");
            if (cursor == null) {
                return list;
            }
            if (cursor != null && cursor.getCount() > 0) {
                int columnIndexId = cursor.getColumnIndex(ImageColumns._ID);
                int columnIndexDateModified = cursor.getColumnIndex(ImageColumns.DATE_MODIFIED);
                int columnIndexDateTaken = cursor.getColumnIndex(ImageColumns.DATE_TAKEN);
                int columnIndexData = cursor.getColumnIndex(ImageColumns.DATA);
                int columnIndexDisplayName = cursor
                        .getColumnIndex(ImageColumns.DISPLAY_NAME);
                int columnIndexSize = cursor.getColumnIndex(ImageColumns.SIZE);
                int columnIndexBucketId = cursor.getColumnIndex(ImageColumns.BUCKET_ID);
                int columningBucketName = cursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME);
                int columningOrientation = cursor.getColumnIndex(ImageColumns.ORIENTATION);
                // A fresh cursor sits before the first row, so the first moveToNext reaches row
                // one.
                while (cursor.moveToNext()) {
                    ImageBean bean = new ImageBean();
                    String path = cursor.getString(columnIndexData);
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    if (path.indexOf("/") < 0) {
                        continue;
                    }
                    bean.setId(cursor.getLong(columnIndexId));
                    bean.setPath(path);
                    // getModifytime brings date_modified to seconds, while createTime keeps
                    // date_taken, which MediaStore stores in milliseconds.
                    bean.setDateModified(getModifytime(cursor, columnIndexDateModified));
                    bean.setCreateTime(cursor.getLong(columnIndexDateTaken));
                    bean.setBucketId(cursor.getString(columnIndexBucketId));
                    bean.setBucketName(cursor.getString(columningBucketName));
                    bean.setRotation(cursor.getInt(columningOrientation));
                    bean.setDisplayName(cursor.getString(columnIndexDisplayName));
                    bean.setSize(cursor.getLong(columnIndexSize));
                    // When MediaStore reports no size the length on disk is used instead, and a
                    // file with no length is dropped.
                    if (bean.getSize() <= 0) {
                        File file = new File(path);
                        long length = file.length();
                        if (length <= 0) {
                            continue;
                        }
                        bean.setSize(length);
                    }
                    list.add(bean);
                }
            }
        } catch (Exception ex) {
            AppLog.debug(TAG, ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Splits list into sub-lists of 30 and queries each: 65 images give page 2 and remainder 5, so
     * 3 pages, [0,30), [30,60) and [60,65); 60 images give exactly 2 pages and an empty list none.
     * subList views share the beans, so thumbnail paths land on the caller's objects.
     */
    public static void getThumbnailPathInBatches(Context context, List<ImageBean> list) {
        boolean isRemain = false;
        int dist = QUERY_THUMBNAIL_PAGE_SIZE_IN_BATCHES;
        int page = list.size() / dist;
        int remainder = list.size() % dist;
        if (remainder > 0) {
            page += 1;
            isRemain = true;
        }
        if (isRemain) {
            for (int i = 0; i < page; i++) {
                if (i < page - 1) {
                    getThumbnailPath(context,
                            list.subList(i * dist, (i + 1) * dist));
                } else {
                    getThumbnailPath(context,
                            list.subList(i * dist, i * dist + remainder));
                }
            }
        } else {
            for (int i = 0; i < page; i++) {
                getThumbnailPath(context, list.subList(i * dist, (i + 1) * dist));
            }
        }
    }

    /**
     * 访问手机缩略图
     */
    private static void getThumbnailPath(Context context, List<ImageBean> list) {
        // Builds one IN query per batch: for 3 beans the selection is "image_id in(?,?,?) and
        // kind=?" with 4 arguments, the last being MINI_KIND. An empty batch returns at once,
        // because with no placeholder the "in(" would never be closed.
        if (list == null || list.size() == 0) {
            return;
        }
        Cursor cursor = null;
        try {
            int size = list.size();
            String[] projection = {
                    Thumbnails.IMAGE_ID,
                    ImageColumns.DATA
            };
            String selection = "image_id in(";
            String[] args = new String[size + 1];
            for (int i = 0; i < size; i++) {
                if (i < size - 1) {
                    selection += "?,";
                } else {
                    selection += "?)";
                }
                args[i] = String.valueOf(list.get(i).getId());
            }
            selection += " and kind=?";
            args[args.length - 1] = String.valueOf(Thumbnails.MINI_KIND);
            cursor = ContentQueryUtil.query(context, Thumbnails.EXTERNAL_CONTENT_URI, projection,
                    selection, args, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Each row sets thumbPath on every bean in the batch with that id; beans
                    // without a thumbnail row keep their earlier value.
                    int imageId = cursor.getInt(0);
                    String path = cursor.getString(1);
                    for (ImageBean bean : list) {
                        if (imageId == bean.getId()) {
                            bean.setThumbPath(path);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns date_modified in seconds. A non-positive value becomes the current time in seconds.
     * A value between now/10 and now*10, with now in milliseconds, is taken to be milliseconds and
     * divided by 1000: for now = N, a seconds value near N/1000 lies far below N/10 and is kept,
     * while a value near N falls in range and becomes N/1000.
     */
    private static long getModifytime(Cursor cursor, int index) {
        long dateModify = cursor.getLong(index);
        if (dateModify <= 0) {
            dateModify = System.currentTimeMillis() / 1000;
        }
        if (System.currentTimeMillis() / 10 < dateModify && dateModify < System.currentTimeMillis() * 10) {
            dateModify /= 1000;
        }
        return dateModify;
    }

    /**
     * 访问隐藏图片 - files表的照片
     */
    public static List<ImageBean> queryImageListbyBucketIdInFilesTable(Context context, int bucketId) {
        // Reads the image rows of one bucket from the files table whose media_type is 0, the
        // MediaStore value for files not indexed as media, newest modified first. Unlike the
        // images-table query, rows are not filtered by path or size.
        List<ImageBean> list = new ArrayList<ImageBean>();
        String selection = ImageColumns.BUCKET_ID + "=? and mime_type like ? and " +
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
        String[] selectionArgs = new String[]{
                String.valueOf(bucketId), "%image/%", "0"
        };
        Cursor cursor = null;
        try {
            cursor = ContentQueryUtil.query(context, HIDDEN_FILES_URI, IMAGE_DEFAULT_PROJECTION, selection,
                    selectionArgs, ImageColumns.DATE_MODIFIED + " DESC");
            if (cursor == null) {
                return list;
            }
            if (cursor != null && cursor.getCount() > 0) {
                int columnIndexId = cursor.getColumnIndex(ImageColumns._ID);
                int columnIndexDateModified = cursor.getColumnIndex(ImageColumns.DATE_MODIFIED);
                int columnIndexDateTaken = cursor.getColumnIndex(ImageColumns.DATE_TAKEN);
                int columnIndexData = cursor.getColumnIndex(ImageColumns.DATA);
                int columnIndexDisplayName = cursor
                        .getColumnIndex(ImageColumns.DISPLAY_NAME);
                int columnIndexSize = cursor.getColumnIndex(ImageColumns.SIZE);
                int columnIndexBucketId = cursor.getColumnIndex(ImageColumns.BUCKET_ID);
                int columningBucketName = cursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME);
                int columningOrientation = cursor.getColumnIndex(ImageColumns.ORIENTATION);

                while (cursor.moveToNext()) {
                    ImageBean bean = new ImageBean();
                    bean.setId(cursor.getLong(columnIndexId));
                    bean.setPath(cursor.getString(columnIndexData));
                    bean.setDateModified(getModifytime(cursor, columnIndexDateModified));
                    bean.setCreateTime(cursor.getLong(columnIndexDateTaken));
                    bean.setBucketId(cursor.getString(columnIndexBucketId));
                    bean.setBucketName(cursor.getString(columningBucketName));
                    bean.setRotation(cursor.getInt(columningOrientation));
                    bean.setDisplayName(cursor.getString(columnIndexDisplayName));
                    bean.setSize(cursor.getLong(columnIndexSize));
                    list.add(bean);
                }
            }
        } catch (Exception ex) {
            AppLog.debug(TAG, ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 根据文件夹路径去SD卡上拿文件得到图片信息的列表
     *
     * @param name       相册名称
     * @param bucketPath 文件夹路径
     */
    public static List<ImageBean> queryImageListbyBucketPathFromSdcard(String name, String bucketPath) {
        // Lists only the direct children of bucketPath whose path ends in an IMAGE_SUFFIXS entry,
        // ignoring case; a path that is not a directory gives an empty list. Dates come from
        // File.lastModified in milliseconds, unlike the seconds kept by the MediaStore queries,
        // and no id is set.
        List<ImageBean> imageBeans = new ArrayList<ImageBean>();
        File bundleDir = new File(bucketPath);
        if (bundleDir.isDirectory()) {
            FileFilter fileFilter = new FileFilter() {

                @Override
                public boolean accept(File f) {
                    if (f == null) {
                        return false;
                    }
                    String absolutePath = f.getAbsolutePath().toLowerCase(Locale.US);
                    for (String suffix : IMAGE_SUFFIXS) {
                        if (absolutePath.endsWith(suffix)) {
                            return true;
                        }
                    }
                    return false;
                }
            };
            File[] files = bundleDir.listFiles(fileFilter);
            for (File file : files) {
                if (file != null && file.exists()) {
                    ImageBean bean = new ImageBean();
                    bean.setPath(file.getAbsolutePath());
                    bean.setDateModified(file.lastModified());
                    bean.setCreateTime(file.lastModified());
                    bean.setBucketName(name);
                    bean.setDisplayName(file.getName());
                    bean.setSize(file.length());
                    imageBeans.add(bean);
                }
            }
        }
        return imageBeans;
    }

    public static List<String> queryCachePackageNames(Context context) {
        // Returns package_name from every row of album_classify_rule with no filter, so duplicates
        // are kept as stored; on error the names read so far are returned.
        List<String> list = new ArrayList<String>();
        AlbumClassifyDbHelper dbHelper = AlbumClassifyDbHelper.getInstance(context);
        String[] columns = {
                "package_name"
        };
        Cursor cursor = null;
        try {
            cursor = dbHelper.query("album_classify_rule",
                    columns, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(0));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public static String queryThumbnailPath(Context context, long mediaId) {
        // Takes the first thumbnail row for the image id and returns null when there is none or
        // when the file it names is not on disk.
        Cursor cursor = null;
        String path = null;
        try {
            String selection = SELECTION_THUMB_ID;
            String[] args = new String[]{
                    String.valueOf(mediaId)
            };
            cursor = ContentQueryUtil.query(context, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    PROJECTION_THUMB_ID_DATE, selection, args, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(1);
                }
            }
            if (path != null) {
                File file = new File(path);
                if (!file.exists()) {
                    return null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 返回扫描规则相册
     */
    public static List<AlbumBean> queryAlbumListByScanDirectoryRule(Context context, List<PreviewAbleBean> list) {
        // For each scan rule, every ScanPath root is joined to every mounted volume path and
        // expanded into subdirectories; a subdirectory whose volume-relative path, with the root
        // removed, matches a sub path pattern is listed for files of the rule's types. Files
        // become VideoBean or ImageBean items in one album per rule name, and each item is also
        // appended to list. No rules or no mounted volume gives an empty result.
        List<AlbumBean> result = new ArrayList<AlbumBean>();
        Map<String, AlbumBean> map = new HashMap<String, AlbumBean>();
        /**
         * 查询数据库中 扫描规则数据
         */
        List<ExtDirectoryRule> ruleList = queryScanDirectoryRuleList(context);
        if (ruleList == null || ruleList.size() == 0) {
            return result;
        }

        MountedVolumePathsTool helper = MountedVolumePathsTool.getInstance(context);
        List<String> mountedSdcardRootPathList = helper.getMountedVolumePaths();
        // Roots are only resolved against mounted volumes, so with none the rules cannot reach any
        // folder.
        if (mountedSdcardRootPathList == null || mountedSdcardRootPathList.size() == 0) {
            return result;
        }
        int count = ruleList.size();
        for (int i = 0; i < count; i++) {
            ExtDirectoryRule scanRule = ruleList.get(i);
            List<String> scanFileType = scanRule.getScanFileTypeList();
            // A rule with no allowed file types is skipped.
            if (scanRule == null || scanFileType == null || scanFileType.size() <= 0) {
                continue;
            }
            List<File> matchDirList = new ArrayList<File>();
            List<String> scanPathList = new ArrayList<String>();
            Map<File, String> rootPathMap = new HashMap<File, String>();
            List<ScanPath> rootPathList = scanRule.getScanPathList();
            if (rootPathList != null) {
                for (ScanPath scanPathItem : rootPathList) {
                    String rootPath = scanPathItem.getRootPath();
                    if (!TextUtils.isEmpty(rootPath)) {
                        for (String itemPath : mountedSdcardRootPathList) {
                            List<File> subDirList = new ArrayList<File>();
                            // For a volume path /storage/emulated/0 and root Pictures/App the walk
                            // starts at /storage/emulated/0/Pictures/App and goes as deep as the
                            // ScanPath allows.
                            String absoluteDirPath = itemPath + File.separatorChar + rootPath;
                            /**
                             * 遍历询所有的子目录
                             */
                            getSubFiles(new File(absoluteDirPath), subDirList, 0, scanPathItem.getMaxRecursiveDepth());
                            /**
                             * 添加所有的子目录
                             */
                            for (File file : subDirList) {
                                // A directory reached from two roots is kept once, under the root
                                // that found it first.
                                if (!matchDirList.contains(file)) {
                                    matchDirList.add(file);
                                    rootPathMap.put(file, rootPath);
                                }
                            }
                        }
                    }
                    // Sub path patterns from all ScanPath entries of the rule are pooled and
                    // tested against every matched directory, whichever root it came from.
                    scanPathList.addAll(scanPathItem.getSubPathList());
                }
            }
            MountedVolumePathsTool volumePathsTool = MountedVolumePathsTool.getInstance(context);
            List<File> fileList = new ArrayList<File>();
            if (matchDirList.size() > 0) {
                /**
                 * 筛选需要扫描的目录
                 */
                for (File file : matchDirList) {
                    String sdcardAbsolutePath = file.getAbsolutePath();
                    String sdcardRelativePath = volumePathsTool.convert2RelativePathForSdcardRootPath(sdcardAbsolutePath);
                    String rootPath = rootPathMap.get(file);
                    if (rootPath != null) {
                        // replace removes every occurrence of the root text, not only a leading
                        // one; if the relative path were Pictures/App/Saved and the root
                        // Pictures/App, the string tested would be /Saved.
                        sdcardRelativePath = sdcardRelativePath.replace(rootPath, "");
                    }
                    for (String pathItem : scanPathList) {
                        if (isMatch(sdcardRelativePath, pathItem)) {
                            fileList.add(file);
                        }
                    }
                }
            }
            if (fileList.size() > 0) {
                for (File framFile : fileList) {
                    /**
                     * 根据文件夹路径从sdcard拿到图片
                     */
                    if (framFile.exists() && framFile.isDirectory()) {
                        // Keeps names whose extension maps to a code listed in scanFileType; a
                        // name without a dot maps to 0 and passes only if 0 is listed.
                        File[] files = framFile.listFiles(new FileFilter() {

                            @Override
                            public boolean accept(File fileItem) {
                                if (fileItem == null) {
                                    return false;
                                }
                                String fileName = fileItem.getName();
                                int index = fileName.lastIndexOf(".");
                                String ext = null;
                                if (index > -1) {
                                    ext = fileName.substring(index + 1, fileName.length());
                                }
                                int type = getFileType(ext);
                                if (scanFileType.contains(String.valueOf(type))) {
                                    return true;
                                }
                                return false;
                            }
                        });
                        if (files != null && files.length > 0) {
                            for (File file : files) {
                                // Directories whose names happen to pass the filter are dropped
                                // here by isFile.
                                if (file.isFile() && file.exists()) {
                                    String name = scanRule.getName();
                                    String title;
                                    /**
                                     * 判断该文件的属性
                                     */
                                    String fileName = file.getName();
                                    int index = fileName.lastIndexOf(".");
                                    String ext = null;
                                    if (index > -1) {
                                        ext = fileName.substring(index + 1, fileName.length());
                                    }
                                    int type = getFileType(ext);
                                    // 视频
                                    if (type == FILE_SCAN_VIDEO) {
                                        VideoBean bean = new VideoBean();
                                        bean.setPath(file.getAbsolutePath());
                                        bean.setDateModified(file.lastModified());
                                        bean.setCreateTime(file.lastModified());
                                        bean.setDisplayName(file.getName());
                                        bean.setSize(file.length());
                                        /**
                                         *  生成缩略图
                                         */
                                        String thumbPath = VideoDataProvider.createVideoThumbnail(context,
                                                bean);
                                        bean.setThumbPath(thumbPath);
                                        AlbumBean pkgBean = map.get(name);
                                        if (pkgBean == null) {
                                            title = scanRule.getZhMark();
                                            // How a rule's album is built depends on which type
                                            // appears first: a video creates it with the
                                            // three-argument constructor and reads the mark_new_
                                            // preference, an image creates it with neither.
                                            pkgBean = new AlbumBean(scanRule.getName(), title, true);
                                            pkgBean.setPackageName(scanRule.getPkgName());
                                            pkgBean.setType(scanRule.getAppType());
                                            pkgBean.setRank(scanRule.getRank());

                                            PreferenceHelper sp = new PreferenceHelper(context,
                                                    "pref_gallery_info", Context.MODE_PRIVATE);
                                            // Read from pref_gallery_info under mark_new_ plus the
                                            // album name, defaulting to true when never stored.
                                            boolean isClientNew = sp.getBoolean("mark_new_" + pkgBean.getName(), true);
                                            pkgBean.setClientNew(isClientNew);
                                            map.put(name, pkgBean);
                                            result.add(pkgBean);
                                        }
                                        pkgBean.addMediaFile(bean);
                                        // Appending to list is how callers receive the scanned
                                        // items, which they later pass as scanList for duplicate
                                        // checks.
                                        list.add(bean);
                                        bean.addOnClientCheckedListener(pkgBean);
                                    } else if (type == FILE_SCAN_IMAGE) { // 图片
                                        ImageBean bean = new ImageBean();
                                        bean.setPath(file.getAbsolutePath());
                                        bean.setDateModified(file.lastModified());
                                        bean.setCreateTime(file.lastModified());
                                        bean.setDisplayName(file.getName());
                                        bean.setSize(file.length());
                                        AlbumBean pkgBean = map.get(name);
                                        if (pkgBean == null) {
                                            title = scanRule.getZhMark();
                                            pkgBean = new AlbumBean(scanRule.getName(), title);
                                            pkgBean.setPackageName(scanRule.getPkgName());
                                            pkgBean.setType(scanRule.getAppType());
                                            pkgBean.setRank(scanRule.getRank());
                                            map.put(name, pkgBean);
                                            result.add(pkgBean);
                                        }
                                        pkgBean.addMediaFile(bean);
                                        list.add(bean);
                                        bean.addOnClientCheckedListener(pkgBean);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * A pattern starting with <regex> is compiled case-insensitively and must match the whole
     * path; any other pattern is compared for equality ignoring case. Every <regex> occurrence is
     * stripped, and an invalid expression yields false. Example: <regex>/DCIM/.* matches /dcim/a
     * but not /x/dcim/a.
     */
    public static boolean isMatch(String path, String pathMark) {
        boolean isMatch = false;
        boolean isRegularExpression = false;
        if (pathMark.startsWith("<regex>")) {
            isRegularExpression = true;
        }
        String regex = pathMark.replace("<regex>", "");
        if (isRegularExpression) {
            try {
                Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                isMatch = pattern.matcher(path).matches();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            isMatch = path.equalsIgnoreCase(pathMark.toLowerCase(Locale.US));
        }
        return isMatch;
    }

    /**
     * Collects directories only, depth first in pre-order, without adding dir itself: maxDepth 2
     * adds children and grandchildren, while maxDepth 0 or less adds nothing. A missing dir adds
     * nothing.
     */
    public static void getSubFiles(File dir, List<File> outList, int currentDepth, int maxDepth) {
        if (dir.exists() && currentDepth < maxDepth) {
            File[] folders = dir.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    return pathname.isDirectory();
                }
            });
            if (folders != null) {
                int count = folders.length;
                for (int i = 0; i < count; i++) {
                    File folderPath = folders[i];
                    if (folderPath != null) {
                        // 逐级合并子目录
                        outList.add(folderPath);
                        AppLog.debug(TAG, "[getSubFiles] subDir=" + folderPath.getAbsolutePath());
                        AppLog.debug(TAG, "[getSubFiles] nextDepth=" + (currentDepth + 1));
                        // Recursion stops before reaching maxDepth, so nothing deeper than
                        // maxDepth levels below the start is listed.
                        if ((currentDepth + 1) < maxDepth) {
                            getSubFiles(folderPath, outList, currentDepth + 1, maxDepth);
                        } else {
                            continue;
                        }
                    }
                }
            }
        }
    }

    public static List<ExtDirectoryRule> queryScanDirectoryRuleList(Context context) {
        // Returns null when the table has no rows or the query fails before the first row; the
        // name column feeds setName and package_name feeds setPkgName.
        List<ExtDirectoryRule> list = null;
        AlbumClassifyDbHelper dbHelper = AlbumClassifyDbHelper.getInstance(context);
        Cursor cursor = null;
        try {
            cursor = dbHelper.query("scan_directory_rule",
                    TableScanDirectoryRule.DEFAULT_PROJECTION, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<ExtDirectoryRule>();
                int columnIndexId = cursor.getColumnIndex("id");
                int columnIndexName = cursor.getColumnIndex("name");
                int columnIndexPackageName = cursor.getColumnIndex("package_name");
                int columnIndexType = cursor.getColumnIndex("type");
                int columnIndexRank = cursor.getColumnIndex("rank");
                int columnIndexZhMark = cursor.getColumnIndex("zh_mark");
                int columnIndexScanPath = cursor.getColumnIndex("scan_paths");
                int columnIndexScanFileType = cursor.getColumnIndex("scan_file_types");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int pkgId = cursor.getInt(columnIndexId);
                    String packageName = cursor.getString(columnIndexName);
                    String pkgName = cursor.getString(columnIndexPackageName);
                    int type = cursor.getInt(columnIndexType);
                    int rank = cursor.getInt(columnIndexRank);
                    String zhMark = cursor.getString(columnIndexZhMark);
                    String scanPathRule = cursor.getString(columnIndexScanPath);
                    String scanFileTypes = cursor.getString(columnIndexScanFileType);

                    ExtDirectoryRule bean = new ExtDirectoryRule();
                    bean.setId(pkgId);
                    bean.setName(packageName);
                    bean.setPkgName(pkgName);
                    bean.setAppType(type);
                    bean.setRank(rank);
                    bean.setZhMark(zhMark);

                    bean.setScanPathFromJsonText(scanPathRule);
                    bean.setScanFileTypesFromText(scanFileTypes);

                    list.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns 1 for a video extension, 2 for an image extension and 0 for null or anything else,
     * ignoring case: "MP4" gives 1, "JPG" gives 2, "txt" gives 0.
     */
    public static int getFileType(String ext) {
        int type = FILE_SCAN_UNKNOWN;
        if (ext != null) {
            for (String videoExt : FILE_VIDEO_SUFFIXS) {
                if (videoExt.equalsIgnoreCase(ext)) {
                    type = FILE_SCAN_VIDEO;
                    return type;
                }
            }
            for (String imageExt : FILE_IMAGE_SUFFIXS) {
                if (imageExt.equalsIgnoreCase(ext)) {
                    type = FILE_SCAN_IMAGE;
                    return type;
                }
            }
        }
        return type;
    }


    public static List<String> queryScanRulePackageNames(Context context) {
        // Package names of all scan rules, duplicates kept; on error the names read so far are
        // returned.
        List<String> list = new ArrayList<String>();
        AlbumClassifyDbHelper dbHelper = AlbumClassifyDbHelper.getInstance(context);
        String[] columns = {
                "package_name"
        };
        Cursor cursor = null;
        try {
            cursor = dbHelper.query("scan_directory_rule",
                    columns, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(0));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
