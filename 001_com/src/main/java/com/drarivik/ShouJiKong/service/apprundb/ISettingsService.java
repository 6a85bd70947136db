package com.drarivik.ShouJiKong.service.apprundb;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.service.push.CPushRecordBean;

import java.util.List;

/**
 * The daemon's table of push records (TABLE_NAME_PUSHRECORDLIST) as the UI process reaches it
 * through PushRecordProxy.
 */
public interface ISettingsService extends IInterface {
	List<CPushRecordBean> queryRecordsByType(String type) throws RemoteException;

	List<CPushRecordBean> queryVisibleRecords() throws RemoteException;

	List<CPushRecordBean> queryRecordsByTypeAndTime(int type, String createTime) throws RemoteException;

	void insertRecord(CPushRecordBean record) throws RemoteException;

	void updateRecord(String sql, CPushRecordBean record, int type) throws RemoteException;

	void deleteAllRecords() throws RemoteException;

	void deleteRecordsByTypeAndTime(int type, String createTime) throws RemoteException;
}
