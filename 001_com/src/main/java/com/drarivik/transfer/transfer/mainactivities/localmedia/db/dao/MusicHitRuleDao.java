/*
 * Persists MusicHitRule entities in the MUSIC_HIT_RULE table through the greenrobot DAO base
 * class, which calls bindValues to write a row and readKey/readEntity to turn cursor columns back
 * into objects. Nullable columns round-trip as Java null, VALID is stored as 1 or 0, and
 * CLASSIFY_ID is bound on every write. A second family of "deep" methods joins each rule to its
 * MusicClassify row in one SELECT and attaches that object, using the DaoSession passed to the
 * two-argument constructor. A cached query lists the rules of one classify id.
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

public class MusicHitRuleDao extends AbstractDao<MusicHitRule, Long> {

    public static final String TABLENAME = "MUSIC_HIT_RULE";

    /**
     * Stays null when the one-argument constructor is used; attachEntity, getSelectDeep and
     * loadCurrentDeep read it.
     */
    private DaoSession daoSession;

    /**
     * Cached SELECT prefix with the LEFT JOIN, built on the first call to getSelectDeep.
     */
    private String selectDeep;

    public MusicHitRuleDao(DaoConfig config) {
        super(config);
    }

    public MusicHitRuleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this against an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY makes it SQLite's rowid alias, so an insert without an id gets
        // one assigned; only CLASSIFY_ID is NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "'MUSIC_HIT_RULE' (" + //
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

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MUSIC_HIT_RULE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MusicHitRule entity) {
        // The statement is reused, and a null field below is simply left unbound, so clearing
        // first makes that slot SQL NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, so each is the Property ordinal plus one; a null id leaves
            // _id unbound and SQLite picks the rowid on insert.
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
            // Boolean is stored as INTEGER 1 or 0, and readEntity turns any non-zero value back
            // into true.
            stmt.bindLong(5, valid ? 1L: 0L);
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
        // Bound without a null check because classifyId is a primitive long backing a NOT NULL
        // column.
        stmt.bindLong(11, entity.getClassifyId());
    }

    @Override
    protected void attachEntity(MusicHitRule entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset+0; a NULL _id gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MusicHitRule readEntity(Cursor cursor, int offset) {
        // Field i is read from column offset+i, so this reads a rule from a plain cursor (offset
        // 0) or from the front of a joined row.
        MusicHitRule entity = new MusicHitRule( //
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
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MusicHitRule entity, int offset) {
        // Refills an existing instance with the same column-to-field mapping as the constructor
        // path above.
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
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MusicHitRule entity, long rowId) {
        // SQLite's rowid for the insert equals _id because _id is the INTEGER PRIMARY KEY, so it
        // is written back as the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MusicHitRule entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True, since this DAO writes into existing instances through setters, in
        // updateKeyAfterInsert and the three-argument readEntity.
        return true;
    }
    
    /** Internal query to resolve the "musicHitRuleList" to-many relationship of MusicClassify. */
    public List<MusicHitRule> _queryMusicClassify_MusicHitRuleList(long classifyId) {
        // The shared Query is built once under the DAO's lock; eq(null) only reserves parameter 0,
        // which each call fills in below.
        synchronized (this) {
            if (musicClassify_MusicHitRuleListQuery == null) {
                QueryBuilder<MusicHitRule> queryBuilder = queryBuilder();
                queryBuilder.where(MusicHitRuleDao$Properties.ClassifyId.eq(null));
                musicClassify_MusicHitRuleListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own Query instance, so setting the parameter does
        // not disturb other threads using the same template.
        Query<MusicHitRule> query = musicClassify_MusicHitRuleListQuery.forCurrentThread();
        query.setParameter(0, classifyId);
        // For example, classifyId 3 lists every rule whose CLASSIFY_ID is 3, or an empty list if
        // there are none.
        return query.list();
    }
    /**
     * Lazily built template for the query above; null until its first call.
     */
    private Query<MusicHitRule> musicClassify_MusicHitRuleListQuery;

    /**
     * Builds (once) the SELECT prefix that loads each rule together with its MusicClassify
     * row via a LEFT JOIN.
     */
    protected String getSelectDeep() {
		// T aliases MUSIC_HIT_RULE and T0 MUSIC_CLASSIFY. The rule's columns come first, then
		// every classify column, and the trailing space lets callers append a WHERE clause
		// directly.
		if (selectDeep == null) {
	        StringBuilder builder = new StringBuilder("SELECT ");
	        SqlUtils.appendColumns(builder, "T", getAllColumns());
	        builder.append(',');
	        SqlUtils.appendColumns(builder, "T0", daoSession.getMusicClassifyDao().getAllColumns());
	        builder.append(" FROM MUSIC_HIT_RULE T");
	        // LEFT JOIN keeps rules whose CLASSIFY_ID has no matching MusicClassify row; their T0
	        // columns come back NULL.
	        builder.append(" LEFT JOIN MUSIC_CLASSIFY T0 ON T.'CLASSIFY_ID'=T0.'_id'");
	        builder.append(' ');
	        selectDeep = builder.toString();
		}
		return selectDeep;
	}
    
    protected MusicHitRule loadCurrentDeep(Cursor cursor, boolean lock) {
    	// The rule is read from column 0, and the joined MusicClassify columns start right after
    	// its own, for example at index 11 after the 11 MUSIC_HIT_RULE columns.
    	MusicHitRule entity = loadCurrent(cursor, 0, lock);
    	int offset = getAllColumns().length;

        MusicClassify musicClassify = loadCurrentOther(daoSession.getMusicClassifyDao(), cursor, offset);
        // Only a non-null result is attached, so a rule without a joined row gets no MusicClassify
        // set here.
        if (musicClassify != null) {
            entity.setMusicClassify(musicClassify);
        }

        return entity;    
    }

    public MusicHitRule loadDeep(Long key) {
        // Deep loading binds a single key value, so this entity must have exactly one primary-key
        // column.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key fills the '?' of the WHERE clause as a string argument; for example, key 42
        // becomes "42".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            // No row means no rule with that id and gives null, while a second row breaks _id
            // uniqueness and throws.
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closed on every path, including when the exception above is thrown.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new MusicHitRule objects. */
    public List<MusicHitRule> loadAllDeepFromCursor(Cursor cursor) {
        // An empty cursor skips the loop and the identity-scope locking, and an empty list comes
        // back.
        int count = cursor.getCount();
        List<MusicHitRule> list = new ArrayList<MusicHitRule>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The identity scope is locked once for the whole loop and sized for count
                // entries, which is why each row is loaded with lock false.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    // Unlocking in finally keeps a failure on one row from leaving the scope
                    // locked.
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<MusicHitRule> loadDeepAllAndCloseCursor(Cursor cursor) {
        // Unlike loadAllDeepFromCursor, which leaves the cursor open for the caller, this closes
        // it after reading.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<MusicHitRule> queryDeep(String where, String... selectionArg) {
        // where is appended unchanged after the join prefix, so it must start with WHERE (or be
        // empty) and name columns through the aliases, for example queryDeep("WHERE T.'RANK'>?",
        // "5").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
