/*
 * Server-side implementation of the screen-unlock Binder interface. Each interface method
 * delegates to a public helper that runs a named query on the screen unlock data table through
 * DbInvokeManager. In-process callers can also call the helpers directly to get typed results.
 */
package com.drarivik.ShouJiKong.service.apprundb;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.screenunlock.ScreenUnlockData;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.screenunlock.ScreenUnlockQuery;

import java.util.HashMap;
import java.util.Map;

public class ScreenUnlockDataManager extends IScreenUnlockDataDBManagerStub {
	private static ScreenUnlockDataManager instance = null;
	
	@Override
	public Map queryUnlockData(ScreenUnlockQuery query) {	
		return queryUnlockDataByParam(query);
	}
	
	@Override
	public Map queryUnlockDetail(ScreenUnlockQuery query) {
		return queryUnlockDetailByParam(query);
	}
	
	/**
	 * Any instance, including this shared one, registers itself as the Binder interface through
	 * the stub constructor.
	 */
	public static synchronized ScreenUnlockDataManager getInstance() {
		if (instance == null)
			instance = new ScreenUnlockDataManager();
		return instance;
	}

	@SuppressWarnings("unchecked")
	public HashMap<Long, ScreenUnlockData> queryUnlockDataByParam(ScreenUnlockQuery query) {
		// Unchecked cast: a null result is returned as null, and only a non-HashMap result throws
		// here.
		return (HashMap<Long, ScreenUnlockData>) DbInvokeManager
				.getInstance()
				.runSql("ScreenUnlockDataAdapter.QUERY_UNLOCKDATA_BY_PARAM",
						query, 
						SQLType.QUERY,
						"TABLE_NAME_SCREEN_UNLOCK_DATA");
	}
	
	@SuppressWarnings("unchecked")
	public HashMap<Long, ScreenUnlockData> queryUnlockDetailByParam(ScreenUnlockQuery query) {
		return (HashMap<Long, ScreenUnlockData>) DbInvokeManager
				.getInstance()
				.runSql("ScreenUnlockDataAdapter.QUERY_UNLOCKDATA_DETAIL_BY_PARAM",
						query, 
						SQLType.QUERY,
						"TABLE_NAME_SCREEN_UNLOCK_DATA");
	}
	
}
