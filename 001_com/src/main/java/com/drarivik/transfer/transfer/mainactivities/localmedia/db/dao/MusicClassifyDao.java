/*
 * Maps MusicClassify objects to rows of MUSIC_CLASSIFY, with columns _id, PACKAGE_NAME and VERSION
 * at indexes 0 to 2. Binding uses SQL parameters 1 to 3 in the same order. Cursor reads add an
 * offset, so the same code works when these columns sit after others in a joined row.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "MUSIC_CLASSIFY".
*/
public class MusicClassifyDao extends AbstractDao<MusicClassify, Long> {

    public static final String TABLENAME = "MUSIC_CLASSIFY";

    /**
     * Null when built with the config-only constructor; attachEntity then passes null and loaded
     * entities stay detached.
     */
    private DaoSession daoSession;


    public MusicClassifyDao(DaoConfig config) {
        super(config);
    }
    
    public MusicClassifyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MUSIC_CLASSIFY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'PACKAGE_NAME' TEXT NOT NULL ," + // 1: packageName
                "'VERSION' INTEGER);"); // 2: version
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MUSIC_CLASSIFY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MusicClassify entity) {
        // A null id or version is skipped rather than bound, so clearing is needed; without it,
        // values from the previously bound entity would remain on the reused statement. A skipped
        // id leaves NULL, so SQLite assigns the INTEGER PRIMARY KEY itself.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound unconditionally, matching the NOT NULL column; Android's bindString rejects a null
        // value.
        stmt.bindString(2, entity.getPackageName());
 
        Integer version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(3, version);
        }
    }

    @Override
    protected void attachEntity(MusicClassify entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MusicClassify readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull because getInt and getLong return 0 for NULL.
        // For example, with offset 3 the id is read from column 3, packageName from 4 and version
        // from 5.
        MusicClassify entity = new MusicClassify( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // packageName
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // version
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MusicClassify entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPackageName(cursor.getString(offset + 1));
        entity.setVersion(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MusicClassify entity, long rowId) {
        // An insert with a null id that gets rowId 7 leaves the entity's id at 7, matching its new
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MusicClassify entity) {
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
    
}
