/*
 * Stores and looks up market app records in the MD5 app list table for callers that work with
 * CListAppBean objects. Each method converts between CListAppBean and AppInfo and passes the work
 * to DbInvokeManager.runSql. The caller chooses the SQL id and the SQLType ordinal, except
 * getMd5Map, which always runs a fixed query over the whole table.
 */
package com.drarivik.ShouJiKong.service.apprundb;

import com.drarivik.ShouJiKong.service.appdb.AppMd5DbManagerStub;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.AppUpgradeBeanAdapter;
import com.drarivik.ShouJiKong.service.download.CListAppBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppMd5Manager extends AppMd5DbManagerStub {

	private static AppMd5Manager instance = null;

	/**
	 * Created lazily on the first call and synchronized, so concurrent first calls still share one
	 * instance; the private constructor blocks any other instance.
	 */
	public static synchronized AppMd5Manager getInstance() {
		if (instance == null)
			instance = new AppMd5Manager();
		return instance;
	}

	private AppMd5Manager() {

	}

	@Override
	public void saveListApp(String sqlID, CListAppBean appInfo, int type) {
		if(sqlID != null && appInfo != null){
			// type indexes SQLType.values, so it must be a valid ordinal or the lookup throws
			// ArrayIndexOutOfBoundsException.
			DbInvokeManager.getInstance().runSql(sqlID, appInfo.toAppInfo(), SQLType.values[type], "TABLE_NAME_MARKETMD5APPLIST");
		}
	}
	
	@Override
	public void saveListApps(String sqlID, List<CListAppBean> apps, int type){
		if(sqlID != null && apps != null){
			List<AppInfo> appInfos = new ArrayList<AppInfo>();
			for(int i = 0; i < apps.size(); ++i){
				appInfos.add(apps.get(i).toAppInfo());
			}
			DbInvokeManager.getInstance().runSql(sqlID, appInfos, SQLType.values[type], "TABLE_NAME_MARKETMD5APPLIST");
		}
	}

	@Override
	public CListAppBean queryListApp(String sqlID, String md5, int type) {
		CListAppBean result = null;
		if(sqlID != null && !TextUtils.isEmpty(md5)){
			Object obj = DbInvokeManager.getInstance().runSql(sqlID,md5,SQLType.values[type],"TABLE_NAME_MARKETMD5APPLIST");
			if(obj != null){
				try{
					// A result of any other class counts as not found: the ClassCastException is
					// swallowed and null is returned.
					AppInfo appInfo = (AppInfo)obj;
					result = new CListAppBean(appInfo);
				}
				catch(ClassCastException e){
				}
			}
		}
		return result;
	}

	@Override
	public Map getMd5Map() {
		Object result = DbInvokeManager.getInstance().runSql("AppMD5Adapter.QUERY_ALL_APP_MD5", null, SQLType.QUERY,"TABLE_NAME_MARKETMD5APPLIST");
		if(result != null){
			try{
				@SuppressWarnings("unchecked")
				HashMap<String, AppInfo>	appMD5Maps =(HashMap<String, AppInfo>)result;
				HashMap<String, CListAppBean> map = new HashMap<String, CListAppBean>();
				for(Map.Entry<String, AppInfo> entry : appMD5Maps.entrySet()){
					// Values are wrapped in AppUpgradeBeanAdapter first, unlike queryListApp,
					// which builds the bean from the AppInfo directly.
					map.put(entry.getKey(), new CListAppBean(new AppUpgradeBeanAdapter(entry.getValue())));

				}
				return map;
			}
			catch(ClassCastException e){
				return null;
			}
		}
		else
			return null;
	}

}
