package com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao;

import java.util.List;
import de.greenrobot.dao.DaoException;

/**
 * A music scan rule of a music classification: where to look and which file types.
 */
public class MusicScanRule {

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
    private transient MusicScanRuleDao myDao;
    private MusicClassify musicClassify;
    private Long musicClassify__resolvedKey;
    private List<MusicScanResult> musicScanResultList;

    public MusicScanRule() {
    }

    public MusicScanRule(Long id, Integer groupType, Integer appType, String iconUrl, Boolean valid, String scanFileTypes, Long rank, String names, String cnames, long classifyId) {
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
        myDao = daoSession != null ? daoSession.getMusicScanRuleDao() : null;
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
    public MusicClassify getMusicClassify() {
        long __key = this.classifyId;
        if (musicClassify__resolvedKey == null || !musicClassify__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MusicClassify musicClassifyNew = daoSession.getMusicClassifyDao().load(__key);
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
            classifyId = musicClassify.getId();
            musicClassify__resolvedKey = classifyId;
        }
    }

    /** To-many relationship, resolved on first access and cached. */
    public List<MusicScanResult> getMusicScanResultList() {
        if (musicScanResultList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<MusicScanResult> musicScanResultListNew = daoSession.getMusicScanResultDao()._queryMusicScanRule_MusicScanResultList(id);
            synchronized (this) {
                if (musicScanResultList == null) {
                    musicScanResultList = musicScanResultListNew;
                }
            }
        }
        return musicScanResultList;
    }

    public synchronized void resetMusicScanResultList() {
        musicScanResultList = null;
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
