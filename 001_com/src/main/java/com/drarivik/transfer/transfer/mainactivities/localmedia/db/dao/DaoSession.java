package com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao;

import a.a.a.b.d;
import a.a.a.c.a_2;
import a.a.a.c_2;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

public class DaoSession extends c_2 {

    private final a_2 musicClassifyDaoConfig;
    private final a_2 musicHitRuleDaoConfig;
    private final a_2 musicScanRuleDaoConfig;
    private final a_2 musicScanPathDaoConfig;
    private final a_2 musicScanResultDaoConfig;
    private final a_2 videoClassifyDaoConfig;
    private final a_2 videoHitRuleDaoConfig;
    private final a_2 videoScanRuleDaoConfig;
    private final a_2 videoScanPathDaoConfig;
    private final a_2 videoScanResultDaoConfig;

    private final MusicClassifyDao musicClassifyDao;
    private final MusicHitRuleDao musicHitRuleDao;
    private final MusicScanRuleDao musicScanRuleDao;
    private final MusicScanPathDao musicScanPathDao;
    private final MusicScanResultDao musicScanResultDao;
    private final VideoClassifyDao videoClassifyDao;
    private final VideoHitRuleDao videoHitRuleDao;
    private final VideoScanRuleDao videoScanRuleDao;
    private final VideoScanPathDao videoScanPathDao;
    private final VideoScanResultDao videoScanResultDao;

    /**
     * Each config is fetched by DAO class from the map that DaoMaster built. A class used here but
     * not registered there makes get return null, and the chained call throws
     * NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, d type, Map<Class<? extends a.a.a.a_2<?, ?>>, a_2> daoConfigMap) {
        super(db);

        // The result of a() is kept for this session. a(type) then applies the requested session
        // type, so all ten DAOs of one session share the same type.
        musicClassifyDaoConfig = daoConfigMap.get(MusicClassifyDao.class).a();
        musicClassifyDaoConfig.a(type);

        musicHitRuleDaoConfig = daoConfigMap.get(MusicHitRuleDao.class).a();
        musicHitRuleDaoConfig.a(type);

        musicScanRuleDaoConfig = daoConfigMap.get(MusicScanRuleDao.class).a();
        musicScanRuleDaoConfig.a(type);

        musicScanPathDaoConfig = daoConfigMap.get(MusicScanPathDao.class).a();
        musicScanPathDaoConfig.a(type);

        musicScanResultDaoConfig = daoConfigMap.get(MusicScanResultDao.class).a();
        musicScanResultDaoConfig.a(type);

        videoClassifyDaoConfig = daoConfigMap.get(VideoClassifyDao.class).a();
        videoClassifyDaoConfig.a(type);

        videoHitRuleDaoConfig = daoConfigMap.get(VideoHitRuleDao.class).a();
        videoHitRuleDaoConfig.a(type);

        videoScanRuleDaoConfig = daoConfigMap.get(VideoScanRuleDao.class).a();
        videoScanRuleDaoConfig.a(type);

        videoScanPathDaoConfig = daoConfigMap.get(VideoScanPathDao.class).a();
        videoScanPathDaoConfig.a(type);

        videoScanResultDaoConfig = daoConfigMap.get(VideoScanResultDao.class).a();
        videoScanResultDaoConfig.a(type);

        // The DAOs are built only after every config is set up. Each DAO gets this session, and
        // entities it attaches receive the session through __setDaoSession, which lets them
        // resolve relations.
        musicClassifyDao = new MusicClassifyDao(musicClassifyDaoConfig, this);
        musicHitRuleDao = new MusicHitRuleDao(musicHitRuleDaoConfig, this);
        musicScanRuleDao = new MusicScanRuleDao(musicScanRuleDaoConfig, this);
        musicScanPathDao = new MusicScanPathDao(musicScanPathDaoConfig, this);
        musicScanResultDao = new MusicScanResultDao(musicScanResultDaoConfig, this);
        videoClassifyDao = new VideoClassifyDao(videoClassifyDaoConfig, this);
        videoHitRuleDao = new VideoHitRuleDao(videoHitRuleDaoConfig, this);
        videoScanRuleDao = new VideoScanRuleDao(videoScanRuleDaoConfig, this);
        videoScanPathDao = new VideoScanPathDao(videoScanPathDaoConfig, this);
        videoScanResultDao = new VideoScanResultDao(videoScanResultDaoConfig, this);

        // These are keyed by entity class rather than DAO class, so lookups through the base class
        // go by entity type.
        registerDao(MusicClassify.class, musicClassifyDao);
        registerDao(MusicHitRule.class, musicHitRuleDao);
        registerDao(MusicScanRule.class, musicScanRuleDao);
        registerDao(MusicScanPath.class, musicScanPathDao);
        registerDao(MusicScanResult.class, musicScanResultDao);
        registerDao(VideoClassify.class, videoClassifyDao);
        registerDao(VideoHitRule.class, videoHitRuleDao);
        registerDao(VideoScanRule.class, videoScanRuleDao);
        registerDao(VideoScanPath.class, videoScanPathDao);
        registerDao(VideoScanResult.class, videoScanResultDao);
    }
    
    /** Clears the identity scope of every DAO config. */
    public void clear() {
        // Only the state reached through each config's b() is reset. Relation lists already cached
        // inside entities held by callers are left as they are. A new entity needs its own line
        // here as well as in the constructor.
        musicClassifyDaoConfig.b().a();
        musicHitRuleDaoConfig.b().a();
        musicScanRuleDaoConfig.b().a();
        musicScanPathDaoConfig.b().a();
        musicScanResultDaoConfig.b().a();
        videoClassifyDaoConfig.b().a();
        videoHitRuleDaoConfig.b().a();
        videoScanRuleDaoConfig.b().a();
        videoScanPathDaoConfig.b().a();
        videoScanResultDaoConfig.b().a();
    }

    /**
     * The same instance is returned for the whole life of this session.
     */
    public MusicClassifyDao getMusicClassifyDao() {
        return musicClassifyDao;
    }

    public MusicHitRuleDao getMusicHitRuleDao() {
        return musicHitRuleDao;
    }

    public MusicScanRuleDao getMusicScanRuleDao() {
        return musicScanRuleDao;
    }

    public MusicScanPathDao getMusicScanPathDao() {
        return musicScanPathDao;
    }

    public MusicScanResultDao getMusicScanResultDao() {
        return musicScanResultDao;
    }

    public VideoClassifyDao getVideoClassifyDao() {
        return videoClassifyDao;
    }

    public VideoHitRuleDao getVideoHitRuleDao() {
        return videoHitRuleDao;
    }

    public VideoScanRuleDao getVideoScanRuleDao() {
        return videoScanRuleDao;
    }

    public VideoScanPathDao getVideoScanPathDao() {
        return videoScanPathDao;
    }

    public VideoScanResultDao getVideoScanResultDao() {
        return videoScanResultDao;
    }

}
