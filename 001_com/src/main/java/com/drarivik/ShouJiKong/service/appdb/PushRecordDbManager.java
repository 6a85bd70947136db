package com.drarivik.ShouJiKong.service.appdb;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.service.push.CPushRecordBean;

import java.util.List;

/*****
 * Push information record data interface.
 * 
 *
 */
public interface PushRecordDbManager extends IInterface {
	/*****
	 * Get all the push records vector.
	 *******/
	public List<CPushRecordBean> listRecords() throws RemoteException;
	
	/*****
	 * Get all the push records vector with push target and push type specified.
	 *******/
	public List<CPushRecordBean> listRecordsByType(int pushType, String pushTarget) throws RemoteException;
	
	/*****
	 * Get all the push records vector for specified push target.
	 *******/
	public List<CPushRecordBean> listRecordsFor(String pushTarget) throws RemoteException;
	
	/*****
	 * Add a push record.
	 *******/
	public void addRecord(CPushRecordBean record) throws RemoteException;
	
	/*****
	 * Save the push record.
	 *******/
	public void saveRecord(String pushTarget,
			CPushRecordBean record, int pushType) throws RemoteException;
	
	/**
	 * Clear all the push records.
	 */
	public void clearRecords() throws RemoteException;
	
	/*****
	 * Remove the push records with push target and push type specified.
	 *******/
	public void removeRecords(int pushType, String pushTarget) throws RemoteException;
}
