package com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "VIDEO_HIT_RULE".
 */
public class VideoHitRule {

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
     * This is a primitive, so it is never null. It is 0 after the no-argument and id-only
     * constructors, and getVideoClassify then loads key 0.
     */
    private long classifyId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient VideoHitRuleDao myDao;

    private VideoClassify videoClassify;
    /**
     * The key videoClassify was last loaded for. Null means it was never loaded. When it differs
     * from classifyId, a reload is triggered.
     */
    private Long videoClassify__resolvedKey;

    public VideoHitRule() {
    }

    public VideoHitRule(Long id) {
        this.id = id;
    }

    public VideoHitRule(Long id, Integer groupType, Integer appType, String iconUrl, Boolean valid, String names, String cnames, Long rank, String hitPaths, String skipPaths, long classifyId) {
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
        myDao = daoSession != null ? daoSession.getVideoHitRuleDao() : null;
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
    public VideoClassify getVideoClassify() {
        long __key = this.classifyId;
        // equals compares against the boxed classifyId. For example, with resolved key 5 and
        // classifyId 5 the cached entity is returned, and changing classifyId to 6 loads again.
        if (videoClassify__resolvedKey == null || !videoClassify__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VideoClassifyDao targetDao = daoSession.getVideoClassifyDao();
            // load runs outside the lock, so concurrent callers may each load, and the last to
            // take the lock wins. Whatever load returns, including null, is cached under this key.
            VideoClassify videoClassifyNew = targetDao.load(__key);
            synchronized (this) {
                videoClassify = videoClassifyNew;
            	videoClassify__resolvedKey = __key;
            }
        }
        return videoClassify;
    }

    public void setVideoClassify(VideoClassify videoClassify) {
        // Null is refused because classifyId is a primitive and cannot express "no target".
        if (videoClassify == null) {
            throw new DaoException("To-one property 'classifyId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.videoClassify = videoClassify;
            // getId() is unboxed into a long. A target not yet inserted, with a null id, throws
            // NullPointerException here.
            classifyId = videoClassify.getId();
            // Marks the new target as resolved, so the next get returns it without loading.
            videoClassify__resolvedKey = classifyId;
        }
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
