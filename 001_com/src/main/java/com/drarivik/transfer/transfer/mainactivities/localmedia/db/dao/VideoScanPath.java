/*
 * Holds one VIDEO_SCAN_PATH row: a root path, sub-paths, a recursive depth and the id of the
 * VideoScanRule it belongs to. VideoScanPathDao fills it from cursors and passes in a DaoSession
 * when it attaches it. That session lets getVideoScanRule load the owning rule lazily and lets
 * delete, update and refresh act through the session's VideoScanPathDao. The foreign key and the
 * cached rule are kept in step: setting the rule copies its id, and reading the rule reloads it
 * whenever the stored id differs from the one it was loaded for.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "VIDEO_SCAN_PATH".
 */
public class VideoScanPath {

    private Long id;
    private Integer scanRecursiveDepth;
    private String subPaths;
    private String rootPath;
    /**
     * Foreign key to VideoScanRule; primitive because the column is NOT NULL.
     */
    private long videoScanRuleId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient VideoScanPathDao myDao;

    /**
     * Cached rule; it is valid only while videoScanRule__resolvedKey equals videoScanRuleId.
     */
    private VideoScanRule videoScanRule;
    /**
     * Id the cached rule was loaded or set for; null until the first resolve.
     */
    private Long videoScanRule__resolvedKey;

    public VideoScanPath() {
    }

    public VideoScanPath(Long id) {
        this.id = id;
    }

    public VideoScanPath(Long id, Integer scanRecursiveDepth, String subPaths, String rootPath, long videoScanRuleId) {
        this.id = id;
        this.scanRecursiveDepth = scanRecursiveDepth;
        this.subPaths = subPaths;
        this.rootPath = rootPath;
        this.videoScanRuleId = videoScanRuleId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, after which delete, update and refresh throw
        // DaoException, and so does getVideoScanRule whenever it needs to load.
        myDao = daoSession != null ? daoSession.getVideoScanPathDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getScanRecursiveDepth() {
        return scanRecursiveDepth;
    }

    public void setScanRecursiveDepth(Integer scanRecursiveDepth) {
        this.scanRecursiveDepth = scanRecursiveDepth;
    }

    public String getSubPaths() {
        return subPaths;
    }

    public void setSubPaths(String subPaths) {
        this.subPaths = subPaths;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public long getVideoScanRuleId() {
        return videoScanRuleId;
    }

    public void setVideoScanRuleId(long videoScanRuleId) {
        this.videoScanRuleId = videoScanRuleId;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public VideoScanRule getVideoScanRule() {
        long __key = this.videoScanRuleId;
        // Reloads when nothing is cached or the key has changed; for example, after
        // setVideoScanRuleId(7) on a path resolved for 3, the next call loads rule 7.
        if (videoScanRule__resolvedKey == null || !videoScanRule__resolvedKey.equals(__key)) {
            // Only a cache miss needs the session, so a detached entity can still return a rule it
            // already holds.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VideoScanRuleDao targetDao = daoSession.getVideoScanRuleDao();
            // load returns null when no rule has that id, and that null is cached for this key
            // like any other result.
            VideoScanRule videoScanRuleNew = targetDao.load(__key);
            // Cache and key are written together under the entity's monitor.
            synchronized (this) {
                videoScanRule = videoScanRuleNew;
                videoScanRule__resolvedKey = __key;
            }
        }
        return videoScanRule;
    }

    public void setVideoScanRule(VideoScanRule videoScanRule) {
        // Null is refused because the foreign key column cannot hold NULL; the rule's id is then
        // copied into videoScanRuleId so the key and the cache agree.
        if (videoScanRule == null) {
            throw new DaoException(
                    "To-one property 'videoScanRuleId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.videoScanRule = videoScanRule;
            videoScanRuleId = videoScanRule.getId();
            videoScanRule__resolvedKey = videoScanRuleId;
        }
    }

    /** Deletes this entity through its DAO. Entity must be attached to an entity context. */
    public void delete() {
        // Active-entity methods need the DAO set by __setDaoSession; an entity that was never
        // attached has none.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Updates this entity through its DAO. Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Reloads this entity through its DAO. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
