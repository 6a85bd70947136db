/*
 * Maps VideoScanPath entities to VIDEO_SCAN_PATH rows through greenDAO's AbstractDao, writing
 * entities into statements with bindValues and rebuilding them from cursor rows with readEntity.
 * Rows point at a VideoScanRule through VIDEO_SCAN_RULE_ID. The cached to-many query lists the
 * paths of one rule, and the deep loaders join VIDEO_SCAN_RULE into a single SELECT so each path
 * returns with its rule attached. Attaching entities and the deep queries both use the DaoSession
 * given to the two-argument constructor.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao;

import de.greenrobot.dao.AbstractDao;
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
 * DAO for table "VIDEO_SCAN_PATH".
 */
public class VideoScanPathDao extends AbstractDao<VideoScanPath, Long> {

    public static final String TABLENAME = "VIDEO_SCAN_PATH";

    /**
     * Session passed to attached entities and used to reach VideoScanRuleDao; it stays null with
     * the config-only constructor.
     */
    private DaoSession daoSession;

    /**
     * Cached text of the joined SELECT, built by the first deep query.
     */
    private String selectDeep;

    public VideoScanPathDao(DaoConfig config) {
        super(config);
    }

    public VideoScanPathDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS is added only on request; without it, creating over an existing table
        // fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order must stay aligned with the Property ordinals, bind indexes 1 to 5 and
        // cursor offsets 0 to 4.
        db.execSQL("CREATE TABLE " + constraint + "'VIDEO_SCAN_PATH' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SCAN_RECURSIVE_DEPTH' INTEGER," + // 1: scanRecursiveDepth
                "'SUB_PATHS' TEXT," + // 2: subPaths
                "'ROOT_PATH' TEXT," + // 3: rootPath
                "'VIDEO_SCAN_RULE_ID' INTEGER NOT NULL );"); // 4: videoScanRuleId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VIDEO_SCAN_PATH'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, VideoScanPath entity) {
        // The statement can be reused, so clearing removes the previous entity's values and the
        // null fields below are left as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id lets SQLite pick the rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer scanRecursiveDepth = entity.getScanRecursiveDepth();
        if (scanRecursiveDepth != null) {
            stmt.bindLong(2, scanRecursiveDepth);
        }

        String subPaths = entity.getSubPaths();
        if (subPaths != null) {
            stmt.bindString(3, subPaths);
        }

        String rootPath = entity.getRootPath();
        if (rootPath != null) {
            stmt.bindString(4, rootPath);
        }
        // Always bound, since VIDEO_SCAN_RULE_ID is NOT NULL.
        stmt.bindLong(5, entity.getVideoScanRuleId());
    }

    @Override
    protected void attachEntity(VideoScanPath entity) {
        super.attachEntity(entity);
        // Gives the entity the session that its getVideoScanRule, delete, update and refresh
        // depend on.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key reads as null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VideoScanPath readEntity(Cursor cursor, int offset) {
        // offset lets this read a path stored at any column position in a joined row; nullable
        // columns are checked with isNull, while the NOT NULL rule id is read directly.
        VideoScanPath entity = new VideoScanPath(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // scanRecursiveDepth
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // subPaths
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // rootPath
                cursor.getLong(offset + 4) // videoScanRuleId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VideoScanPath entity, int offset) {
        // Overwrites an existing instance in place, as a refresh does.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setScanRecursiveDepth(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSubPaths(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRootPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVideoScanRuleId(cursor.getLong(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(VideoScanPath entity, long rowId) {
        // Copies the new rowid into the entity, so a path inserted without an id takes the key
        // SQLite chose.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VideoScanPath entity) {
        // A null entity gives a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Entities are mutable, so the base class may write fields such as the id into them.
        return true;
    }

    /** Internal query to resolve the "videoScanPathList" to-many relationship of VideoScanRule. */
    public List<VideoScanPath> _queryVideoScanRule_VideoScanPathList(long videoScanRuleId) {
        // Builds the shared query once under the DAO's monitor.
        synchronized (this) {
            if (videoScanRule_VideoScanPathListQuery == null) {
                QueryBuilder<VideoScanPath> queryBuilder = queryBuilder();
                // The null is a placeholder, bound later at index 0 with the rule id.
                queryBuilder.where(VideoScanPathDao$Properties.VideoScanRuleId.eq(null));
                videoScanRule_VideoScanPathListQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own query instance, so the parameter set below applies only to the
        // calling thread's copy.
        Query<VideoScanPath> query = videoScanRule_VideoScanPathListQuery.forCurrentThread();
        query.setParameter(0, videoScanRuleId);
        return query.list();
    }

    private Query<VideoScanPath> videoScanRule_VideoScanPathListQuery;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Path columns under alias T come first, and rule columns under T0 follow.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getVideoScanRuleDao().getAllColumns());
            builder.append(" FROM VIDEO_SCAN_PATH T");
            // LEFT JOIN keeps paths whose rule is missing, with NULL rule columns.
            builder.append(" LEFT JOIN VIDEO_SCAN_RULE T0 ON T.'VIDEO_SCAN_RULE_ID'=T0.'_id'");
            // The trailing space separates the join from any clause appended later.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected VideoScanPath loadCurrentDeep(Cursor cursor, boolean lock) {
        VideoScanPath entity = loadCurrent(cursor, 0, lock);
        // Rule columns start after the five path columns, at offset 5.
        int offset = getAllColumns().length;

        VideoScanRule videoScanRule = loadCurrentOther(daoSession.getVideoScanRuleDao(), cursor, offset);
        // The check is needed because setVideoScanRule throws DaoException on null; an unmatched
        // join leaves the relation unresolved instead.
        if (videoScanRule != null) {
            entity.setVideoScanRule(videoScanRule);
        }

        return entity;
    }

    public VideoScanPath loadDeep(Long key) {
        // Requires a single-column primary key.
        assertSinglePk();
        // A null key returns null without a query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Restricts the join to T._id=?, which is bound from the key below.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            // Zero rows returns null; two or more rows throw IllegalStateException.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // true makes loadCurrent lock the identity scope for this one read.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closed on every path, including the early return and the throw.
            cursor.close();
        }
    }

    /** Reads all available rows from the given cursor and returns a list of new VideoScanPath objects. */
    public List<VideoScanPath> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<VideoScanPath> list = new ArrayList<VideoScanPath>(count);

        // An empty cursor gives an empty list and takes no lock.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // Locked once for the loop, which is why rows are read with lock false; room for
                // count entries is reserved first.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }

            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Always released, even if a row fails to load.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    /**
     * Closes the cursor after reading, whether or not reading throws.
     */
    protected List<VideoScanPath> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<VideoScanPath> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the joined select, so it should begin with a keyword
        // such as WHERE and name columns through T and T0; selectionArg fills its placeholders.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
