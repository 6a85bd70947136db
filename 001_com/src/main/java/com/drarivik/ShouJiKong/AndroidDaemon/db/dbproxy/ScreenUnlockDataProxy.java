/*
 * Forwards screen unlock statistics queries, chosen by string name, to an
 * IScreenUnlockDataDBManager service and returns the service's Map keyed by Long unchanged.
 * getInstance lazily creates a shared instance under the class lock, and setService must be called
 * before execute returns anything but null.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy;

import android.os.RemoteException;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.screenunlock.ScreenUnlockData;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.screenunlock.ScreenUnlockQuery;
import com.drarivik.ShouJiKong.service.apprundb.IScreenUnlockDataDBManager;

import java.util.Map;

public class ScreenUnlockDataProxy implements DbProxy {
	private static ScreenUnlockDataProxy instance = null;
	private IScreenUnlockDataDBManager service = null;
	public static synchronized ScreenUnlockDataProxy getInstance() {
		if (instance == null) {
			instance = new ScreenUnlockDataProxy();
		}
		return instance;
	}
	public void setService(IScreenUnlockDataDBManager service) {
		this.service = service;
	}

	/**
	 * Both names cast parm to ScreenUnlockQuery without a check, so any other type throws
	 * ClassCastException out of execute. Unknown names, a missing service or a RemoteException all
	 * give null.
	 */
	@Override
	public Object execute(String sql, Object parm, SQLType type) {
		Object temp = null;
		if (service != null) {
			if (TextUtils.equals(sql, "ScreenUnlockDataAdapter.QUERY_UNLOCKDATA_BY_PARAM")) {
				temp = queryUnlockData((ScreenUnlockQuery) parm);
			} else if (TextUtils.equals(sql,
					"ScreenUnlockDataAdapter.QUERY_UNLOCKDATA_DETAIL_BY_PARAM")) {
				temp = queryUnlockDetail((ScreenUnlockQuery) parm);
			}
		}
		return temp;
	}

	private Map<Long, ScreenUnlockData> queryUnlockData(ScreenUnlockQuery query) {
		Map<Long, ScreenUnlockData> result = null;
		try {
			result = service.queryUnlockData(query);
		} catch (RemoteException e) {
		}
		return result;
	}

	private Map<Long, ScreenUnlockData> queryUnlockDetail(ScreenUnlockQuery query) {
		Map<Long, ScreenUnlockData> result = null;
		try {
			result = service.queryUnlockDetail(query);
		} catch (RemoteException e) {
		}
		return result;
	}
}
