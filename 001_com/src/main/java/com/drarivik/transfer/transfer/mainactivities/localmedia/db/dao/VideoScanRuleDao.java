/*
 * Maps VideoScanRule entities to the VIDEO_SCAN_RULE SQLite table on top of greenDAO's
 * AbstractDao. The Properties ordinals, the createTable column order, the bindValues parameter
 * positions (ordinal plus one) and the readEntity cursor offsets all follow one 0–9 layout, so a
 * column change must touch all four. Deep loading LEFT JOINs VIDEO_CLASSIFY on CLASSIFY_ID and
 * reads the classify columns that follow this table's columns in the same row. That path and
 * attachEntity rely on the session, so the DAO must be built with the two-argument constructor for
 * them.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "VIDEO_SCAN_RULE".
 */
public class VideoScanRuleDao extends AbstractDao<VideoScanRule, Long> {

    public static final String TABLENAME = "VIDEO_SCAN_RULE";

    /**
     * Properties of entity VideoScanRule.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the row; Id is the primary key and maps to
         * SQLite's "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupType = new Property(1, Integer.class, "groupType", false, "GROUP_TYPE");
        public final static Property AppType = new Property(2, Integer.class, "appType", false, "APP_TYPE");
        public final static Property IconUrl = new Property(3, String.class, "iconUrl", false, "ICON_URL");
        public final static Property Valid = new Property(4, Boolean.class, "valid", false, "VALID");
        public final static Property ScanFileTypes = new Property(5, String.class, "scanFileTypes", false, "SCAN_FILE_TYPES");
        public final static Property Rank = new Property(6, Long.class, "rank", false, "RANK");
        public final static Property Names = new Property(7, String.class, "names", false, "NAMES");
        public final static Property Cnames = new Property(8, String.class, "cnames", false, "CNAMES");
        /**
         * Uses primitive long, so the column is NOT NULL and is bound and read without a null
         * check.
         */
        public final static Property ClassifyId = new Property(9, long.class, "classifyId", false, "CLASSIFY_ID");
    };

    /**
     * Stays null when the one-argument constructor is used; getSelectDeep and loadCurrentDeep
     * dereference it to reach the VideoClassifyDao.
     */
    private DaoSession daoSession;


    public VideoScanRuleDao(DaoConfig config) {
        super(config);
    }
    
    public VideoScanRuleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // For example, ifNotExists=true yields "CREATE TABLE IF NOT EXISTS 'VIDEO_SCAN_RULE'
        // (...)", which makes repeated calls harmless.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'VIDEO_SCAN_RULE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'GROUP_TYPE' INTEGER," + // 1: groupType
                "'APP_TYPE' INTEGER," + // 2: appType
                "'ICON_URL' TEXT," + // 3: iconUrl
                "'VALID' INTEGER," + // 4: valid
                "'SCAN_FILE_TYPES' TEXT," + // 5: scanFileTypes
                "'RANK' INTEGER," + // 6: rank
                "'NAMES' TEXT," + // 7: names
                "'CNAMES' TEXT," + // 8: cnames
                "'CLASSIFY_ID' INTEGER NOT NULL );"); // 9: classifyId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VIDEO_SCAN_RULE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, VideoScanRule entity) {
        // The statement is reused across entities and null fields are skipped below, so clearing
        // is what makes those slots NULL instead of keeping the previous entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so on insert SQLite assigns a new rowid to the INTEGER
        // PRIMARY KEY.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer groupType = entity.getGroupType();
        if (groupType != null) {
            stmt.bindLong(2, groupType);
        }
 
        Integer appType = entity.getAppType();
        if (appType != null) {
            stmt.bindLong(3, appType);
        }
 
        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(4, iconUrl);
        }
 
        Boolean valid = entity.getValid();
        if (valid != null) {
            // Booleans are stored as 1 or 0; readEntity maps any non-zero value back to true.
            stmt.bindLong(5, valid ? 1L: 0L);
        }
 
        String scanFileTypes = entity.getScanFileTypes();
        if (scanFileTypes != null) {
            stmt.bindString(6, scanFileTypes);
        }
 
        Long rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(7, rank);
        }
 
        String names = entity.getNames();
        if (names != null) {
            stmt.bindString(8, names);
        }
 
        String cnames = entity.getCnames();
        if (cnames != null) {
            stmt.bindString(9, cnames);
        }
        // Always bound, matching the NOT NULL column.
        stmt.bindLong(10, entity.getClassifyId());
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(VideoScanRule entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; offset lets the key be read when this table's columns do not
        // start at index 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VideoScanRule readEntity(Cursor cursor, int offset) {
        // Offsets follow the Properties ordinals; each nullable column yields null rather than 0
        // or an empty string when the cell is NULL.
        VideoScanRule entity = new VideoScanRule( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // groupType
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // appType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // iconUrl
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // valid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // scanFileTypes
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // rank
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // names
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // cnames
            cursor.getLong(offset + 9) // classifyId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VideoScanRule entity, int offset) {
        // Refreshes an existing instance in place using the same offsets as the constructor-based
        // reader.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setAppType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setIconUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setValid(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setScanFileTypes(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRank(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setNames(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCnames(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setClassifyId(cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(VideoScanRule entity, long rowId) {
        // Writes the insert's rowid back into the entity, since "_id" INTEGER PRIMARY KEY is the
        // rowid.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VideoScanRule entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Built lazily on first deep query and reused afterwards.
     */
    private String selectDeep;
    
    protected String getSelectDeep() {
        if (selectDeep == null) {
            // The result has the form "SELECT T.<rule columns>,T0.<classify columns> FROM
            // VIDEO_SCAN_RULE T LEFT JOIN VIDEO_CLASSIFY T0 ON T.'CLASSIFY_ID'=T0.'_id' ". The
            // LEFT JOIN keeps rules that have no matching classify row, and the trailing space
            // lets a WHERE clause be appended directly.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getVideoClassifyDao().getAllColumns());
            builder.append(" FROM VIDEO_SCAN_RULE T");
            builder.append(" LEFT JOIN VIDEO_CLASSIFY T0 ON T.'CLASSIFY_ID'=T0.'_id'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected VideoScanRule loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads columns 0–9 for the rule, after which offset is 10, where the T0 columns begin.
        VideoScanRule entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        VideoClassify videoClassify = loadCurrentOther(daoSession.getVideoClassifyDao(), cursor, offset);
        // The relation is set only when a classify entity comes back; otherwise the field is left
        // as loadCurrent produced it.
        if (videoClassify != null) {
            entity.setVideoClassify(videoClassify);
        }

        return entity;    
    }

    public VideoScanRule loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null without running a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality test on T's primary key column, filled by the key passed as a single
        // string argument.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new VideoScanRule objects. */
    public List<VideoScanRule> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<VideoScanRule> list = new ArrayList<VideoScanRule>(count);
        
        // An empty cursor returns the empty list and never touches the identity scope.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The scope is locked once for the whole batch and rows are loaded with
                // lock=false, avoiding a lock per row; reserveRoom pre-sizes it for count entries.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if(identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<VideoScanRule> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<VideoScanRule> queryDeep(String where, String... selectionArg) {
        // where is appended directly after the SELECT and JOIN and may refer to both aliases, for
        // example queryDeep("WHERE T.'VALID'=?", "1").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
    
 
    /** Internal query to resolve the "videoScanRuleList" to-many relationship of VideoClassify. */
    public List<VideoScanRule> _queryVideoClassify_VideoScanRuleList(long classifyId) {
        // Ensures the cached query is built by only one thread.
        synchronized (this) {
            if (videoClassify_VideoScanRuleListQuery == null) {
                QueryBuilder<VideoScanRule> queryBuilder = queryBuilder();
                // The null is a placeholder for parameter 0, which each call replaces with its
                // classifyId.
                queryBuilder.where(Properties.ClassifyId.eq(null));
                videoClassify_VideoScanRuleListQuery = queryBuilder.build();
            }
        }
        List<VideoScanRule> videoScanRuleList = null;
		try {
			// forCurrentThread returns this thread's own copy, so setParameter does not affect
			// other threads using the shared query.
			Query<VideoScanRule> query = videoClassify_VideoScanRuleListQuery.forCurrentThread();
			query.setParameter(0, classifyId);
			videoScanRuleList = query.list();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return videoScanRuleList;
    }

    private Query<VideoScanRule> videoClassify_VideoScanRuleListQuery;

}
