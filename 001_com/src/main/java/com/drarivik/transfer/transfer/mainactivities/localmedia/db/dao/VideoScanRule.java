package com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao;

import java.util.List;
import de.greenrobot.dao.DaoException;

/**
 * A video scan rule of a video classification: where to look and which file types.
 */
public class VideoScanRule {

    private Long id;
    private Integer groupType;
    private Integer appType;
    private String iconUrl;
    private Boolean valid;
    private String scanFileTypes;
    private Long rank;
    private String names;
    private String cnames;
    private long classifyId;

    private transient DaoSession daoSession;
    private transient VideoScanRuleDao myDao;
    private VideoClassify videoClassify;
    private Long videoClassify__resolvedKey;
    private List<VideoScanResult> videoScanResultList;

    public VideoScanRule() {
    }

    public VideoScanRule(Long id, Integer groupType, Integer appType, String iconUrl, Boolean valid, String scanFileTypes, Long rank, String names, String cnames, long classifyId) {
        this.id = id;
        this.groupType = groupType;
        this.appType = appType;
        this.iconUrl = iconUrl;
        this.valid = valid;
        this.scanFileTypes = scanFileTypes;
        this.rank = rank;
        this.names = names;
        this.cnames = cnames;
        this.classifyId = classifyId;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getVideoScanRuleDao() : null;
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

    public String getScanFileTypes() {
        return scanFileTypes;
    }

    public void setScanFileTypes(String scanFileTypes) {
        this.scanFileTypes = scanFileTypes;
    }

    public Long getRank() {
        return rank;
    }

    public void setRank(Long rank) {
        this.rank = rank;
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

    public long getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(long classifyId) {
        this.classifyId = classifyId;
    }

    /** To-one relationship, resolved on first access. */
    public VideoClassify getVideoClassify() {
        long __key = this.classifyId;
        if (videoClassify__resolvedKey == null || !videoClassify__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VideoClassify videoClassifyNew = daoSession.getVideoClassifyDao().load(__key);
            synchronized (this) {
                videoClassify = videoClassifyNew;
                videoClassify__resolvedKey = __key;
            }
        }
        return videoClassify;
    }

    public void setVideoClassify(VideoClassify videoClassify) {
        if (videoClassify == null) {
            throw new DaoException("To-one property 'classifyId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.videoClassify = videoClassify;
            classifyId = videoClassify.getId();
            videoClassify__resolvedKey = classifyId;
        }
    }

    /** To-many relationship, resolved on first access and cached. */
    public List<VideoScanResult> getVideoScanResultList() {
        if (videoScanResultList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<VideoScanResult> videoScanResultListNew = daoSession.getVideoScanResultDao()._queryVideoScanRule_VideoScanResultList(id);
            synchronized (this) {
                if (videoScanResultList == null) {
                    videoScanResultList = videoScanResultListNew;
                }
            }
        }
        return videoScanResultList;
    }

    public synchronized void resetVideoScanResultList() {
        videoScanResultList = null;
    }

    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }
}
