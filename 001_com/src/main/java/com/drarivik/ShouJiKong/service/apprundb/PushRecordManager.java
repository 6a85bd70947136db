/*
 * Manages push records in the push record list table through DbInvokeManager. The list methods run
 * fixed queries and wrap each PushRecord in a CPushRecordBean, and the write methods convert a
 * bean back with toRecordBean. clearRecords ties the two together: it lists the visible records
 * and deletes each by the same type and create-time pair that listRecordsByType filters on.
 */
package com.drarivik.ShouJiKong.service.apprundb;

import com.drarivik.ShouJiKong.service.appdb.PushDBManagerStub;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecord;
import com.drarivik.ShouJiKong.service.push.CPushRecordBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PushRecordManager extends PushDBManagerStub
{
	private static PushRecordManager instance = null;
	
	/**
	 * Created lazily once; the private constructor keeps this the only instance.
	 */
	public static synchronized PushRecordManager getInstance() {
		if(instance == null)
			instance = new PushRecordManager();
		return instance;
	}
	
	private PushRecordManager(){}

	@Override
	public List<CPushRecordBean> listRecordsFor(String type) {
		Object result = DbInvokeManager.getInstance().runSql("PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE", type, SQLType.QUERY, "TABLE_NAME_PUSHRECORDLIST");
		// null means the query returned nothing, a result that is not an ArrayList, or a record
		// that failed to convert. An empty ArrayList gives an empty list.
		if(result != null){
			try{
				@SuppressWarnings("unchecked")
				ArrayList<PushRecord> records = (ArrayList<PushRecord>)result;
				List<CPushRecordBean> cPushRecordBeans = new ArrayList<CPushRecordBean>();
				for(int i = 0; i < records.size(); ++i){
					cPushRecordBeans.add(new CPushRecordBean(records.get(i)));
				}
				return cPushRecordBeans;
			}
			catch(Exception e){
				return null;
			}
		}
		else
			return null;
	}
	
	@Override 
	public List<CPushRecordBean> listRecords(){
		// "1" selects the visible records; clearRecords removes the records this returns.
		Object result = DbInvokeManager.getInstance().runSql("PushRecordAdapter.QUERY_RECORD_INFO_BY_VISIBLE", String.valueOf(1), SQLType.QUERY, "TABLE_NAME_PUSHRECORDLIST");
		if(result != null){
			try{
				@SuppressWarnings("unchecked")
				ArrayList<PushRecord> records = (ArrayList<PushRecord>)result;
				List<CPushRecordBean> cPushRecordBeans = new ArrayList<CPushRecordBean>();
				for(int i = 0; i < records.size(); ++i){
					cPushRecordBeans.add(new CPushRecordBean(records.get(i)));
				}
				return cPushRecordBeans;
			}
			catch(Exception e){
				return null;
			}
		}
		else
			return null;	
	}

	@Override
	public List<CPushRecordBean> listRecordsByType(int type,
			String createTime) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		// The keys pushrecord_type and pushrecord_createTime are the parameter names the SQL id
		// receives, and removeRecords builds the same map. The int type is sent as text, e.g. 3
		// becomes "3".
		params.put("pushrecord_type", String.valueOf(type));
		params.put("pushrecord_createTime", createTime);
		Object result = DbInvokeManager.getInstance().runSql("PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE_AND_CREATETIME", params, SQLType.QUERY, "TABLE_NAME_PUSHRECORDLIST");
		if(result != null){
			try{
				@SuppressWarnings("unchecked")
				ArrayList<PushRecord> records = (ArrayList<PushRecord>)result;
				List<CPushRecordBean> cPushRecordBeans = new ArrayList<CPushRecordBean>();
				for(int i = 0; i < records.size(); ++i){
					cPushRecordBeans.add(new CPushRecordBean(records.get(i)));
				}
				return cPushRecordBeans;
			}
			catch(Exception e){
				return null;
			}
		}
		else
			return null;		
	}

	@Override
	public void addRecord(CPushRecordBean record) {
		// Unlike saveRecord, there is no null check here, so record must not be null.
		DbInvokeManager.getInstance().runSql("PushRecordAdapter.INSET_RECORD_INFO", record.toRecordBean(), SQLType.INSERT, "TABLE_NAME_PUSHRECORDLIST");		
	}

	@Override
	public void saveRecord(String sqlID, CPushRecordBean record, int sqlType) {
		// An empty SQL id or a null record makes this a no-op; sqlType must be a valid index into
		// SQLType.values.
		if(TextUtils.isEmpty(sqlID) ||record==null)
			return;
		DbInvokeManager.getInstance().runSql(sqlID, record.toRecordBean(), SQLType.values[sqlType], "TABLE_NAME_PUSHRECORDLIST");
	}

	@Override
	public void removeRecords(int type, String createTime) {
		if(createTime==null)
			return;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pushrecord_type", String.valueOf(type));
		params.put("pushrecord_createTime", createTime);
		// Deletes by type and create time together, with a parameter map that mirrors
		// listRecordsByType.
		DbInvokeManager.getInstance().runSql("PushRecordAdapter.DEL_RECORD_INFO_BY_TYPE_AND_CREATETIME", params, SQLType.DELETE, "TABLE_NAME_PUSHRECORDLIST");
	}

	@Override
	public void clearRecords() {
		// Each visible record is removed by its type and create time.
		List<CPushRecordBean> records = listRecords();
		if(records != null){
			for(int i = 0; i < records.size(); ++i){
				PushRecord record = records.get(i).toRecordBean();
				// The timestamp is passed as decimal text, e.g. 1500 becomes "1500", which is the
				// String createTime that removeRecords expects. A null list from listRecords
				// removes nothing.
				removeRecords(record.getType(), String.valueOf(record.getTimestamp()));
			}
		}
	}
}
