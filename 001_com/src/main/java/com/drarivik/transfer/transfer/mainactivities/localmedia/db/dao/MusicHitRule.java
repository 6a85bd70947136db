/*
 * Represents one row of MUSIC_HIT_RULE, with a required classifyId pointing to a MusicClassify.
 * The parent object is loaded lazily through the attached DaoSession and cached together with the
 * key it was loaded for, so changing classifyId makes the next access reload it. delete, update
 * and refresh forward to this entity's own DAO and need the entity to be attached first.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "MUSIC_HIT_RULE".
 */
public class MusicHitRule {

    private Long id;
    private Integer groupType;
    private Integer appType;
    private String iconUrl;
    private Boolean valid;
    private String names;
    private String cnames;
    private Long rank;
    private String hitPaths;
    private String skipPaths;
    /**
     * Primitive long, so the link to a MusicClassify can never be null; it is 0 until set.
     */
    private long classifyId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MusicHitRuleDao myDao;

    /**
     * Cached parent and the classifyId it was loaded for; a null resolved key means no load has
     * happened yet.
     */
    private MusicClassify musicClassify;
    private Long musicClassify__resolvedKey;

    public MusicHitRule() {
    }

    public MusicHitRule(Long id) {
        this.id = id;
    }

    public MusicHitRule(Long id, Integer groupType, Integer appType, String iconUrl, Boolean valid, String names, String cnames, Long rank, String hitPaths, String skipPaths, long classifyId) {
        this.id = id;
        this.groupType = groupType;
        this.appType = appType;
        this.iconUrl = iconUrl;
        this.valid = valid;
        this.names = names;
        this.cnames = cnames;
        this.rank = rank;
        this.hitPaths = hitPaths;
        this.skipPaths = skipPaths;
        this.classifyId = classifyId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, after which relation access and the active methods
        // throw DaoException.
        myDao = daoSession != null ? daoSession.getMusicHitRuleDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getGroupType() {
        return groupType;
    }

    public void setGroupType(Integer groupType) {
        this.groupType = groupType;
    }

    public Integer getAppType() {
        return appType;
    }

    public void setAppType(Integer appType) {
        this.appType = appType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Boolean getValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public String getNames() {
        return names;
    }

    public void setNames(String names) {
        this.names = names;
    }

    public String getCnames() {
        return cnames;
    }

    public void setCnames(String cnames) {
        this.cnames = cnames;
    }

    public Long getRank() {
        return rank;
    }

    public void setRank(Long rank) {
        this.rank = rank;
    }

    public String getHitPaths() {
        return hitPaths;
    }

    public void setHitPaths(String hitPaths) {
        this.hitPaths = hitPaths;
    }

    public String getSkipPaths() {
        return skipPaths;
    }

    public void setSkipPaths(String skipPaths) {
        this.skipPaths = skipPaths;
    }

    public long getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(long classifyId) {
        this.classifyId = classifyId;
    }

    /** To-one relationship, resolved on first access. */
    public MusicClassify getMusicClassify() {
        long __key = this.classifyId;
        // Reloads only when nothing has been resolved yet or classifyId has changed since. For
        // example, resolved at 5, then setClassifyId(9): the next call loads key 9.
        if (musicClassify__resolvedKey == null || !musicClassify__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MusicClassifyDao targetDao = daoSession.getMusicClassifyDao();
            // The load runs outside the lock, and load returns null when no row has this key. That
            // null is cached with the key, so no reload happens until classifyId changes.
            MusicClassify musicClassifyNew = targetDao.load(__key);
            // Object and key are assigned together under the lock so another thread never sees one
            // without the other.
            synchronized (this) {
                musicClassify = musicClassifyNew;
            	musicClassify__resolvedKey = __key;
            }
        }
        return musicClassify;
    }

    public void setMusicClassify(MusicClassify musicClassify) {
        if (musicClassify == null) {
            throw new DaoException("To-one property 'classifyId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.musicClassify = musicClassify;
            // The target needs a non-null id, since unboxing a null id into classifyId throws
            // NullPointerException. Once set this way the cache counts as resolved, so no load
            // follows.
            classifyId = musicClassify.getId();
            musicClassify__resolvedKey = classifyId;
        }
    }

    /** Convenient call for the DAO's delete. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only through __setDaoSession, so an entity made with new throws here until
        // a DAO attaches it.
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
