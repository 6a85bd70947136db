package com.drarivik.ShouJiKong.service.apprundb;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppAction;
import com.drarivik.ShouJiKong.service.appdb.AppActionDbManagerStub;

import java.util.Map;

/**
 * The daemon's side of the app-action table (IDaemonManager.getRootService): runs the UI
 * process's action records and queries against TABLE_NAME_APP_ACTION.
 */
public class RootServiceImpl extends AppActionDbManagerStub {
	private static RootServiceImpl instance;

	public static synchronized RootServiceImpl getInstance() {
		if (instance == null)
			instance = new RootServiceImpl();
		return instance;
	}

	@Override
	public void recordAppAction(String sqlID, AppAction action, int type) {
		if (sqlID != null) {
			DbInvokeManager.getInstance().runSql(sqlID, action, SQLType.values[type], "TABLE_NAME_APP_ACTION");
		}
	}

	@Override
	public Map getAppActionMap() {
		Object result = DbInvokeManager.getInstance().runSql("AppActionAdapter.QUERY_APPACTION_ORDER_BY_ACTIVETIME",
				null, SQLType.QUERY, "TABLE_NAME_APP_ACTION");
		return result instanceof Map ? (Map) result : null;
	}
}
