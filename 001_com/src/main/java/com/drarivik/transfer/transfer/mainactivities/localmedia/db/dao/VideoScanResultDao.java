package com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * DAO for table "VIDEO_SCAN_RESULT".
 */
public class VideoScanResultDao extends AbstractDao<VideoScanResult, Long> {

    public static final String TABLENAME = "VIDEO_SCAN_RESULT";

    /** Properties of entity VideoScanResult, usable in queries. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FilePath = new Property(1, String.class, "filePath", false, "FILE_PATH");
        public final static Property Duration = new Property(2, Long.class, "duration", false, "DURATION");
        public final static Property ThumbnailPath = new Property(3, String.class, "thumbnailPath", false, "THUMBNAIL_PATH");
        public final static Property ScanRuleId = new Property(4, long.class, "scanRuleId", false, "SCAN_RULE_ID");
    }

    private DaoSession daoSession;

    public VideoScanResultDao(DaoConfig config) {
        super(config);
    }

    public VideoScanResultDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'VIDEO_SCAN_RESULT' (" +
                "'_id' INTEGER PRIMARY KEY," +
                "'FILE_PATH' TEXT," +
                "'DURATION' INTEGER," +
                "'THUMBNAIL_PATH' TEXT," +
                "'SCAN_RULE_ID' INTEGER NOT NULL );");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VIDEO_SCAN_RESULT'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, VideoScanResult entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(2, filePath);
        }
        Long duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(3, duration);
        }
        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(4, thumbnailPath);
        }
        stmt.bindLong(5, entity.getScanRuleId());
    }

    @Override
    protected void attachEntity(VideoScanResult entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VideoScanResult readEntity(Cursor cursor, int offset) {
        return new VideoScanResult(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.getLong(offset + 4)
        );
    }

    @Override
    public void readEntity(Cursor cursor, VideoScanResult entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFilePath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDuration(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setThumbnailPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setScanRuleId(cursor.getLong(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(VideoScanResult entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VideoScanResult entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** The VideoScanResult rows of one VideoScanRule (its to-many list). */
    public List<VideoScanResult> _queryVideoScanRule_VideoScanResultList(long scanRuleId) {
        synchronized (this) {
            if (videoScanRule_VideoScanResultListQuery == null) {
                QueryBuilder<VideoScanResult> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ScanRuleId.eq(null));
                videoScanRule_VideoScanResultListQuery = queryBuilder.build();
            }
        }
        Query<VideoScanResult> query = videoScanRule_VideoScanResultListQuery.forCurrentThread();
        query.setParameter(0, scanRuleId);
        return query.list();
    }

    private Query<VideoScanResult> videoScanRule_VideoScanResultListQuery;
}
