/*
 * Persists MusicScanPath entities in MUSIC_SCAN_PATH: bindValues writes the five columns and
 * readEntity reads them back from a given cursor offset. Only MUSIC_SCAN_RULE_ID is NOT NULL and
 * is bound on every write, while the other columns round-trip null. Deep methods join each path to
 * its MusicScanRule with a LEFT JOIN and attach the rule, which needs the DaoSession from the
 * two-argument constructor. A cached query lists the paths belonging to one scan rule id.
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

public class MusicScanPathDao extends AbstractDao<MusicScanPath, Long> {

    public static final String TABLENAME = "MUSIC_SCAN_PATH";

    /**
     * Null when built with the one-argument constructor; attachEntity, getSelectDeep and
     * loadCurrentDeep use it.
     */
    private DaoSession daoSession;

    private String selectDeep;

    public MusicScanPathDao(DaoConfig config) {
        super(config);
    }

    public MusicScanPathDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY aliases SQLite's rowid, so inserting with a null id lets SQLite
        // pick one.
        db.execSQL("CREATE TABLE " + constraint + "'MUSIC_SCAN_PATH' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SCAN_RECURSIVE_DEPTH' INTEGER," + // 1: scanRecursiveDepth
                "'SUB_PATHS' TEXT," + // 2: subPaths
                "'ROOT_PATH' TEXT," + // 3: rootPath
                "'MUSIC_SCAN_RULE_ID' INTEGER NOT NULL );"); // 4: musicScanRuleId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists adds IF EXISTS so that a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MUSIC_SCAN_PATH'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MusicScanPath entity) {
        // Cleared so fields left unbound below read as NULL rather than a value from the previous
        // entity on this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Indices are 1-based: ordinal 0 (id) binds at 1, up to musicScanRuleId at 5.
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
        // Bound on every write, since the column is NOT NULL and the field is a primitive long.
        stmt.bindLong(5, entity.getMusicScanRuleId());
    }

    @Override
    protected void attachEntity(MusicScanPath entity) {
        super.attachEntity(entity);
        // Hands the session to the entity, which then sets its DAO and can resolve
        // getMusicScanRule and run delete, update and refresh.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MusicScanPath readEntity(Cursor cursor, int offset) {
        // Field i comes from column offset+i, so the same code reads a standalone row (offset 0)
        // or the path part of a joined row.
        MusicScanPath entity = new MusicScanPath( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // scanRecursiveDepth
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // subPaths
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // rootPath
            cursor.getLong(offset + 4) // musicScanRuleId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MusicScanPath entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setScanRecursiveDepth(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSubPaths(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRootPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Setting the foreign key directly means the entity's cached MusicScanRule is reloaded on
        // the next get only if this id differs from the one it was resolved for.
        entity.setMusicScanRuleId(cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MusicScanPath entity, long rowId) {
        // The rowid SQLite returns for the insert is the _id, and it is written back into the
        // entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MusicScanPath entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True, because the DAO writes into existing instances through setId and the in-place
        // readEntity.
        return true;
    }
    
    /** Internal query to resolve the "musicScanPathList" to-many relationship of MusicScanRule. */
    public List<MusicScanPath> _queryMusicScanRule_MusicScanPathList(long musicScanRuleId) {
        // The template is built once under the DAO lock, with eq(null) reserving parameter 0.
        synchronized (this) {
            if (musicScanRule_MusicScanPathListQuery == null) {
                QueryBuilder<MusicScanPath> queryBuilder = queryBuilder();
                queryBuilder.where(MusicScanPathDao$Properties.MusicScanRuleId.eq(null));
                musicScanRule_MusicScanPathListQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own copy of the template, so setting parameter 0 to
        // musicScanRuleId, for example 4, affects only this call's query.
        Query<MusicScanPath> query = musicScanRule_MusicScanPathListQuery.forCurrentThread();
        query.setParameter(0, musicScanRuleId);
        return query.list();
    }
    private Query<MusicScanPath> musicScanRule_MusicScanPathListQuery;

    /**
     * Builds (once) the SELECT prefix that loads each path together with its MusicScanRule
     * row via a LEFT JOIN.
     */
    protected String getSelectDeep() {
		// The prefix lists MUSIC_SCAN_PATH columns as T, then MUSIC_SCAN_RULE columns as T0, and
		// ends with a space before the WHERE clause.
		if (selectDeep == null) {
	        StringBuilder builder = new StringBuilder("SELECT ");
	        SqlUtils.appendColumns(builder, "T", getAllColumns());
	        builder.append(',');
	        SqlUtils.appendColumns(builder, "T0", daoSession.getMusicScanRuleDao().getAllColumns());
	        builder.append(" FROM MUSIC_SCAN_PATH T");
	        // LEFT JOIN keeps paths whose rule row is missing; their T0 columns are NULL.
	        builder.append(" LEFT JOIN MUSIC_SCAN_RULE T0 ON T.'MUSIC_SCAN_RULE_ID'=T0.'_id'");
	        builder.append(' ');
	        selectDeep = builder.toString();
		}
		return selectDeep;
	}
    
    protected MusicScanPath loadCurrentDeep(Cursor cursor, boolean lock) {
    	MusicScanPath entity = loadCurrent(cursor, 0, lock);
    	// MUSIC_SCAN_PATH has 5 columns, so the joined MusicScanRule columns start at cursor index
    	// 5.
    	int offset = getAllColumns().length;

        MusicScanRule musicScanRule = loadCurrentOther(daoSession.getMusicScanRuleDao(), cursor, offset);
         // setMusicScanRule throws DaoException on null, so a path with no joined rule is returned
         // without one.
         if(musicScanRule != null) {
            entity.setMusicScanRule(musicScanRule);
        }

        return entity;    
    }

    public MusicScanPath loadDeep(Long key) {
        // loadDeep binds a single key, so exactly one primary-key column is required.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // For example, key 12 is bound as "12" to the '?' that appendColumnsEqValue wrote.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            // Gives null when no path has this id, and throws when the query finds more than one
            // row.
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this single load is not inside a locked batch like
            // loadAllDeepFromCursor.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new MusicScanPath objects. */
    public List<MusicScanPath> loadAllDeepFromCursor(Cursor cursor) {
        // count sizes both the list and the identity scope's reservation; an empty cursor returns
        // an empty list without locking.
        int count = cursor.getCount();
        List<MusicScanPath> list = new ArrayList<MusicScanPath>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // One lock covers all rows, so each row below is loaded with lock false.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<MusicScanPath> loadDeepAllAndCloseCursor(Cursor cursor) {
        // Closes the cursor even if reading fails, whereas loadAllDeepFromCursor alone leaves it
        // open.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<MusicScanPath> queryDeep(String where, String... selectionArg) {
        // where follows the prefix unchanged, so it must begin with WHERE and use the T/T0
        // aliases, for example queryDeep("WHERE T.'ROOT_PATH'=?", path).
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
