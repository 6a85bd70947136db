/*
 * Reads and writes per-app run statistics in the app run table through DbInvokeManager, using
 * fixed SQL ids. Query results come back as Object and are checked before use. List results must
 * be non-empty and start with an IAppStat, and map results must pass isMapOfTypes. Each IAppStat
 * is then wrapped in a CAppStat for callers, while saveAppStat goes the other way through
 * toAppStat.
 */
package com.drarivik.ShouJiKong.service.apprundb;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy.CAppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppRunDataQuery;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.MapAppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppStat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppRunStatManager extends AppRunDbManagerStub {

	private static AppRunStatManager instance = null;

	/**
	 * Lazily creates the shared instance; synchronized so two concurrent first calls cannot build
	 * two.
	 */
	public static synchronized AppRunStatManager getInstance() {
		if (instance == null)
			instance = new AppRunStatManager();
		return instance;
	}
	
	@Override
	public Map queryAppRunStats(AppRunDataQuery query) {	
		return queryAppRunDataByParam(query);
	}

	@SuppressWarnings("unchecked")
	public HashMap<Long, MapAppStat> queryAppRunDataByParam(AppRunDataQuery query) {
		// Unchecked cast: a null result is returned as null, and only a non-HashMap result throws
		// ClassCastException here. The Long and MapAppStat types are not checked.
		return (HashMap<Long, MapAppStat>) DbInvokeManager
				.getInstance()
				.runSql("AppRunStatAdapter.QUERY_APPRUN_DATA_BY_PARAM",
						query, 
						SQLType.QUERY,
						"TABLE_NAME_APPRUN");
	}
	
	@Override
	public List loadAppRunList(int count) {
			// count is passed as the query parameter. An empty list gives null rather than an
			// empty list, and so does a list whose first element is not an IAppStat.
			Object result = DbInvokeManager.getInstance().runSql("AppRunStatAdapter.QUERY_APPSTAT_ORDER_BY_RUN_TIMES", count, SQLType.QUERY, "TABLE_NAME_APPRUN");
			if(result != null && result instanceof List<?> && !((List<?>)result).isEmpty() && ((List<?>)result).get(0) instanceof IAppStat){

				@SuppressWarnings("unchecked")
				List<IAppStat> iLoadApps = (List<IAppStat>)result;
				ArrayList<CAppStat> cLoadApps = new ArrayList<CAppStat>();
				for(IAppStat iLoadApp : iLoadApps)
					cLoadApps.add(new CAppStat(iLoadApp));
				return cLoadApps;
			}
			else
				return null;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public Map queryAllAppRunStats() {
		// Same SQL id as loadAppRunList but with a null parameter, and here the result is accepted
		// only as a map with String keys.
		Object result = DbInvokeManager.getInstance().runSql("AppRunStatAdapter.QUERY_APPSTAT_ORDER_BY_RUN_TIMES", null, SQLType.QUERY, "TABLE_NAME_APPRUN");
		if(result != null && result instanceof Map<?, ?> && isMapOfTypes((Map)result, String.class, IAppStat.class)){
			@SuppressWarnings("unchecked")
			Map<String, IAppStat> iLoadApps = (Map<String, IAppStat>)result;
			HashMap<String, CAppStat> cLoadApps = new HashMap<String, CAppStat>();
			for(Map.Entry<String, IAppStat> entry : iLoadApps.entrySet()){
				cLoadApps.put(entry.getKey(), new CAppStat(entry.getValue()));
			}
			return cLoadApps;
		}
		return null;
	}

	
	@Override
	public List loadAllAppRuns() {
		Object result = DbInvokeManager.getInstance().runSql("AppRunStatAdapter.QUERY_APPSTAT_LIMIT_APPS", null, SQLType.QUERY, "TABLE_NAME_APPRUN");
		if(result != null && result instanceof List<?> && !((List<?>)result).isEmpty() && ((List<?>)result).get(0) instanceof IAppStat){

			@SuppressWarnings("unchecked")
			List<IAppStat> iLoadApps = (List<IAppStat>)result;
			ArrayList<CAppStat> cLoadApps = new ArrayList<CAppStat>();
			for(IAppStat iLoadApp : iLoadApps)
				cLoadApps.add(new CAppStat(iLoadApp));
			return cLoadApps;
		}
		else
			return null;
	}

	@Override
	public void saveAppStat(CAppStat appInfo) {
		// Sent as SQLType.OTHER; a null appInfo is ignored and nothing is written.
		if (appInfo != null)
			DbInvokeManager.getInstance().runSql("AppRunStatAdapter.UPDATE_INSERT_APPRUN_INFO", appInfo.toAppStat(), SQLType.OTHER, "TABLE_NAME_APPRUN");
	}
	

	@Override
	public void clearAppRuns() {
		DbInvokeManager.getInstance().runSql("AppRunStatAdapter.DELETE_ALL_APPSTAT_APPS", null, SQLType.DELETE, "TABLE_NAME_APPRUN");
	}
	
	// Checks only the first entry's key and value classes.
	private static boolean isMapOfTypes(Map<?, ?> map, Class<?> keyType, Class<?> valueType){
		// A null or empty map fails the check, so an empty query result makes queryAllAppRunStats
		// return null. isAssignableFrom also accepts subclasses and implementers, such as any
		// IAppStat implementation as the value.
		if(map == null || map.isEmpty())
			return false;
		Object key = map.keySet().iterator().next();
		Object value = map.values().iterator().next();
		return keyType.isAssignableFrom(key.getClass()) && valueType.isAssignableFrom(value.getClass());
	}
	
}
