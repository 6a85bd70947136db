/*
 * Creates the schema's ten tables and builds sessions over one open SQLiteDatabase. The
 * constructor registers each DAO class so the base class holds a DaoConfig per DAO in
 * daoConfigMap. newSession then hands that map to a DaoSession, which clones the configs and
 * builds the DAO objects, so a session must come from a constructed master.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.db.dao;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.AbstractDaoMaster;

import android.database.sqlite.SQLiteDatabase;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Also passed as the database version by OpenHelper, so the schema number and the
     * stored version always move together.
     */
    public static final int SCHEMA_VERSION = 1001;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Each DAO issues its own CREATE TABLE; with ifNotExists false, an already existing table
        // makes execSQL throw.
        MusicClassifyDao.createTable(db, ifNotExists);
        MusicHitRuleDao.createTable(db, ifNotExists);
        MusicScanRuleDao.createTable(db, ifNotExists);
        MusicScanPathDao.createTable(db, ifNotExists);
        MusicScanResultDao.createTable(db, ifNotExists);
        VideoClassifyDao.createTable(db, ifNotExists);
        VideoHitRuleDao.createTable(db, ifNotExists);
        VideoScanRuleDao.createTable(db, ifNotExists);
        VideoScanPathDao.createTable(db, ifNotExists);
        VideoScanResultDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MusicClassifyDao.class);
        registerDaoClass(MusicHitRuleDao.class);
        registerDaoClass(MusicScanRuleDao.class);
        registerDaoClass(MusicScanPathDao.class);
        registerDaoClass(MusicScanResultDao.class);
        registerDaoClass(VideoClassifyDao.class);
        registerDaoClass(VideoHitRuleDao.class);
        registerDaoClass(VideoScanRuleDao.class);
        registerDaoClass(VideoScanPathDao.class);
        registerDaoClass(VideoScanResultDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Defaults to a session-wide identity scope, so within one session loading the same key
        // twice yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
