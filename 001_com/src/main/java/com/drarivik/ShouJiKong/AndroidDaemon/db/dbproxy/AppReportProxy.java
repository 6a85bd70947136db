/*
 * Converts report record requests named by a string into calls on an IReportDBManager service,
 * wrapping AppBean2 values in CListAppBean. setService must be called first; while the service is
 * null, execute returns null for every name. The sql name and the SQLType ordinal travel with each
 * call, so the service side can tell the names apart.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy;

import android.os.RemoteException;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.LazyValue;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.service.appdb.IReportDBManager;
import com.drarivik.ShouJiKong.service.download.CListAppBean;

import java.util.ArrayList;
import java.util.List;

/*
 * Forwards report record table requests to the remote service.
 */
public class AppReportProxy implements DbProxy {

	private static LazyValue<AppReportProxy> instanceHolder = new AppReportProxyFactory();
	IReportDBManager service = null;

	public static AppReportProxy getInstance() {
		return instanceHolder.get();
	}

	AppReportProxy() {
	}

	public void setService(IReportDBManager service) {
		this.service = service;
	}

	/**
	 * Returns a List of AppBean2 for the three list names, an AppBean2 for the two id names, and
	 * null for the insert-or-upgrade name, unknown names or a parameter of the wrong type. All
	 * three list names go through queryAppBeans, including the delete and insert ones.
	 */
	@Override
	public Object execute(String sql, Object parm, SQLType type) {
		Object obj = null;
		if (service != null) {
			if (TextUtils.equals(sql, "AppReportAdapter.INSERT_OR_UPGRADE_REPORT_APP")) {
				if (parm instanceof AppBean2) {
					insertOrUpgradeReportApp(sql, (AppBean2) parm, type);
				}
			} else if (TextUtils.equals(sql, "AppReportAdapter.QUERY_REPORT_APP_BY_IDS")
					|| TextUtils.equals(sql, "AppReportAdapter.DEL_REPORT_APP_BY_APPIDS")
					|| TextUtils.equals(sql, "AppReportAdapter.INSERT_ALL_REPORT_APP_BY_ONETIME")) {
				if (parm instanceof ArrayList) {
					obj = insertAllReportApps(sql, (ArrayList<AppBean2>) parm, type);
				}
			} else if (TextUtils.equals(sql, "AppReportAdapter.QUERY_REPORT_APP_BY_ID")
					|| TextUtils.equals(sql, "AppReportAdapter.DEL_REPORT_APP_BY_APPID")) {
				if (parm instanceof Integer) {
					obj = queryReportAppById(sql, (Integer) parm, type);
				}
			}
		}
		return obj;
	}

	private void insertOrUpgradeReportApp(String sql, AppBean2 appBean, SQLType type) {
		try {
			service.saveAppBean(sql, new CListAppBean(appBean), type.ordinal());
		} catch (RemoteException e) {
		}
	}

	private List<AppBean2> insertAllReportApps(String sql, List<AppBean2> parm, SQLType type) {
		List<CListAppBean> list;
		try {
			List<CListAppBean> tList = new ArrayList<CListAppBean>();
			for (int i = 0; i < parm.size(); i++) {
				tList.add(new CListAppBean(parm.get(i)));
			}
			// A RemoteException here yields null through the catch below, as does a null reply. An
			// empty reply gives an empty list.
			list = service.queryAppBeans(sql, tList, type.ordinal());

			if (list != null) {
				List<AppBean2> data = new ArrayList<AppBean2>();
				for (int i = 0; i < list.size(); i++) {
					data.add(list.get(i).toAppBean());
				}
				return data;
			} else {
				return null;
			}
		} catch (RemoteException e) {
		}
		return null;
	}

	private AppBean2 queryReportAppById(String sql, int parm, SQLType type) {

		try {
			// A null result and a RemoteException both give null, so the caller cannot tell a
			// missing row from a failed call.
			CListAppBean appBean = service.getAppBean(sql, parm, type.ordinal());
			if (appBean != null) {
				return appBean.toAppBean();
			}
		} catch (RemoteException e) {
		}
		return null;
	}
}
