/*
 * Forwards app run statistics requests, chosen by string name, to an AppRunDbManager service and
 * converts CAppStat results to AppStat. getInstance lazily creates a shared instance under the
 * class lock, and setService must be called on it before execute does anything; with no service,
 * every call returns null. Run data queries return the service's map as is, with no conversion.
 * Each helper catches RemoteException, so a failed call looks like an empty or null result.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy;

import android.os.RemoteException;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppRunDataQuery;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.MapAppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppStat;
import com.drarivik.ShouJiKong.service.apprundb.AppRunDbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class AppStatProxy implements DbProxy {
	
	private static AppStatProxy instance = null;
	private AppRunDbManager service=null;
	public static synchronized AppStatProxy getInstance(){
		if(instance == null){
			instance = new AppStatProxy();
		}
		return instance;
	}
	
	public AppStatProxy() {
		
	}
	
	public void setService(AppRunDbManager service){
		this.service = service;
	}
	
	@Override
	public Object execute(String sql, Object parm, SQLType type) {
		Object obj = null;
		if(service != null){
			if (TextUtils.equals(sql, "AppRunStatAdapter.QUERY_APPSTAT_ORDER_BY_RUN_TIMES") || 
					TextUtils.equals(sql, "AppRunStatAdapter.QUERY_APPSTAT_ORDER_BY_TOTAL_TIME")) {
				// no count given: all apps keyed by name, otherwise the top apps as a list
				if(parm == null){
					obj = queryAllApps();
				}
				else{
					obj = queryTopApps((Integer)parm);
				}			
			} else if (TextUtils.equals(sql, "AppRunStatAdapter.QUERY_APPSTAT_LIMIT_APPS")) {
				obj = queryLimitApps();
			} else if (TextUtils.equals(sql, "AppRunStatAdapter.QUERY_APPRUN_DATA_BY_PARAM")) {
				// The parameter is cast without a check, so anything but an AppRunDataQuery throws
				// ClassCastException out of execute. A null parameter passes the cast and reaches
				// the service.
				obj = queryRunData((AppRunDataQuery)parm);
			} else if (TextUtils.equals(sql,"AppRunStatAdapter.UPDATE_INSERT_APPRUN_INFO")) {
				// Writes return nothing; insertAppRunInfo ignores a parameter that is not an
				// IAppStat.
				insertAppRunInfo(parm);
			} else if (TextUtils.equals(sql, "AppRunStatAdapter.DELETE_ALL_APPSTAT_APPS")) {
				deleteAllApps();
			}
		}
		return obj;
	}
	
	private void deleteAllApps(){
		try {
			service.clearAppRuns();
		} catch (RemoteException e) {
		}
	}
	private List<AppStat> queryLimitApps() {
		List<CAppStat>list=null;
		try {
			list = service.loadAllAppRuns();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// An empty service list gives an empty list here, whereas queryTopApps and queryAllApps
		// turn an empty result into null.
		List<AppStat> tlist=null;
		if(list!=null)
		{
			tlist = new ArrayList<AppStat>(list.size());
			for (CAppStat stat : list)
				tlist.add(stat.toAppStat());
		}	
		return tlist;
	}

	private List<AppStat> queryTopApps(Integer i){
		List<CAppStat> tlist=null;
		try {
			tlist = service.loadAppRunList(i);
		} catch (RemoteException e) {
		}
		List<AppStat> list=null;
		if(tlist!=null && !tlist.isEmpty()){
			 list = new ArrayList<AppStat>(tlist.size());
			for(CAppStat stat:tlist){
				list.add(stat.toAppStat());
			}
		}
		return list;
	}
	private Map<String, AppStat> queryAllApps(){
		Map<String, CAppStat> tResult=null;
		try {
			tResult = service.queryAllAppRunStats();
		} catch (RemoteException e) {
		}
		Map<String, AppStat> result=null;
		// A null or empty map gives null, so callers must check for null rather than for
		// emptiness.
		if(tResult!=null && !tResult.isEmpty()){
			result=new HashMap<String, AppStat>(tResult.size());
			for(Entry<String, CAppStat> tstat:tResult.entrySet()){
				result.put(tstat.getKey(),tstat.getValue().toAppStat());
			}
		}
		
		return result;
	}
	private Map<Long, MapAppStat> queryRunData(AppRunDataQuery query){
		Map<Long, MapAppStat> stats=null;
		try {
			stats = service.queryAppRunStats(query);
		} catch (RemoteException e) {
		}
		return stats;
	}

	private void insertAppRunInfo(Object object) {

		if (object != null && object instanceof IAppStat) {
			try {
				// The IAppStat is wrapped in a new CAppStat for the service call.
				service.saveAppStat(new CAppStat((IAppStat)object));
			} catch (RemoteException e) {
			}
		}
	}
}
