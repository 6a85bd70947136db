/*
 * Keeps a NativeDatabase behind an open flag: openDatabase sets the flag when the native call
 * returns 0, closeDatabase clears it, and prepareStmt wraps any non-null native result in a
 * KCMSQLiteStmt.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.db;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

public class KCMSQLiteDatabase implements IKCMSQLiteDatabase {
	private boolean mInited;
	private NativeDatabase mDatabase;
	private static final String tag = "KCMSQLiteDatabase";

	public KCMSQLiteDatabase() {
		mDatabase = new NativeDatabase();
		mInited = false;
	}

	int openDatabase(String filename) {
		int ret = 0;
		// While already open this returns 0 at once; if the native call throws, ret stays -1 and
		// the flag stays false.
		if (!mInited) {
			ret = -1;
			try {
				ret = mDatabase.a(filename);
			} catch (Exception e) {
				Logger.e(tag, e + "");
			}
			if (ret == 0) {
				mInited = true;
			}
		}
		return ret;
	}

	void closeDatabase() {
		if (mInited) {
			try {
				mDatabase.a();
			} catch (Exception e) {
			}
			// The flag is cleared even when the native call throws.
			mInited = false;
		}
	}

	@Override
	public KCMSQLiteStmt prepareStmt(String sql) {
		c nativeStmt = null;
		KCMSQLiteStmt stmt = null;
		try {
			nativeStmt = mDatabase.b(sql);
		} catch (Exception e) {
			Logger.e(tag, e + "");
		}
		if (nativeStmt != null) {
			stmt = new KCMSQLiteStmt(nativeStmt);
		}
		return stmt;
	}
}
