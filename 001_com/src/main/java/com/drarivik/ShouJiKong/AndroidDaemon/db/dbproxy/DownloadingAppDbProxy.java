/*
 * Maps download table requests, named by a string, onto a DownloadDbManager service and converts
 * between DownloadInfo and CDownloadInfo. Unlike the sibling proxies, execute dispatches even when
 * no service is set. Each helper checks for the service itself, then does nothing or returns an
 * empty or null result. The sql name and the SQLType ordinal go with each call, so the service can
 * tell apart variants such as the two update names that share saveTask.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.LazyValue;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.service.appdb.DownloadDbManager;
import com.drarivik.ShouJiKong.service.download.CDownloadInfo;

import java.util.ArrayList;
import java.util.List;

/*
 * Forwards download table requests to the remote service.
 */
public class DownloadingAppDbProxy implements DbProxy {

	private static LazyValue<DownloadingAppDbProxy> instanceHolder = new DownloadingAppDbProxyFactory();
	DownloadDbManager service = null;

	public static DownloadingAppDbProxy getInstance() {
		return instanceHolder.get();
	}

	DownloadingAppDbProxy() {
	}

	public void setService(DownloadDbManager service) {
		this.service = service;
	}

	/**
	 * Returns an ArrayList of DownloadInfo for the load-all name, a DownloadInfo for the two
	 * single lookups, and null for writes, unknown names or a parameter of the wrong type.
	 */
	@Override
	public Object execute(String sql, Object parm, SQLType type) {
		DownloadInfo info;
		Object obj = null;
		if(TextUtils.equals(sql, "DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP")){
			obj=queryAllDownloading();
		}else if(TextUtils.equals(sql, "DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP")
				||TextUtils.equals(sql, "DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP_ALL_COLUMNS")){
			if (parm instanceof DownloadInfo){
				info = (DownloadInfo) parm;
				updateDownloadApp(sql, info, type);
			}				
		}else if(TextUtils.equals(sql, "DownloadingAppDbAdapter.DEL_DOWNLOAD_APP_BY_APPID")){
			if (parm instanceof Integer)
				deleteDownloadByAppId(sql, (Integer)parm, type);
		}else if(TextUtils.equals(sql, "DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_INSTALL_BY_PACKAGENAME")
				||TextUtils.equals(sql, "DownloadingAppDbAdapter.UPDATE_DOWNLOAD_SIG_TO_0_BY_PACKAGENAME")){
			if (parm instanceof String) 
				updateDownloadByPackage(sql, (String)parm, type);
		}else if(TextUtils.equals(sql, "DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID")){
			if (parm instanceof Integer)
				obj = queryDownloadByAppId(sql, (Integer)parm, type);
		}else if(TextUtils.equals(sql, "DownloadingAppDbAdapter.QUERY_INSTALLLED_APP_BY_PACKAGENAME")
				||TextUtils.equals(sql, "DownloadingAppDbAdapter.QUERY_DOWNLOAD_BY_PACKAGENAME")){
			if (parm instanceof String)
				obj = queryDownloadByPackage(sql, (String)parm, type);
		}		
		return obj;
	}
	/**
	 * Never returns null: with no service, a null reply or a RemoteException, the caller gets an
	 * empty list.
	 */
	private ArrayList<DownloadInfo> queryAllDownloading(){//加载下载表中数据
		List<CDownloadInfo> list;
		ArrayList<DownloadInfo> infos = new ArrayList<DownloadInfo>();
		try {
			if(service != null){
			list= service.listTasks();
			if (list!=null) {
				for(int i=0; i<list.size(); i++){
				infos .add(list.get(i).toDbRecord());
				}
				return infos;
			}
			}

		} catch (RemoteException e) {
		}
		return infos;
	}
	private void updateDownloadApp(String sql, DownloadInfo info, SQLType type) {//更新下载表中数据
		try {
			if (service != null)
			service.saveTask(sql, new CDownloadInfo(info), type.ordinal());
		} catch (RemoteException e) {
			Log.e("DownloadingAppDbProxy", "saveTask failed for " + sql, e);
		}
	}
	/**
	 * The delete is sent as updateState with the delete name and ordinal, not as a separate
	 * removal call.
	 */
	private void deleteDownloadByAppId(String sql, int AppId, SQLType type) {//删除下载表中的数据
		try {
			if (service != null)
			service.updateState(sql, AppId, type.ordinal());
		} catch (RemoteException e) {
		}
	}
	/**
	 * Both package-name update names share setTaskPath, so only the sql name tells the service
	 * which update to make.
	 */
	private void updateDownloadByPackage(String sql, String PgName, SQLType type) {//更新下载表中的数据 安装状态和接收签名分享
		try {
			if(service != null)
			service.setTaskPath(sql, PgName, type.ordinal());
		} catch (RemoteException e) {
		}
	}
	private DownloadInfo queryDownloadByAppId(String sql, int AppId, SQLType type) {//id查询下载表中的数据
		CDownloadInfo info=null;
		try {
			if(service != null)
			info = service.findTaskByIndex(sql, AppId, type.ordinal());
			// With no service, info stays null and the method returns null, the same as for a
			// missing row or a failed call.
			if (info!=null) {
				return info.toDbRecord();
			}
		} catch (RemoteException e) {
		}
		return null;
	}
	private DownloadInfo queryDownloadByPackage(String sql, String PgName, SQLType type) {//包名查询下载表中数据
		CDownloadInfo info=null;
		try {
			if(service != null)
			info = service.findTask(sql, PgName, type.ordinal());
			if (info!=null) {
				return info.toDbRecord();
			}
		} catch (RemoteException e) {
		}
		return null;
	}

}
