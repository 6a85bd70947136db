/*
 * Lazily opens a KCMSQLiteDatabase for one path and closes it after a delay once no opens remain;
 * getIns makes a new instance per call. Calls to openDatabase and closeDatabase must be paired.
 * Each open raises the static s_Refer count, and each close lowers it and schedules mCloseRunnable
 * 8000 ms later on the main looper. The count is shared by all instances, so an instance closes
 * only when opens across every instance are balanced.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.db;

import android.os.Handler;
import android.os.Looper;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

public class DBManagerBase {
    private static final String tag = "DBManagerBase";
    private String mDataBasePath = null;
    private  KCMSQLiteDatabase mDatabase;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    static int s_Refer = 0;
    static final Object s_Lock = new Object();

    protected DBManagerBase(String dbPath) {
        mDataBasePath = dbPath;
    }

    public static DBManagerBase getIns(String path) {
        return new DBManagerBase(path);
    }

    public KCMSQLiteDatabase openDatabase() {
        synchronized (s_Lock) {
            ++s_Refer;
            if (mDatabase == null) {
                mDatabase = openDatabase(mDataBasePath);
            }
            // A failed open undoes the increment and returns null, so the count tracks only
            // successful opens.
            if (mDatabase == null) {
                --s_Refer;
            }
            return mDatabase;
        }
    }

    private KCMSQLiteDatabase openDatabase(String path) {
        try {
            KCMSQLiteDatabase kdb = new KCMSQLiteDatabase();
            if (kdb.openDatabase(path) == 0) {
                mDatabase = kdb;
                return mDatabase;
            }
        } catch (Exception e) {
            Logger.e(tag, ""+e);
        }
        return null;
    }


    public void closeDatabase() {
        synchronized (s_Lock) {
            --s_Refer;
        }
        mHandler.removeCallbacks(mCloseRunnable);
        // Removing the pending callback first restarts the delay. For example, two closes 3 s
        // apart close the database 8 s after the second one. An open inside that window raises the
        // count, so the runnable skips closing.
        mHandler.postDelayed(mCloseRunnable, 8000);
    }

    final private Runnable mCloseRunnable = new Runnable() {

        @Override
        public void run() {
            synchronized (s_Lock) {
                if (s_Refer == 0) {
                    close();
                }
            }
        }
    };

    final void close() {
        try {
            if (mDatabase != null) {
                mDatabase.closeDatabase();
                mDatabase = null;
            }
        } catch (Exception e) {
        }
    }
}
