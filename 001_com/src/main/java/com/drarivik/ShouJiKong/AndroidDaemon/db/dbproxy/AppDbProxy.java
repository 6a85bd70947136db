/*
 * Turns app table requests named by a string into calls on an AppUpgradeDbManager service,
 * converting AppBean2 values to and from CListAppBean along the way. Callers fetch the shared
 * instance with getInstance and must call setService before execute does anything. Until then, and
 * for an empty sql, execute returns null. The branches that take a parameter check its runtime
 * type and do nothing when it does not match. Every helper catches RemoteException, so a failure
 * shows up only as null, zero or nothing written.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.LazyValue;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.service.appdb.AppUpgradeDbManager;
import com.drarivik.ShouJiKong.service.download.CListAppBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Routes app table requests by name to AppUpgradeDbManager. The sql name and the SQLType ordinal are
 * passed through so the service can pick the statement.
 */
public class AppDbProxy implements DbProxy {

	/**
	 * AppDbProxyFactory supplies the value; getInstance simply returns what this holder yields.
	 */
	private static LazyValue<AppDbProxy> instanceHolder = new AppDbProxyFactory();
	AppUpgradeDbManager service = null;

	public static AppDbProxy getInstance() {
		return instanceHolder.get();
	}

	AppDbProxy() {
	}

	public void setService(AppUpgradeDbManager service) {
		this.service = service;
	}

	/**
	 * Returns a List of AppBean2 for the two names sent to listUpgrades, an autoboxed Integer
	 * count for the three package-name names, an AppBean2 for a package lookup and a Map for
	 * ignored apps. It returns null for writes, unmatched names or a parameter of the wrong type.
	 */
	@Override
	public Object execute(String sql, Object parm, SQLType type) {
		Object obj = null;
		if (service != null && !TextUtils.isEmpty(sql)) {
			if (TextUtils.equals(sql, "AppDbAdapter.QUERY_ALL_UPGRADE_APP")
					|| TextUtils
							.equals(sql,
									"AppDbAdapter.DELETE_ALL_UPGRADE_FROM_MARKETLIST")) {
				obj = queryAllUpgradeApps(sql, type);
			} else if (TextUtils
					.equals(sql, "AppDbAdapter.DELETE_APP_FROM_MARKETLIST_BY_PKNAME")
					|| TextUtils.equals(sql, "AppDbAdapter.DEL_IGNORED_APP_BY_PKNAME")
					|| TextUtils.equals(sql, "AppDbAdapter.INSERT_IGNORED_APP")) {
				if (parm instanceof String) {
					obj = countAppByPackage(sql, (String) parm, type);
				}
			} else if (TextUtils.equals(sql, "AppDbAdapter.UPGRADE_OR_INSERT_APP")) {
				if (parm instanceof AppBean2) {
					insertApp(sql, (AppBean2) parm, type);
				}
			} else if (TextUtils.equals(sql, "AppDbAdapter.QUERY_APP_BY_PACKAGENAME")) {
				if (parm instanceof String) {
					obj = queryAppByPackage(sql, (String) parm, type);
				}
			} else if (TextUtils.equals(sql, "AppDbAdapter.DELETE_APP_FROM_MARKETLIST_BY_ID")) {
				if (parm instanceof Integer) {
					deleteAppById(sql, ((Integer) parm).intValue(), type);
				}
			} else if (TextUtils.equals(sql, "AppDbAdapter.UPGRADE_OR_INSERT_APP_ALL")) {
				// Only the list itself is type-checked. Each element must be an AppBean2, or
				// insertAppList throws a ClassCastException that is not caught here.
				if (parm instanceof ArrayList) {
					insertAppList(sql, (ArrayList<AppBean2>) parm, type);
				}
			} else if (TextUtils.equals(sql, "AppDbAdapter.QUERY_IGNORED_APP_ALL")) {
				obj = queryIgnoredApps();
			}
		}
		return obj;
	}

	private void insertApp(String sql, AppBean2 parm, SQLType type) {
		try {
			// type.ordinal() sends the enum's position, so reordering the SQLType constants
			// changes what the service receives.
			service.saveUpgrade(sql, new CListAppBean(parm), type.ordinal());
		} catch (RemoteException e) {
			Log.w("AppDbProxy", "saveUpgrade failed for " + sql, e);
		}

	}
	private void deleteAppById(String sql, int parm, SQLType type){
		try {
			service.updateStatus(sql, parm, type.ordinal());
		} catch (RemoteException e) {
		}
	}

	private void insertAppList(String sql, List<AppBean2> parm,
			SQLType type) {

		if (parm != null) {
			List<CListAppBean> tList = new ArrayList<CListAppBean>();
			for (int i = 0; i < parm.size(); i++) {
				tList.add(new CListAppBean(parm.get(i)));
			}
			try {
				service.saveUpgrades(sql, tList, type.ordinal());
			} catch (RemoteException e) {
			}
		}
	}

	private List<AppBean2> queryAllUpgradeApps(String sql, SQLType type) {

		List<CListAppBean> datas = null;
		try {
			datas = service.listUpgrades(sql, type.ordinal());
		} catch (RemoteException e) {
		}
		// Null entries from the service are skipped, so the result can be shorter than the
		// service's list. Null is returned when the call fails or the service replies null.
		if(datas!=null){
			List<AppBean2> list=new ArrayList<AppBean2>();
			for(int i=0;i<datas.size();i++){
				CListAppBean temp=datas.get(i);
				if(temp!=null){
					list.add(temp.toAppBean());
				}
			}
			return list;
		}else{
			return null;
		}
	}

	private int countAppByPackage(String sql, String pkName, SQLType type) {
		// A failed remote call leaves 0, the same value as a count with no matching rows.
		int i=0;
		try {
			i=service.countUpgrades(sql, pkName, type.ordinal());
		} catch (RemoteException e) {
		}
		return i;
	}
	private AppBean2 queryAppByPackage(String sql, String parm, SQLType type) {
		try {
			CListAppBean appBean=service.findUpgrade(sql, parm, type.ordinal());
			if(appBean!=null){
				return appBean.toAppBean();
			}
		} catch (RemoteException e) {
		}
		return null;
	}
	
	private Map queryIgnoredApps(){
		Map map=null;
		try {
			map = service.getUpgradeMap();
		} catch (RemoteException e) {
		}
		return map;
	}
}
