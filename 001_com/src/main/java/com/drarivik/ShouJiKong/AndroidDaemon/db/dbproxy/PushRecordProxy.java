/*
 * Maps push record requests, named by a string, onto a PushRecordDbManager service and converts
 * between PushRecord and CPushRecordBean. The shared instance from getInstance needs setService
 * before use; with no service, execute returns null for every name. Type-and-time requests carry a
 * Map with the keys pushrecord_type and pushrecord_createTime, and the type is parsed as an int.
 * Deleting by type reuses the type query, then removes each record it returns.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy;

import android.os.RemoteException;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecord;
import com.drarivik.ShouJiKong.service.appdb.PushRecordDbManager;
import com.drarivik.ShouJiKong.service.push.CPushRecordBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Routes push record requests to PushRecordDbManager. Only the query names return a value, as an
 * ArrayList of PushRecord; all others return null.
 */
public class PushRecordProxy implements DbProxy {

	private static PushRecordProxy instance = null;
	PushRecordDbManager service=null;

	public void setService(PushRecordDbManager service) {
		this.service = service;
	}

	public static synchronized PushRecordProxy getInstance() {
		if (instance == null) {
			instance = new PushRecordProxy();
		}
		return instance;
	}

	public PushRecordProxy() {
	}

	@Override
	public Object execute(String sql, Object parm, SQLType type) {
		ArrayList<PushRecord> temp = null;
		if (service != null) {
			if (TextUtils.equals(sql, "PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE")) {
				// The String cast is unchecked, so a parameter of another type throws
				// ClassCastException out of execute. A null parameter reaches listRecordsFor.
				temp = queryRecordsByType((String) parm);
			} else if (TextUtils.equals(sql,"PushRecordAdapter.QUERY_RECORD_INFO_BY_VISIBLE")) {
				temp = queryVisibleRecords();
			} else if (TextUtils.equals(sql,"PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE_AND_CREATETIME")) {
				temp = queryRecordsByTypeAndTime((Map<String, String>) parm);
			} else if (TextUtils.equals(sql,"PushRecordAdapter.UPDATE_RECORD_INFO_BY_TYPE")
					|| TextUtils.equals(sql, "PushRecordAdapter.UPDATEORINSERT_RECORD_INFO")
					|| TextUtils.equals(sql, "PushRecordAdapter.UPDATE_RECORD_INFO_BY_TYPE_AND_CREATETIME")) {
				// The three update names share saveRecord and are told apart only by the sql name
				// and ordinal. The insert name below uses addRecord with neither.
				if (parm instanceof PushRecord) {
					updateRecord(sql, (PushRecord) parm , type);
				}
			} else if (TextUtils.equals(sql, "PushRecordAdapter.INSET_RECORD_INFO")) {
				if (parm instanceof PushRecord) {
					insertRecord((PushRecord) parm);
				}
			} else if (TextUtils.equals(sql, "PushRecordAdapter.DEL_RECORD_INFO_BY_TYPE")) {
				// parm is the type as a String; each record of that type is removed.
				if (parm instanceof String) {
					deleteRecordsByType((String) parm);
				}
			} else if (TextUtils.equals(sql,"PushRecordAdapter.DEL_RECORD_INFO_BY_TYPE_AND_CREATETIME")) {
				deleteRecordsByTypeAndTime((Map<String, String>) parm);
			}
		}
		return temp;
	}

	private ArrayList<PushRecord> queryRecordsByType(String parm) {
		try {
			// The service gives null when no record matches; null is returned then, as the
			// table itself answers.
			List<CPushRecordBean> cPushRecordBeans = service.listRecordsFor(parm);
			if (cPushRecordBeans == null) {
				return null;
			}
			ArrayList<PushRecord> records=new ArrayList<PushRecord>();
			for(CPushRecordBean cPushRecordBean:cPushRecordBeans)
			{
				records.add(cPushRecordBean.toRecordBean());
			}
			return records;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * The visible-records name maps to the parameterless listRecords. The reply is converted in
	 * the service's order, and a null reply stays null.
	 */
	private ArrayList<PushRecord> queryVisibleRecords() {
		try {
			List<CPushRecordBean> cPushRecordBeans = service.listRecords();
			if (cPushRecordBeans == null) {
				return null;
			}
			ArrayList<PushRecord> records=new ArrayList<PushRecord>();
			for(CPushRecordBean cPushRecordBean:cPushRecordBeans)
			{
				records.add(cPushRecordBean.toRecordBean());
			}
			return records;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	private ArrayList<PushRecord> queryRecordsByTypeAndTime(Map<String, String> parm) {
		try {
			// For a map with pushrecord_type "3", type is 3 and listRecordsByType(3, createTime)
			// runs. A null or non-numeric type such as "abc" throws NumberFormatException, which
			// is caught below and gives null. A null map throws NullPointerException out of
			// execute.
			int type =Integer.parseInt( parm.get("pushrecord_type"));
			String createTime=parm.get("pushrecord_createTime");
			List<CPushRecordBean> cPushRecordBeans = service.listRecordsByType(type, createTime);
			if (cPushRecordBeans == null) {
				return null;
			}
			ArrayList<PushRecord> records=new ArrayList<PushRecord>();
			for(CPushRecordBean cPushRecordBean:cPushRecordBeans)
			{
				records.add(cPushRecordBean.toRecordBean());
			}
			return records;
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NumberFormatException e){
			e.printStackTrace();
		}
		return null;
	}

	private void updateRecord(String sql, PushRecord parm, SQLType type) {
		try {
			// sql and the ordinal go to saveRecord so the service can tell the three update names
			// apart.
			service.saveRecord(sql,new CPushRecordBean(parm),type.ordinal());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void insertRecord(PushRecord parm) {
		try {
			service.addRecord(new CPushRecordBean(parm));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	private void deleteRecordsByType(String parm){
		try {
			// The service has no delete by type alone, so each record it lists for the type is
			// removed by its type and create time.
			ArrayList<PushRecord> records = queryRecordsByType(parm);
			if (records != null) {
				for (PushRecord record : records) {
					// String.valueOf turns the record's timestamp into text, matching the String
					// create time that removeRecords also takes in deleteRecordsByTypeAndTime. A
					// RemoteException ends the loop and leaves later records in place.
					service.removeRecords(record.getType(), String.valueOf(record.getTimestamp()));
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	private void deleteRecordsByTypeAndTime(Map<String, String> parm){
		try {
			// Parsing works as in queryRecordsByTypeAndTime: a null or non-numeric type is caught
			// and nothing is removed.
			int type=Integer.parseInt( parm.get("pushrecord_type"));
			String createTime=parm.get("pushrecord_createTime");
			service.removeRecords(type, createTime);
		} catch (RemoteException e) {
			e.printStackTrace();
		}catch (NumberFormatException e){
			e.printStackTrace();
		}
	}
}
