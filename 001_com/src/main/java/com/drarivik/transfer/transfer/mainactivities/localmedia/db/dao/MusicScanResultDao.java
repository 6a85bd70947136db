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
 * DAO for table "MUSIC_SCAN_RESULT".
 */
public class MusicScanResultDao extends AbstractDao<MusicScanResult, Long> {

    public static final String TABLENAME = "MUSIC_SCAN_RESULT";

    /** Properties of entity MusicScanResult, usable in queries. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FilePath = new Property(1, String.class, "filePath", false, "FILE_PATH");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Artist = new Property(3, String.class, "artist", false, "ARTIST");
        public final static Property Album = new Property(4, String.class, "album", false, "ALBUM");
        public final static Property Genre = new Property(5, Integer.class, "genre", false, "GENRE");
        public final static Property Year = new Property(6, String.class, "year", false, "YEAR");
        public final static Property ScanRuleId = new Property(7, long.class, "scanRuleId", false, "SCAN_RULE_ID");
    }

    private DaoSession daoSession;

    public MusicScanResultDao(DaoConfig config) {
        super(config);
    }

    public MusicScanResultDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'MUSIC_SCAN_RESULT' (" +
                "'_id' INTEGER PRIMARY KEY," +
                "'FILE_PATH' TEXT," +
                "'TITLE' TEXT," +
                "'ARTIST' TEXT," +
                "'ALBUM' TEXT," +
                "'GENRE' INTEGER," +
                "'YEAR' TEXT," +
                "'SCAN_RULE_ID' INTEGER NOT NULL );");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MUSIC_SCAN_RESULT'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MusicScanResult entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(2, filePath);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(4, artist);
        }
        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(5, album);
        }
        Integer genre = entity.getGenre();
        if (genre != null) {
            stmt.bindLong(6, genre);
        }
        String year = entity.getYear();
        if (year != null) {
            stmt.bindString(7, year);
        }
        stmt.bindLong(8, entity.getScanRuleId());
    }

    @Override
    protected void attachEntity(MusicScanResult entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MusicScanResult readEntity(Cursor cursor, int offset) {
        return new MusicScanResult(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.getLong(offset + 7)
        );
    }

    @Override
    public void readEntity(Cursor cursor, MusicScanResult entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFilePath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setArtist(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAlbum(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGenre(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setYear(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setScanRuleId(cursor.getLong(offset + 7));
    }

    @Override
    protected Long updateKeyAfterInsert(MusicScanResult entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MusicScanResult entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** The MusicScanResult rows of one MusicScanRule (its to-many list). */
    public List<MusicScanResult> _queryMusicScanRule_MusicScanResultList(long scanRuleId) {
        synchronized (this) {
            if (musicScanRule_MusicScanResultListQuery == null) {
                QueryBuilder<MusicScanResult> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ScanRuleId.eq(null));
                musicScanRule_MusicScanResultListQuery = queryBuilder.build();
            }
        }
        Query<MusicScanResult> query = musicScanRule_MusicScanResultListQuery.forCurrentThread();
        query.setParameter(0, scanRuleId);
        return query.list();
    }

    private Query<MusicScanResult> musicScanRule_MusicScanResultListQuery;
}
