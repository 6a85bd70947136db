/*
 * Maps VideoHitRule entities to rows of the VIDEO_HIT_RULE table through greenDAO's AbstractDao,
 * which calls bindValues to write an entity into a prepared statement and readEntity to rebuild
 * one from a cursor row at a given column offset. Each row links to a VideoClassify through
 * CLASSIFY_ID. The cached to-many query returns the rules of one classify, and the deep loaders
 * join VIDEO_CLASSIFY into the same SELECT so each rule comes back with its classify already set.
 * Attaching entities and the deep queries both rely on the DaoSession given to the two-argument
 * constructor.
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
 * DAO for table "VIDEO_HIT_RULE".
 */
public class VideoHitRuleDao extends AbstractDao<VideoHitRule, Long> {

    public static final String TABLENAME = "VIDEO_HIT_RULE";

    /**
     * Session handed to each attached entity and used to reach VideoClassifyDao; it stays null
     * when the single-argument constructor was used.
     */
    private DaoSession daoSession;

    /**
     * Lazily built SELECT-with-JOIN prefix shared by loadDeep and queryDeep; it is built once per
     * DAO instance and then reused.
     */
    private String selectDeep;

    public VideoHitRuleDao(DaoConfig config) {
        super(config);
    }

    public VideoHitRuleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here must match the Property ordinals, the bind indexes in bindValues and
        // the cursor offsets in readEntity; CLASSIFY_ID is the only column declared NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "'VIDEO_HIT_RULE' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'GROUP_TYPE' INTEGER," + // 1: groupType
                "'APP_TYPE' INTEGER," + // 2: appType
                "'ICON_URL' TEXT," + // 3: iconUrl
                "'VALID' INTEGER," + // 4: valid
                "'NAMES' TEXT," + // 5: names
                "'CNAMES' TEXT," + // 6: cnames
                "'RANK' INTEGER," + // 7: rank
                "'HIT_PATHS' TEXT," + // 8: hitPaths
                "'SKIP_PATHS' TEXT," + // 9: skipPaths
                "'CLASSIFY_ID' INTEGER NOT NULL );"); // 10: classifyId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists adds IF EXISTS so that dropping a table that is not there does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VIDEO_HIT_RULE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, VideoHitRule entity) {
        // The statement can be reused across entities, so clearing comes first: each null field
        // below is skipped, and without the clear it would keep the previous entity's value
        // instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // An unset id stays NULL, so on insert SQLite assigns the INTEGER PRIMARY KEY itself and
        // updateKeyAfterInsert copies it back.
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

        // Booleans are stored as INTEGER 1 or 0; readEntity turns any nonzero value back into
        // true.
        Boolean valid = entity.getValid();
        if (valid != null) {
            stmt.bindLong(5, valid ? 1L : 0L);
        }

        String names = entity.getNames();
        if (names != null) {
            stmt.bindString(6, names);
        }

        String cnames = entity.getCnames();
        if (cnames != null) {
            stmt.bindString(7, cnames);
        }

        Long rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(8, rank);
        }

        String hitPaths = entity.getHitPaths();
        if (hitPaths != null) {
            stmt.bindString(9, hitPaths);
        }

        String skipPaths = entity.getSkipPaths();
        if (skipPaths != null) {
            stmt.bindString(10, skipPaths);
        }
        // Bound unconditionally to match the NOT NULL column.
        stmt.bindLong(11, entity.getClassifyId());
    }

    @Override
    protected void attachEntity(VideoHitRule entity) {
        super.attachEntity(entity);
        // Hands the entity this DAO's session after the base class has attached it.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset+0; a NULL key reads as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VideoHitRule readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order, and offset shifts every index so the same code can
        // read a rule that starts later in a joined row. Nullable columns are tested with isNull
        // first because primitive getters cannot report NULL, while the NOT NULL classifyId is
        // read directly.
        VideoHitRule entity = new VideoHitRule(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // groupType
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // appType
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // iconUrl
                cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // valid
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // names
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // cnames
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // rank
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // hitPaths
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // skipPaths
                cursor.getLong(offset + 10) // classifyId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VideoHitRule entity, int offset) {
        // Same mapping as the constructor above, but it overwrites the fields of an existing
        // instance, as a refresh does.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setAppType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setIconUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setValid(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setNames(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCnames(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRank(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setHitPaths(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSkipPaths(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setClassifyId(cursor.getLong(offset + 10));
    }

    @Override
    protected Long updateKeyAfterInsert(VideoHitRule entity, long rowId) {
        // Stores the rowid returned by the insert as the id, so an entity inserted with a null id
        // that lands at rowid 42 gets id 42.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VideoHitRule entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Reports that entity fields can be changed after construction, which the in-place
        // readEntity and updateKeyAfterInsert rely on.
        return true;
    }

    /** Internal query to resolve the "videoHitRuleList" to-many relationship of VideoClassify. */
    public List<VideoHitRule> _queryVideoClassify_VideoHitRuleList(long classifyId) {
        // The query is built at most once; the lock keeps two threads from both building it, and
        // the field is written only inside this block.
        synchronized (this) {
            if (videoClassify_VideoHitRuleListQuery == null) {
                QueryBuilder<VideoHitRule> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder parameter at index 0 that each call fills with the
                // classify id, so one built query serves every id.
                queryBuilder.where(VideoHitRuleDao$Properties.ClassifyId.eq(null));
                videoClassify_VideoHitRuleListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a per-thread instance, so setting the parameter here does not
        // disturb the same query running on another thread.
        Query<VideoHitRule> query = videoClassify_VideoHitRuleListQuery.forCurrentThread();
        query.setParameter(0, classifyId);
        return query.list();
    }

    /**
     * Cached to-many query; it is null until the first call builds it under the DAO's monitor.
     */
    private Query<VideoHitRule> videoClassify_VideoHitRuleListQuery;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Selects all rule columns under alias T, then all classify columns under alias T0, so
            // each row holds the rule first and the classify after it.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getVideoClassifyDao().getAllColumns());
            builder.append(" FROM VIDEO_HIT_RULE T");
            // LEFT JOIN keeps rules whose CLASSIFY_ID matches no classify; those rows carry NULL
            // classify columns.
            builder.append(" LEFT JOIN VIDEO_CLASSIFY T0 ON T.'CLASSIFY_ID'=T0.'_id'");
            // The trailing space lets callers append WHERE or another clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected VideoHitRule loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads the rule from the first block of columns; lock tells loadCurrent whether it must
        // lock the identity scope itself.
        VideoHitRule entity = loadCurrent(cursor, 0, lock);
        // The classify columns start right after the rule's own, so with the eleven VIDEO_HIT_RULE
        // columns this offset is 11.
        int offset = getAllColumns().length;

        VideoClassify videoClassify = loadCurrentOther(daoSession.getVideoClassifyDao(), cursor, offset);
        // When the join found no classify, the relation is left unset rather than set to null.
        if (videoClassify != null) {
            entity.setVideoClassify(videoClassify);
        }

        return entity;
    }

    public VideoHitRule loadDeep(Long key) {
        // Deep loading by key needs a single-column primary key, which _id provides.
        assertSinglePk();
        // A null key returns null without touching the database.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends T._id=? so the SQL becomes the joined select restricted to one rule.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        // The key is sent as a string selection argument because rawQuery only takes strings.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            // No row means no rule with that key, and more than one row is treated as an error
            // rather than picking one.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passing true lets loadCurrent lock the identity scope for this single read.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the null return and the exception.
            cursor.close();
        }
    }

    /** Reads all available rows from the given cursor and returns a list of new VideoHitRule objects. */
    public List<VideoHitRule> loadAllDeepFromCursor(Cursor cursor) {
        // count presizes the list and, below, the identity scope before any row is read.
        int count = cursor.getCount();
        List<VideoHitRule> list = new ArrayList<VideoHitRule>(count);

        // An empty cursor returns an empty list and never takes the lock.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The scope is locked once for the whole loop, which is why loadCurrentDeep gets
                // lock false; reserveRoom makes space for count entries up front.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }

            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking runs even if reading a row throws, so the scope is not left locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    /**
     * Wraps loadAllDeepFromCursor so the cursor is closed whether reading succeeds or throws.
     */
    protected List<VideoHitRule> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<VideoHitRule> queryDeep(String where, String... selectionArg) {
        // The caller's text is appended right after the joined select, so it must start with a
        // clause such as WHERE and may name columns through T or T0; the arguments fill its ?
        // placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
