package com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Entity mapped to table "MUSIC_CLASSIFY".
 */
public class MusicClassify {

    /**
     * Null until inserted. The DAO then writes the SQLite row id back through setId.
     */
    private Long id;
    /**
     * Maps to a NOT NULL column, so it must be set before insert or update.
     */
    private String packageName;
    private Integer version;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MusicClassifyDao myDao;

    /**
     * Null means not loaded yet. The getters fill these lazily, and the reset methods set them
     * back to null.
     */
    private List<MusicHitRule> musicHitRuleList;
    private List<MusicScanRule> musicScanRuleList;

    public MusicClassify() {
    }

    public MusicClassify(Long id) {
        this.id = id;
    }

    public MusicClassify(Long id, String packageName, Integer version) {
        this.id = id;
        this.packageName = packageName;
        this.version = version;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity. The relation getters, delete, update and refresh
        // then throw.
        myDao = daoSession != null ? daoSession.getMusicClassifyDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<MusicHitRule> getMusicHitRuleList() {
        if (musicHitRuleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock, so two threads may both query. The inner null check
            // keeps whichever result takes the lock first and drops the other.
            List<MusicHitRule> musicHitRuleListNew = daoSession.getMusicHitRuleDao()._queryMusicClassify_MusicHitRuleList(id);
            synchronized (this) {
                if(musicHitRuleList == null) {
                    musicHitRuleList = musicHitRuleListNew;
                }
            }
        }
        return musicHitRuleList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMusicHitRuleList() {
        // Synchronized on this, the same lock the getter uses when it stores the loaded list.
        musicHitRuleList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<MusicScanRule> getMusicScanRuleList() {
        if (musicScanRuleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<MusicScanRule> musicScanRuleListNew = daoSession.getMusicScanRuleDao()._queryMusicClassify_MusicScanRuleList(id);
            synchronized (this) {
                if(musicScanRuleList == null) {
                    musicScanRuleList = musicScanRuleListNew;
                }
            }
        }
        return musicScanRuleList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMusicScanRuleList() {
        musicScanRuleList = null;
    }

    /** Convenient call for the DAO's delete. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for the DAO's update. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for the DAO's refresh. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
