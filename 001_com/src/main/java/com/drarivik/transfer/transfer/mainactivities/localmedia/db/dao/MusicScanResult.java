package com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao;


import de.greenrobot.dao.DaoException;

/**
 * A song found by a music scan rule: its path and tags.
 */
public class MusicScanResult {

    private Long id;
    private String filePath;
    private String title;
    private String artist;
    private String album;
    private Integer genre;
    private String year;
    private long scanRuleId;

    private transient DaoSession daoSession;
    private transient MusicScanResultDao myDao;
    private MusicScanRule musicScanRule;
    private Long musicScanRule__resolvedKey;

    public MusicScanResult() {
    }

    public MusicScanResult(Long id, String filePath, String title, String artist, String album, Integer genre, String year, long scanRuleId) {
        this.id = id;
        this.filePath = filePath;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.genre = genre;
        this.year = year;
        this.scanRuleId = scanRuleId;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMusicScanResultDao() : null;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public Integer getGenre() {
        return genre;
    }

    public void setGenre(Integer genre) {
        this.genre = genre;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public long getScanRuleId() {
        return scanRuleId;
    }

    public void setScanRuleId(long scanRuleId) {
        this.scanRuleId = scanRuleId;
    }

    /** To-one relationship, resolved on first access. */
    public MusicScanRule getMusicScanRule() {
        long __key = this.scanRuleId;
        if (musicScanRule__resolvedKey == null || !musicScanRule__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MusicScanRule musicScanRuleNew = daoSession.getMusicScanRuleDao().load(__key);
            synchronized (this) {
                musicScanRule = musicScanRuleNew;
                musicScanRule__resolvedKey = __key;
            }
        }
        return musicScanRule;
    }

    public void setMusicScanRule(MusicScanRule musicScanRule) {
        if (musicScanRule == null) {
            throw new DaoException("To-one property 'scanRuleId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.musicScanRule = musicScanRule;
            scanRuleId = musicScanRule.getId();
            musicScanRule__resolvedKey = scanRuleId;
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
