/*
 * Holds one MUSIC_SCAN_PATH row and resolves its MusicScanRule lazily through the DaoSession that
 * MusicScanPathDao attaches. The loaded rule is cached together with the musicScanRuleId it was
 * loaded for, so changing that id makes the next getMusicScanRule reload it. delete, update and
 * refresh forward to MusicScanPathDao and throw while the entity is detached.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao;

import de.greenrobot.dao.DaoException;

public class MusicScanPath {

    private Long id;
    private Integer scanRecursiveDepth;
    private String subPaths;
    private String rootPath;
    /**
     * Foreign key to MusicScanRule, primitive because its column is NOT NULL.
     */
    private long musicScanRuleId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MusicScanPathDao myDao;

    private MusicScanRule musicScanRule;
    /**
     * The id that musicScanRule was last resolved for; null means it was never resolved.
     */
    private Long musicScanRule__resolvedKey;


    public MusicScanPath() {
    }

    public MusicScanPath(Long id) {
        this.id = id;
    }

    public MusicScanPath(Long id, Integer scanRecursiveDepth, String subPaths, String rootPath, long musicScanRuleId) {
        this.id = id;
        this.scanRecursiveDepth = scanRecursiveDepth;
        this.subPaths = subPaths;
        this.rootPath = rootPath;
        this.musicScanRuleId = musicScanRuleId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: both fields are cleared and the active methods below
        // then throw.
        myDao = daoSession != null ? daoSession.getMusicScanPathDao() : null;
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

    public long getMusicScanRuleId() {
        return musicScanRuleId;
    }

    public void setMusicScanRuleId(long musicScanRuleId) {
        this.musicScanRuleId = musicScanRuleId;
    }

    /** To-one relationship, resolved on first access. */
    public MusicScanRule getMusicScanRule() {
        long __key = this.musicScanRuleId;
        // Reloads when the rule was never resolved or when musicScanRuleId changed, for example
        // resolved for 5 and then set to 7. The load runs outside the lock, and only the two
        // assignments are synchronized.
        if (musicScanRule__resolvedKey == null || !musicScanRule__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MusicScanRuleDao targetDao = daoSession.getMusicScanRuleDao();
            // If no rule has that id, null is cached with the key, so later calls return null
            // without querying again until the id changes.
            MusicScanRule musicScanRuleNew = targetDao.load(__key);
            synchronized (this) {
                musicScanRule = musicScanRuleNew;
            	musicScanRule__resolvedKey = __key;
            }
        }
        return musicScanRule;
    }

    public void setMusicScanRule(MusicScanRule musicScanRule) {
        // The NOT NULL foreign-key column cannot represent a missing rule, so null is refused.
        if (musicScanRule == null) {
            throw new DaoException("To-one property 'musicScanRuleId' has not-null constraint; cannot set to-one to null");
        }

        synchronized (this) {
            this.musicScanRule = musicScanRule;
            // Setting the object also sets the foreign key and the resolved key, so the next get
            // returns this object without a database load.
            musicScanRuleId = musicScanRule.getId();
            musicScanRule__resolvedKey = musicScanRuleId;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. */
    public void delete() {
        // myDao is set only through __setDaoSession, so an entity created with new and not yet
        // attached by the DAO throws here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
