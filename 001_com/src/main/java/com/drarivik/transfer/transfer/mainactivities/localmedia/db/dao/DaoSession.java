/*
 * Holds one DAO per table for a single unit of work, all sharing the given SQLiteDatabase. The
 * constructor copies each DAO's config from the master's map and gives each copy its own identity
 * scope of the requested type. It then builds the DAOs over those copies and registers each DAO
 * under its entity class, so the base session can route generic entity calls to it. Entities
 * attached by these DAOs get this session, which lets them resolve relations and call delete,
 * update and refresh.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; their identity scopes are what clear() empties.
     */
    private final DaoConfig musicClassifyDaoConfig;
    private final DaoConfig musicHitRuleDaoConfig;
    private final DaoConfig musicScanRuleDaoConfig;
    private final DaoConfig musicScanPathDaoConfig;
    private final DaoConfig musicScanResultDaoConfig;
    private final DaoConfig videoClassifyDaoConfig;
    private final DaoConfig videoHitRuleDaoConfig;
    private final DaoConfig videoScanRuleDaoConfig;
    private final DaoConfig videoScanPathDaoConfig;
    private final DaoConfig videoScanResultDaoConfig;

    /**
     * Created once in the constructor and returned unchanged by the getters for the session's
     * lifetime.
     */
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

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up next on this session's copy only, so two
        // sessions from the same master never share cached entities. A DAO class missing from the
        // map makes get return null and the clone call throw NullPointerException.
        musicClassifyDaoConfig = daoConfigMap.get(MusicClassifyDao.class).clone();
        musicClassifyDaoConfig.initIdentityScope(type);

        musicHitRuleDaoConfig = daoConfigMap.get(MusicHitRuleDao.class).clone();
        musicHitRuleDaoConfig.initIdentityScope(type);

        musicScanRuleDaoConfig = daoConfigMap.get(MusicScanRuleDao.class).clone();
        musicScanRuleDaoConfig.initIdentityScope(type);

        musicScanPathDaoConfig = daoConfigMap.get(MusicScanPathDao.class).clone();
        musicScanPathDaoConfig.initIdentityScope(type);

        musicScanResultDaoConfig = daoConfigMap.get(MusicScanResultDao.class).clone();
        musicScanResultDaoConfig.initIdentityScope(type);

        videoClassifyDaoConfig = daoConfigMap.get(VideoClassifyDao.class).clone();
        videoClassifyDaoConfig.initIdentityScope(type);

        videoHitRuleDaoConfig = daoConfigMap.get(VideoHitRuleDao.class).clone();
        videoHitRuleDaoConfig.initIdentityScope(type);

        videoScanRuleDaoConfig = daoConfigMap.get(VideoScanRuleDao.class).clone();
        videoScanRuleDaoConfig.initIdentityScope(type);

        videoScanPathDaoConfig = daoConfigMap.get(VideoScanPathDao.class).clone();
        videoScanPathDaoConfig.initIdentityScope(type);

        videoScanResultDaoConfig = daoConfigMap.get(VideoScanResultDao.class).clone();
        videoScanResultDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config is ready. Each receives this session, which
        // MusicClassifyDao passes to the entities it attaches so they can reach the other DAOs.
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

        // Maps each entity class to its DAO, letting the base session's entity-typed operations
        // find the right DAO from an object's class.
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
        // Emptying the scopes makes later loads read rows again instead of returning cached
        // objects. Objects handed out earlier stay with their callers and are no longer the ones a
        // fresh load returns.
        musicClassifyDaoConfig.getIdentityScope().clear();
        musicHitRuleDaoConfig.getIdentityScope().clear();
        musicScanRuleDaoConfig.getIdentityScope().clear();
        musicScanPathDaoConfig.getIdentityScope().clear();
        musicScanResultDaoConfig.getIdentityScope().clear();
        videoClassifyDaoConfig.getIdentityScope().clear();
        videoHitRuleDaoConfig.getIdentityScope().clear();
        videoScanRuleDaoConfig.getIdentityScope().clear();
        videoScanPathDaoConfig.getIdentityScope().clear();
        videoScanResultDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the same DAO instance built in the constructor, bound to this session's
     * identity scope.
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
