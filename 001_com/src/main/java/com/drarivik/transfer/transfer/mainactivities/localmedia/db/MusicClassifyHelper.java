/*
 * Manages a SQLite database of music classification rules and scanned audio files through
 * DaoSession DAOs. parseRuleFileIntoDb fills a given database from the rule_music.json asset. It
 * builds classify rows, each with at most one hit rule, plus scan rules with their scan paths.
 * parseCloudRule later switches the valid flag of matching rules from a JSON string.
 * pushScanResultToDb stores scanned file paths under a scan rule together with tags read from each
 * file, and pollScanResultFormDb reads them back as one AlbumBean per valid rule. Apart from
 * parseRuleFileIntoDb, all database work goes through one lazily opened DaoSession held by the
 * static singleton.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drarivik.transfer.transfer.global.bean.AlbumBean;
import com.drarivik.transfer.transfer.global.bean.MusicBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.bean.MediaCloudRuleBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.bean.MediaFileRuleBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.DaoMaster;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.DevOpenHelper;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.MusicClassifyDao$Properties;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.MusicHitRuleDao$Properties;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.DaoSession;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.MusicClassify;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.MusicClassifyDao;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.MusicHitRule;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.MusicHitRuleDao;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.MusicScanPath;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.MusicScanResult;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.MusicScanResultDao;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.MusicScanRule;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao.MusicScanRuleDao;
import com.drarivik.transfer.transfer.utils.JsonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MusicClassifyHelper {
    /**
     * Key codes handed to MediaMetadataRetriever.extractMetadata by getAudioInfo. Within this
     * class only the album, artist, genre, title and year keys are read.
     */
    public static final int METADATA_KEY_CD_TRACK_NUMBER = 0;
    public static final int METADATA_KEY_ALBUM = 1;
    public static final int METADATA_KEY_ARTIST = 2;
    public static final int METADATA_KEY_AUTHOR = 3;
    public static final int METADATA_KEY_COMPOSER = 4;
    public static final int METADATA_KEY_DATE = 5;
    public static final int METADATA_KEY_GENRE = 6;
    public static final int METADATA_KEY_TITLE = 7;
    public static final int METADATA_KEY_YEAR = 8;
    public static final int METADATA_KEY_DURATION = 9;
    public static final int METADATA_KEY_NUM_TRACKS = 10;
    public static final int METADATA_KEY_WRITER = 11;
    public static final int METADATA_KEY_MIMETYPE = 12;
    public static final int METADATA_KEY_ALBUMARTIST = 13;
    public static final int METADATA_KEY_DISC_NUMBER = 14;
    public static final int METADATA_KEY_COMPILATION = 15;

    /**
     * Database file opened by getDaoSession. The rule file below is read from the app's assets,
     * not from storage.
     */
    private static final String MUSIC_CLASSIFY_DB_NAME = "video_audio_classify.db";
    private static final String RULE_FILE_NAME = "rule_music.json";

    /**
     * Created on the first getInstance call. Later calls return it and ignore the context they
     * pass.
     */
    private static MusicClassifyHelper sInstance = null;
    private Context mContext = null;
    /**
     * Stays null until getDaoSession first opens the database, then is reused for every later DAO
     * call.
     */
    private DaoSession mDaoSession = null;

    private MusicClassifyHelper(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so that two threads making the first call at the same time still share a single
     * instance.
     */
    public static synchronized MusicClassifyHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MusicClassifyHelper(context);
        }

        return sInstance;
    }

    /**
     * Opens the writable database on first use, logging each failed attempt, then caches the
     * session so later calls skip the open. Synchronized so only one thread runs the open.
     */
    private synchronized DaoSession getDaoSession() {
        if (mDaoSession == null) {
            DevOpenHelper helper = new DevOpenHelper(mContext, MusicClassifyHelper.MUSIC_CLASSIFY_DB_NAME, null);

            SQLiteDatabase db = null;
            int index = 0;
            // Stops as soon as an open succeeds. index counts only failed attempts, so at most
            // five opens are tried.
            while (db == null && index < 5) {
                try {
                    db = helper.getWritableDatabase();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (db == null) {
                    index++;
                }
            }
            DaoMaster daoMaster = new DaoMaster(db);
            mDaoSession = daoMaster.newSession();
        }

        return mDaoSession;
    }

    /**
     * Returns every stored classify row. If loading throws, it returns an empty list instead of
     * null, so callers can iterate without a check.
     */
    public List<MusicClassify> getClassifyList() {
        MusicClassifyDao classifyDao = getDaoSession().getMusicClassifyDao();
        List<MusicClassify> classifyList = null;
        try {
            classifyList = classifyDao.loadAll();
        } catch (Exception ex) {
            classifyList = new ArrayList<>();
        }

        return classifyList;
    }

    /**
     * Builds its own DaoSession over the db passed in rather than using getDaoSession. Returns
     * true only when the whole asset was read and stored, and false on an IOException. Other
     * exceptions are not caught here. Rows inserted before a failure stay, because no transaction
     * is opened.
     */
    public boolean parseRuleFileIntoDb(SQLiteDatabase db) {
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();

        boolean retVal = false;
        BufferedReader reader = null;
        try {
            InputStream istream = mContext.getResources().getAssets().open(MusicClassifyHelper.RULE_FILE_NAME);
            reader = new BufferedReader(new InputStreamReader(istream));
            String line = null;
            StringBuilder builder = new StringBuilder();
            // Each line is trimmed and joined with no separator, so the JSON must still parse once
            // line breaks and edge whitespace are dropped. For example, the lines {, then   "a":
            // 1, then } join into {"a": 1}.
            while ((line = reader.readLine()) != null) {
                builder.append(line.trim());
            }

            MediaFileRuleBean ruleBean = JsonUtil.parseObject(builder.toString(), MediaFileRuleBean.class);
            List<MediaFileRuleBean.ContentBean> contentBeanList = ruleBean.getContent();
            for (MediaFileRuleBean.ContentBean item : contentBeanList) {
                MusicClassify classifyItem = new MusicClassify();
                classifyItem.setPackageName(item.getPackage_name());
                classifyItem.setVersion(item.getVersion());
                // The classify row is inserted before its children, so getId() below carries the
                // row id they refer to.
                daoSession.getMusicClassifyDao().insert(classifyItem);
                MediaFileRuleBean.HitRule hitRuleBean = item.getHit_rules();
                // A hit rule row is written only when the entry has hit_rules with non-null names,
                // which gives at most one per classify entry.
                if (hitRuleBean != null && hitRuleBean.getNames() != null) {
                    MusicHitRule musicHitRule = new MusicHitRule();
                    musicHitRule.setClassifyId(classifyItem.getId());
                    musicHitRule.setGroupType(hitRuleBean.getGroup_type());
                    musicHitRule.setAppType(hitRuleBean.getApp_type());
                    musicHitRule.setValid(hitRuleBean.isValid());
                    musicHitRule.setRank(hitRuleBean.getRank());
                    musicHitRule.setNames(hitRuleBean.getNames());
                    musicHitRule.setCnames(hitRuleBean.getCnames());
                    musicHitRule.setIconUrl(hitRuleBean.getIcon_url());
                    List<String> hitPathList = hitRuleBean.getHit_path();
                    List<String> retHitPathList = new ArrayList<>();
                    for (String pathItem : hitPathList) {
                        retHitPathList.add(pathItem);
                    }

                    // Hit paths are kept as one '|'-joined string: [a, b] becomes "a|b", and an
                    // empty list becomes an empty string.
                    musicHitRule.setHitPaths(TextUtils.join("|", retHitPathList));
                    daoSession.getMusicHitRuleDao().insert(musicHitRule);
                }
                List<MediaFileRuleBean.ScanRule> scanRuleList = item.getScan_rules();
                // Every scan rule is stored, including invalid ones. valid stays a flag that
                // pollScanResultFormDb filters on and parseCloudRule rewrites.
                for (MediaFileRuleBean.ScanRule scanRuleItem : scanRuleList) {
                    MusicScanRule musicScanRule = new MusicScanRule();
                    musicScanRule.setClassifyId(classifyItem.getId());
                    musicScanRule.setGroupType(scanRuleItem.getGroup_type());
                    musicScanRule.setAppType(scanRuleItem.getApp_type());
                    musicScanRule.setIconUrl(scanRuleItem.getIcon_url());
                    musicScanRule.setValid(scanRuleItem.isValid());

                    List<String> typeList = scanRuleItem.getScan_file_types();
                    List<String> retTypeList = new ArrayList<>();
                    for (String typeItem : typeList) {
                        retTypeList.add(typeItem);
                    }
                    // File types are joined the same way, so ["mp3", "flac"] is stored as
                    // "mp3|flac".
                    musicScanRule.setScanFileTypes(TextUtils.join("|", retTypeList));

                    musicScanRule.setRank(scanRuleItem.getRank());
                    musicScanRule.setNames(scanRuleItem.getNames());
                    musicScanRule.setCnames(scanRuleItem.getCnames());
                    daoSession.getMusicScanRuleDao().insert(musicScanRule);
                    List<MediaFileRuleBean.ScanPath> scanPathList = scanRuleItem.getScan_paths();
                    for (MediaFileRuleBean.ScanPath scanPathItem : scanPathList) {
                        MusicScanPath musicScanPath = new MusicScanPath();
                        // Points at the scan rule row the insert above just created.
                        musicScanPath.setMusicScanRuleId(musicScanRule.getId());
                        int recursiveDepth = scanPathItem.getScan_recursive_depth();
                        List<String> pathList = scanPathItem.getSub_paths();
                        List<String> realPathList = new ArrayList<>();
                        for (String pathItem : pathList) {
                            realPathList.add(pathItem);
                        }
                        musicScanPath.setRootPath(scanPathItem.getRoot_path());
                        // Sub paths are joined with '|' like the hit paths, while the root path
                        // and recursion depth are kept as separate fields.
                        musicScanPath.setSubPaths(TextUtils.join("|", realPathList));
                        musicScanPath.setScanRecursiveDepth(recursiveDepth);
                        daoSession.getMusicScanPathDao().insert(musicScanPath);
                    }
                }
            }

            // Reached only after every entry, hit rule, scan rule and scan path has been inserted.
            retVal = true;
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return retVal;
    }

    /**
     * Fills album, artist, genre, title and year on the given result from the file's tags by
     * calling MediaMetadataRetriever through reflection. Any failure is logged and swallowed, so
     * the result keeps only what was already set on it, such as its path and rule.
     */
    private void getAudioInfo(MusicScanResult value) {
        try {
            Class<?> clzMetaRetriever = Class.forName("android.media.MediaMetadataRetriever");
            Method mSetDataSource = clzMetaRetriever.getMethod(
                    "setDataSource", String.class);
            Method mExtractMetadata = clzMetaRetriever.getMethod("extractMetadata", int.class);
            Method mRelease = clzMetaRetriever.getMethod("release");

            Object objMetaRetriever = clzMetaRetriever.newInstance();
            try {
                mSetDataSource.invoke(objMetaRetriever, value.getFilePath());

                String album = (String)mExtractMetadata.invoke(objMetaRetriever, MusicClassifyHelper.
                        METADATA_KEY_ALBUM);
                String artist = (String)mExtractMetadata.invoke(objMetaRetriever, MusicClassifyHelper.
                        METADATA_KEY_ARTIST);
                String genre = (String)mExtractMetadata.invoke(objMetaRetriever, MusicClassifyHelper.
                        METADATA_KEY_GENRE);
                String title = (String)mExtractMetadata.invoke(objMetaRetriever, MusicClassifyHelper.
                        METADATA_KEY_TITLE);
                String year = (String)mExtractMetadata.invoke(objMetaRetriever, MusicClassifyHelper.
                        METADATA_KEY_YEAR);

                // The genre tag is kept only if it is a plain integer: "13" gives 13. "Rock" or a
                // missing tag (null) makes parseInt throw, which leaves 0.
                int type = 0;
                try {
                    type = Integer.parseInt(genre);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                value.setAlbum(album);
                value.setArtist(artist);
                value.setGenre(type);
                value.setTitle(title);
                value.setYear(year);
            } finally {
                // Release runs even when setDataSource or an extract call throws, so the retriever
                // is freed before the outer catch logs the error.
                mRelease.invoke(objMetaRetriever);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores one MusicScanResult per path under scanRule inside a single transaction. If any step
     * throws, nothing is committed and false is returned. An empty list commits nothing and
     * returns true.
     */
    public boolean pushScanResultToDb(List<String> fileList, MusicScanRule scanRule) {
        MusicScanResultDao scanResultDao = getDaoSession().getMusicScanResultDao();
        SQLiteDatabase db = scanResultDao.getDatabase();

        boolean result = false;
        try {
            db.beginTransaction();
            for (String fileItem : fileList) {
                MusicScanResult scanResultItem = new MusicScanResult();
                scanResultItem.setMusicScanRule(scanRule);
                scanResultItem.setFilePath(fileItem);
                // Tag-reading errors are swallowed inside getAudioInfo, so an unreadable file is
                // still inserted and never aborts the batch.
                getAudioInfo(scanResultItem);

                scanResultDao.insert(scanResultItem);
            }
            // Marked successful only after every file has been inserted. endTransaction below then
            // commits, or rolls back when this line was never reached.
            db.setTransactionSuccessful();
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Errors from ending the transaction are ignored and do not change the returned
                // flag.
                db.endTransaction();
            } catch (Exception ex) {

            }
        }

        return result;
    }

    /**
     * Returns one AlbumBean per valid scan rule that has stored results. Each album holds a
     * MusicBean for every stored file that still exists and is readable. Returns an empty list if
     * the rule query throws.
     */
    public List<AlbumBean> pollScanResultFormDb() {
        MusicScanRuleDao scanRuleDao = getDaoSession().getMusicScanRuleDao();
        List<AlbumBean> musicQueue = new ArrayList<>();
        List<MusicScanRule> ruleQueue = null;
        try {
            ruleQueue = scanRuleDao.queryBuilder()
                    .list();
        } catch (Exception ex) {
            return musicQueue;
        }

        for (int iIndex = 0; iIndex < ruleQueue.size(); iIndex++) {
            MusicScanRule musicScanRuleValue = ruleQueue.get(iIndex);
            // Rules switched off, for example by parseCloudRule, are skipped even if they have
            // stored results.
            if (musicScanRuleValue.getValid()) {
                List<MusicScanResult> musicScanResultList = musicScanRuleValue.getMusicScanResultList();
                if (musicScanResultList != null && musicScanResultList.size() > 0) {
                    AlbumBean albumBean = new AlbumBean(musicScanRuleValue.getNames(),
                            musicScanRuleValue.getCnames(), true);
                    albumBean.setMediaType(3);
                    albumBean.setPackageName(musicScanRuleValue.getMusicClassify().getPackageName());
                    albumBean.setIconUrl(musicScanRuleValue.getIconUrl());
                    albumBean.setType(musicScanRuleValue.getAppType());

                    albumBean.setGroupType(musicScanRuleValue.getGroupType());
                    // The album is added before its files are checked, so a rule whose files have
                    // all been deleted still yields an album with no files.
                    musicQueue.add(albumBean);

                    for (MusicScanResult item : musicScanResultList) {
                        File fileItem = new File(item.getFilePath());
                        if (fileItem.exists() && fileItem.canRead()) {
                            MusicBean musicBean = new MusicBean();
                            musicBean.setDisplayName(fileItem.getName());
                            musicBean.setPath(item.getFilePath());
                            musicBean.setAlbum(item.getAlbum());
                            musicBean.setArtist(item.getArtist());
                            // The stored genre number goes to the track number, and a null genre
                            // becomes 0.
                            musicBean.setTrackNumber(item.getGenre() == null ? 0 : item.getGenre());
                            musicBean.setAlbumArtPath(item.getYear());
                            musicBean.setTitle(item.getTitle());
                            // Each file bean registers its album as a checked listener, and the
                            // album then collects that file.
                            musicBean.addOnClientCheckedListener(albumBean);
                            albumBean.addMediaFile(musicBean);
                        }
                    }
                }
            }
        }

        return musicQueue;
    }

    /**
     * Applies a JSON rule update. For each entry whose package_name matches a stored classify, it
     * sets valid on that classify's scan rules and hit rules whose names equal the entry's names.
     * Returns true when no exception occurs, even if no entry matched.
     */
    public boolean parseCloudRule(String jsonString) {
        DaoSession daoSession = getDaoSession();
        MusicClassifyDao musicClassifyDao = daoSession.getMusicClassifyDao();
        MusicHitRuleDao musicHitRuleDao = daoSession.getMusicHitRuleDao();
        MusicScanRuleDao scanRuleDao = daoSession.getMusicScanRuleDao();
        boolean newRuleFlag = true;
        try {
            MediaCloudRuleBean mcrB = JsonUtil.parseObject(jsonString, MediaCloudRuleBean.class);
            List<MediaCloudRuleBean.ContentBean> cloudBeanList = mcrB.getContent();
            for (MediaCloudRuleBean.ContentBean cloudItem : cloudBeanList) {
                String packageNameVal = cloudItem.getPackage_name();
                String namesVal = cloudItem.getNames();
                boolean valid = cloudItem.isValid();
                MusicClassify musicClassifyItem = musicClassifyDao.queryBuilder()
                        .where(MusicClassifyDao$Properties.PackageName.eq(packageNameVal)).unique();
                // Entries for packages with no stored classify row are skipped without error.
                if (musicClassifyItem == null) {
                    continue;
                }
                List<MusicScanRule> musicScanRuleList = scanRuleDao.queryBuilder()
                        .where(MusicScanRuleDao.Properties.Names.eq(namesVal),
                                MusicScanRuleDao.Properties.ClassifyId.eq(musicClassifyItem.getId()))
                        .list();
                if (musicScanRuleList != null) {
                    for (MusicScanRule musicItem : musicScanRuleList) {
                        musicItem.setValid(valid);
                        scanRuleDao.update(musicItem);
                    }
                }

                List<MusicHitRule> musicHitRuleList = musicHitRuleDao.queryBuilder()
                        .where(MusicHitRuleDao$Properties.Names.eq(namesVal),
                                MusicHitRuleDao$Properties.ClassifyId.eq(musicClassifyItem.getId()))
                        .list();
                if (musicHitRuleList != null) {
                    for (MusicHitRule hitRuleItem : musicHitRuleList) {
                        hitRuleItem.setValid(valid);
                        musicHitRuleDao.update(hitRuleItem);
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception stops the loop and gives false. Updates already written stay, since no
            // transaction wraps them.
            ex.printStackTrace();
            newRuleFlag = false;
        }

        return newRuleFlag;
    }
}
