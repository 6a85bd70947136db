/*
 * Keeps a local SQLite store of per-app video classification rules and of scanned video files,
 * reached through a generated DAO session. The bundled asset rule file is expanded into classify,
 * hit-rule, scan-rule and scan-path rows on a database handed in by the caller. Scan results are
 * then saved against a scan rule, read back as album beans grouped by valid rule, and a cloud rule
 * JSON can switch the valid flag of existing scan and hit rules. Every public method except
 * parseRuleFileIntoDb shares one lazily opened session held by the process-wide instance.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drarivik.transfer.ResourceIds;
import com.drarivik.transfer.transfer.utils.JsonUtil;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.global.bean.AlbumBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.bean.MediaCloudRuleBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.bean.MediaFileRuleBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.bean.VideoDataProvider;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.DaoMaster;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.DevOpenHelper;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.VideoClassifyDao$Properties;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.VideoHitRuleDao$Properties;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.DaoSession;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.VideoClassify;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.VideoClassifyDao;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.VideoHitRule;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.VideoHitRuleDao;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.VideoScanPath;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.VideoScanResult;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.VideoScanResultDao;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.VideoScanRule;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.VideoScanRuleDao;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton; the context from the first getInstance call is kept for its lifetime and
 * is used both to open the database and to read assets and strings.
 */
public class VideoClassifyHelper {

    /**
     * Created on the first getInstance call and never replaced, so later callers get the same
     * helper whatever context they pass.
     */
    private static VideoClassifyHelper sInstance = null;

    private Context mContext = null;

    /**
     * Opened on first use by getDaoSession and then reused by all later queries, so every method
     * using it shares one database connection.
     */
    private DaoSession mDaoSession = null;

    private static final String VIDEO_CLASSIFY_DB_NAME = "video_audio_classify.db";

    /**
     * 存放媒体文件规则
     */
    private static final String RULE_FILE_NAME = "rule_video.json";

    private VideoClassifyHelper (Context context) {
        mContext = context;
    }

    /**
     * Synchronized so that two threads calling at once cannot each build a helper; any context
     * after the first is ignored.
     */
    public static synchronized VideoClassifyHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VideoClassifyHelper(context);
        }
        return sInstance;
    }

    /**
     * Opens the writable database with at most five attempts; an attempt counts as failed when it
     * returns null or throws. Example: two throws then a success leaves index at 2 and db set.
     * Synchronized so only one session is ever built.
     */
    private synchronized DaoSession getDaoSession() {
        if (mDaoSession == null) {
            DevOpenHelper helper = new DevOpenHelper(mContext, VIDEO_CLASSIFY_DB_NAME, null);
            SQLiteDatabase db = null;
            int index = 0;
            while ((db == null) && (index < 5)) {
                try {
                    db = helper.getWritableDatabase();
                    if (db == null) {
                        index++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    index++;
                }
            }
            DaoMaster daoMaster = new DaoMaster(db);
            mDaoSession = daoMaster.newSession();
        }
        return mDaoSession;
    }

    /**
     * Returns every VideoClassify row; any failure while loading is turned into an empty list
     * instead of reaching the caller.
     */
    public List<VideoClassify> getVideoClassifyList() {
        DaoSession daoSession = getDaoSession();
        VideoClassifyDao dao = daoSession.getVideoClassifyDao();
        List<VideoClassify> result = null;
        try {
            result = dao.loadAll();
        } catch (Exception e) {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * 将assets目录下的文件转换到数据库中
     */
    public boolean parseRuleFileIntoDb(SQLiteDatabase db) {

        // Works on a session built over the given db rather than the shared one. Returns true only
        // when the asset was read and every entry inserted; an IOException is printed and yields
        // false, while other exceptions reach the caller.
        boolean result = false;
        String json = "";
        DaoSession daoSession = new DaoMaster(db).newSession();
        // Both the asset stream and the reader are closed by try-with-resources even when parsing
        // fails.
        try (InputStream is = mContext.getResources().getAssets().open(RULE_FILE_NAME);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are trimmed and joined with no separator, so line breaks and indentation
                // vanish; for example the lines `{"a":` and `  1}` become `{"a":1}`.
                buffer.append(line.trim());
            }
            json = buffer.toString();
            MediaFileRuleBean mediaFileRuleBean = JsonUtil.parseObject(json, MediaFileRuleBean.class);
            List<MediaFileRuleBean.ContentBean> content = mediaFileRuleBean.getContent();
            for (MediaFileRuleBean.ContentBean contentBean : content) {

                VideoClassify classify = new VideoClassify();
                classify.setPackageName(contentBean.getPackage_name());
                classify.setVersion(contentBean.getVersion());
                // The hit and scan rules below read classify.getId() after this insert to use it
                // as their classify id, so the insert has to come first.
                daoSession.getVideoClassifyDao().insert(classify);

                // 插入命中规则
                MediaFileRuleBean.HitRule hit_rules = contentBean.getHit_rules();
                // A hit rule row is written only when the entry has hit rules with names;
                // otherwise the classify keeps no hit rule.
                if ((hit_rules != null) && (hit_rules.getNames() != null)) {
                    VideoHitRule hitRule = new VideoHitRule();
                    hitRule.setClassifyId(classify.getId());
                    hitRule.setGroupType(hit_rules.getGroup_type());
                    hitRule.setAppType(hit_rules.getApp_type());
                    hitRule.setValid(hit_rules.isValid());
                    hitRule.setRank(hit_rules.getRank());
                    hitRule.setNames(hit_rules.getNames());
                    hitRule.setCnames(hit_rules.getCnames());
                    hitRule.setIconUrl(hit_rules.getIcon_url());
                    List<String> path = hit_rules.getHit_path();
                    List<String> pathList = new ArrayList<>();
                    for (String s : path) {
                        pathList.add(s);
                    }
                    // The hit paths are stored in one column joined by "|"; for example ["a", "b"]
                    // becomes "a|b" and an empty list becomes "".
                    hitRule.setHitPaths(TextUtils.join("|", pathList));
                    daoSession.getVideoHitRuleDao().insert(hitRule);
                }

                // 插入扫描规则
                List<MediaFileRuleBean.ScanRule> scanRules = contentBean.getScan_rules();
                // Each scan rule of the entry becomes its own row under the same classify id, and
                // each of its scan paths becomes a row under that scan rule.
                for (MediaFileRuleBean.ScanRule scanRule : scanRules) {
                    VideoScanRule scanRuleData = new VideoScanRule();
                    scanRuleData.setClassifyId(classify.getId());
                    scanRuleData.setGroupType(scanRule.getGroup_type());
                    scanRuleData.setAppType(scanRule.getApp_type());
                    scanRuleData.setIconUrl(scanRule.getIcon_url());
                    scanRuleData.setValid(scanRule.isValid());
                    List<String> scanFileTypes = scanRule.getScan_file_types();
                    List<String> scanFileTypeList = new ArrayList<>();
                    for (String type : scanFileTypes) {
                        scanFileTypeList.add(type);
                    }
                    // Scan file types are packed the same way, so ["mp4", "mkv"] is stored as
                    // "mp4|mkv".
                    scanRuleData.setScanFileTypes(TextUtils.join("|", scanFileTypeList));
                    scanRuleData.setRank(scanRule.getRank());
                    scanRuleData.setNames(scanRule.getNames());
                    scanRuleData.setCnames(scanRule.getCnames());
                    // Inserted before its paths so scanRuleData.getId() gives them the new row's
                    // id.
                    daoSession.getVideoScanRuleDao().insert(scanRuleData);

                    // 插入扫描路径
                    List<MediaFileRuleBean.ScanPath> scanPathList = scanRule.getScan_paths();
                    for (MediaFileRuleBean.ScanPath scanPath : scanPathList) {
                        VideoScanPath scanPathData = new VideoScanPath();
                        scanPathData.setVideoScanRuleId(scanRuleData.getId());
                        int depth = scanPath.getScan_recursive_depth();
                        List<String> sub_paths = scanPath.getSub_paths();
                        List<String> subPathsList = new ArrayList<>();
                        for (String sub : sub_paths) {
                            subPathsList.add(sub);
                        }
                        scanPathData.setRootPath(scanPath.getRoot_path());
                        // Sub paths are joined with "|" like the other list columns, while root
                        // path and depth keep their own columns.
                        scanPathData.setSubPaths(TextUtils.join("|", subPathsList));
                        scanPathData.setScanRecursiveDepth(depth);
                        daoSession.getVideoScanPathDao().insert(scanPathData);
                    }
                }


            }
            // Reached only after every entry, with all its rules and paths, has been inserted.
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Saves scanned paths for one scan rule inside a single transaction, keyed by file path. A new
     * path gets a row; a known path is moved to the given rule and has its duration and thumbnail
     * recomputed. Null or empty paths are skipped. Any exception skips the success mark, so the
     * whole batch is rolled back and false is returned.
     */
    public boolean pushScanResultToDb(List<String> filePaths, VideoScanRule videoScanRule) {
        boolean result = true;
        DaoSession daoSession = getDaoSession();
        VideoScanResultDao scanResultDao = daoSession.getVideoScanResultDao();
        SQLiteDatabase sqLiteDatabase = scanResultDao.getDatabase();
        try {
            // The transaction is opened on the DAO's own database so the lookups and writes below
            // all run inside it.
            sqLiteDatabase.beginTransaction();
            for (String filePath : filePaths) {
                if (!TextUtils.isEmpty(filePath)) {
                    // Looks for an existing row with this exact path so a file rescanned later
                    // updates its row instead of adding a second one.
                    VideoScanResult scanResult = scanResultDao.queryBuilder()
                            .where(VideoScanResultDao.Properties.FilePath.eq(filePath))
                            .unique();
                    if (scanResult == null) {
                        VideoScanResult data = new VideoScanResult();
                        data.setVideoScanRule(videoScanRule);
                        data.setFilePath(filePath);
                        data.setDuration(VideoDataProvider.getVideoDuration(filePath));
                        data.setThumbnailPath(VideoDataProvider.createVideoBitmap(filePath));
                        scanResultDao.insert(data);
                    } else {
                        scanResult.setVideoScanRule(videoScanRule);
                        scanResult.setDuration(VideoDataProvider.getVideoDuration(filePath));
                        scanResult.setThumbnailPath(VideoDataProvider.createVideoBitmap(filePath));
                        scanResultDao.update(scanResult);
                    }
                }
            }
            // Marked only after every path has been handled; without this mark endTransaction
            // discards all writes of this call.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                // Ended in finally so the transaction is closed on both paths; an error while
                // ending it is only printed and does not change the result.
                sqLiteDatabase.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Builds one album per valid scan rule that has stored results, with rules ordered by name.
     * Files that are gone or unreadable are left out, so an album can end up empty. If the rule
     * query fails, an empty list is returned at once with no placeholder.
     */
    public List<AlbumBean> pollScanResultFormDb() {
        List<AlbumBean> result = new ArrayList<>();
        DaoSession daoSession = getDaoSession();
        VideoScanRuleDao scanRuleDao = daoSession.getVideoScanRuleDao();
        List<VideoScanRule> videoScanRules = null;
        boolean haveMicromsgRule = false;
        try {
            videoScanRules = scanRuleDao.queryBuilder()
                    .orderAsc(VideoScanRuleDao.Properties.Names)
                    .list();
        } catch (Exception e) {
            return result;
        }
        for (VideoScanRule videoScanRule : videoScanRules) {
            if (videoScanRule.getValid()) {
                // Only results linked to this rule are used; a rule with none produces no album.
                List<VideoScanResult> videoScanResultList = videoScanRule.getVideoScanResultList();
                if ((videoScanResultList == null) || (videoScanResultList.size() <= 0)) {
                    continue;
                }
                AlbumBean albumBean = new AlbumBean(
                        videoScanRule.getNames(), videoScanRule.getCnames(), true);
                albumBean.setMediaType(1);
                albumBean.setPackageName(videoScanRule.getVideoClassify().getPackageName());
                albumBean.setIconUrl(videoScanRule.getIconUrl());
                albumBean.setType(videoScanRule.getAppType());
                albumBean.setGroupType(videoScanRule.getGroupType());
                // Tracks whether a real rule named "micromsg_video" produced an album, so the
                // placeholder below is added only when none did.
                if (("micromsg_video").equals(videoScanRule.getNames())) {
                    haveMicromsgRule = true;
                }
                // The album is added before its files are checked, so it stays in the list even if
                // every file is skipped.
                result.add(albumBean);
                for (VideoScanResult videoScanResult : videoScanResultList) {
                    String path = videoScanResult.getFilePath();
                    File file = new File(path);
                    // Stored paths may point at files deleted or locked since the scan; such
                    // entries are dropped here but their rows stay in the database.
                    if (!file.exists() || !file.canRead()) {
                        continue;
                    }
                    VideoBean videoBean = new VideoBean();
                    videoBean.setDisplayName(file.getName());
                    videoBean.setPath(path);
                    videoBean.setDuration(videoScanResult.getDuration().longValue());
                    videoBean.setThumbPath(videoScanResult.getThumbnailPath());
                    // Size is read from the file now, while duration and thumbnail come from the
                    // values stored at scan time.
                    videoBean.setSize(file.length());
                    // Each video registers its album as listener for its checked state, so the
                    // album is notified when the video's selection changes.
                    videoBean.addOnClientCheckedListener(albumBean);
                    albumBean.addMediaFile(videoBean);
                }
            }
        }
        if (!haveMicromsgRule) {
            // Placeholder album with a localized name and no files, added at the end so the list
            // has a "micromsg_video" entry even with no matching results.
            AlbumBean albumBean = new AlbumBean("micromsg_video", mContext.getString(ResourceIds.micromsg_video_name));
            albumBean.setType(1);
            albumBean.setGroupType(1);
            albumBean.setMediaType(1);
            result.add(albumBean);
        }
        return result;
    }

    /**
     * Applies a cloud rule JSON that only switches the valid flag of existing rules. Each entry is
     * matched to a classify row by package name; entries for unknown packages are skipped and
     * nothing is inserted or deleted. Updates are not grouped in a transaction, so an exception
     * partway leaves earlier updates applied and returns false.
     */
    public boolean parseCloudRule(String jsonString) {
        boolean result = true;
        DaoSession daoSession = getDaoSession();
        VideoClassifyDao videoClassifyDao = daoSession.getVideoClassifyDao();
        VideoHitRuleDao videoHitRuleDao = daoSession.getVideoHitRuleDao();
        VideoScanRuleDao videoScanRuleDao = daoSession.getVideoScanRuleDao();
        try {
            MediaCloudRuleBean mediaCloudRuleBean = JsonUtil.parseObject(jsonString, MediaCloudRuleBean.class);
            List<MediaCloudRuleBean.ContentBean> ruleContents = mediaCloudRuleBean.getContent();
            for (MediaCloudRuleBean.ContentBean contentBean : ruleContents) {
                String package_name = contentBean.getPackage_name();
                String names = contentBean.getNames();
                boolean valid = contentBean.isValid();

                VideoClassify videoClassify = videoClassifyDao.queryBuilder()
                        .where(VideoClassifyDao$Properties.PackageName.eq(package_name))
                        .unique();
                if (videoClassify != null) {
                    // Only scan rules matching both the entry's names and this classify id are
                    // touched, so a rule of the same name under another package keeps its flag.
                    List<VideoScanRule> videoScanRules = videoScanRuleDao.queryBuilder()
                            .where(VideoScanRuleDao.Properties.Names.eq(names),
                                    VideoScanRuleDao.Properties.ClassifyId.eq(videoClassify.getId()))
                            .list();
                    if (videoScanRules != null) {
                        for (VideoScanRule scanRule : videoScanRules) {
                            scanRule.setValid(valid);
                            videoScanRuleDao.update(scanRule);
                        }
                    }

                    // Hit rules are matched the same way and get the same valid value as the scan
                    // rules of that entry.
                    List<VideoHitRule> hitRules = videoHitRuleDao.queryBuilder()
                            .where(VideoHitRuleDao$Properties.Names.eq(names),
                                    VideoHitRuleDao$Properties.ClassifyId.eq(videoClassify.getId()))
                            .list();
                    if (hitRules != null) {
                        for (VideoHitRule hRule : hitRules) {
                            hRule.setValid(valid);
                            videoHitRuleDao.update(hRule);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

}
