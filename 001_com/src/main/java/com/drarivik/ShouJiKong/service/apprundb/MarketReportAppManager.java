/*
 * Stores and fetches report app records in the market reports app list table. The caller chooses
 * the SQL id and the SQLType ordinal for each call. Beans are turned into AppInfo for the
 * database, and results are turned back into CListAppBean; any failure while converting a result
 * yields null.
 */
package com.drarivik.ShouJiKong.service.apprundb;

import com.drarivik.ShouJiKong.service.appdb.ReportDBManagerStub;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.service.download.CListAppBean;

import java.util.ArrayList;
import java.util.List;

public class MarketReportAppManager extends ReportDBManagerStub {

	private static MarketReportAppManager instance = null;

	public static synchronized MarketReportAppManager getInstance() {
		if (instance == null)
			instance = new MarketReportAppManager();
		return instance;
	}

	private MarketReportAppManager() {

	}

	@Override
	public void saveAppBean(String sqlID, CListAppBean appInfo, int type) {
		// Only the SQL id is checked. appInfo is converted before the call, so it must not be
		// null.
		if(!TextUtils.isEmpty(sqlID)){
			DbInvokeManager.getInstance().runSql(sqlID, appInfo.toAppInfo(), SQLType.values[type], "TABLE_NAME_MARKETREPORTSAPPLIST");
		}
	}

	@Override
	public List<CListAppBean> queryAppBeans(String sqlID, List<CListAppBean> recommendApps, int type) {
		if(!TextUtils.isEmpty(sqlID)){
			List<AppInfo> apps = new ArrayList<AppInfo>();
			// recommendApps must not be null; an empty list still runs the query with an empty
			// parameter list.
			for(int i = 0; i < recommendApps.size(); ++i){
				apps.add(recommendApps.get(i).toAppInfo());
			}
			// The converted list itself is the query parameter, and the result is expected as an
			// ArrayList of AppInfo.
			Object result = DbInvokeManager.getInstance().runSql(sqlID,apps,SQLType.values[type],"TABLE_NAME_MARKETREPORTSAPPLIST");
			if(result != null){
				try{
					@SuppressWarnings("unchecked")
					List<AppInfo> cAppInfos = (ArrayList<AppInfo>)result;
					List<CListAppBean> cListAppBeans = new ArrayList<CListAppBean>();
					for(int i = 0; i < cAppInfos.size(); ++i){
						cListAppBeans.add(new CListAppBean(cAppInfos.get(i)));
					}
					return cListAppBeans;
				}
				catch(Exception e){
					return null;
				}
			}
			else
				return null;
		}	
		else
			return null;
	}


	@Override
	public CListAppBean getAppBean(String sqlID, int id, int type) {
		CListAppBean result = null;
		if(!TextUtils.isEmpty(sqlID)){
			// id is sent as the parameter. A result that is not an AppInfo is caught and gives
			// null, as does an empty SQL id.
			Object obj = DbInvokeManager.getInstance().runSql(sqlID,id,SQLType.values[type],"TABLE_NAME_MARKETREPORTSAPPLIST");
			if(obj != null){
				try{
					AppInfo appInfo = (AppInfo)obj;

					result = new CListAppBean(appInfo);
				}
				catch(Exception e){
					return null;
				}
			}
		}
		return result;
	}
}
