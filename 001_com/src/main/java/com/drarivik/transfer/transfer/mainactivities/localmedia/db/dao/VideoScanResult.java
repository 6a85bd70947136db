package com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao;


import de.greenrobot.dao.DaoException;

/**
 * A video found by a video scan rule: its path, duration and thumbnail.
 */
public class VideoScanResult {

    private Long id;
    private String filePath;
    private Long duration;
    private String thumbnailPath;
    private long scanRuleId;

    private transient DaoSession daoSession;
    private transient VideoScanResultDao myDao;
    private VideoScanRule videoScanRule;
    private Long videoScanRule__resolvedKey;

    public VideoScanResult() {
    }

    public VideoScanResult(Long id, String filePath, Long duration, String thumbnailPath, long scanRuleId) {
        this.id = id;
        this.filePath = filePath;
        this.duration = duration;
        this.thumbnailPath = thumbnailPath;
        this.scanRuleId = scanRuleId;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getVideoScanResultDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public long getScanRuleId() {
        return scanRuleId;
    }

    public void setScanRuleId(long scanRuleId) {
        this.scanRuleId = scanRuleId;
    }

    /** To-one relationship, resolved on first access. */
    public VideoScanRule getVideoScanRule() {
        long __key = this.scanRuleId;
        if (videoScanRule__resolvedKey == null || !videoScanRule__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VideoScanRule videoScanRuleNew = daoSession.getVideoScanRuleDao().load(__key);
            synchronized (this) {
                videoScanRule = videoScanRuleNew;
                videoScanRule__resolvedKey = __key;
            }
        }
        return videoScanRule;
    }

    public void setVideoScanRule(VideoScanRule videoScanRule) {
        if (videoScanRule == null) {
            throw new DaoException("To-one property 'scanRuleId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.videoScanRule = videoScanRule;
            scanRuleId = videoScanRule.getId();
            videoScanRule__resolvedKey = scanRuleId;
        }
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
