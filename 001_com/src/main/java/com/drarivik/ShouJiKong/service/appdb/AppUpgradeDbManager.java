package com.drarivik.ShouJiKong.service.appdb;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.service.download.CListAppBean;

import java.util.List;
import java.util.Map;

/**
 * App upgrade db manager interface. Proxies for the app upgrade db manage stubs need to implement it.
 * 
 */
public interface AppUpgradeDbManager extends IInterface {
	/**
	 * Save the upgrade information.
	 * 
	 * @param packageName the package name
	 * @param appInfo the upgrade information
	 * @param appStatus the upgrading status
	 */
	public void saveUpgrade(String packageName, CListAppBean appInfo, int appStatus) throws RemoteException;
	
	/**
	 * Modify the upgrading status of a record.
	 * 
	 * @param packageName the package name
	 * @param appStatus the modified upgrading status
	 */
	public void updateStatus(String packageName, int appStatus, int versionCode) throws RemoteException;
	
	/**
	 * Save upgrading information.
	 * 
	 * @param packageName the package name
	 * @param appAppStatus the upgrade information list
	 */
	public void saveUpgrades(String packageName,
			List<CListAppBean> appAppStatus, int versionCode) throws RemoteException;
	
	/**
	 * Get all the upgrading information vector.
	 */
	public List<CListAppBean> listUpgrades(String packageName, int versionCode) throws RemoteException;
	
	/**
	 * Get the number of records found by package name and moduleId.
	 */
	public int countUpgrades(String packageName, String moduleId, int versionCode) throws RemoteException;
	
	/**
	 * Do search by package name and module id.
	 */
	public CListAppBean findUpgrade(String packageName, String moduleId, int versionCode) throws RemoteException;

	/**
	 * Get the hashmap of upgrading data.
	 */
	public Map getUpgradeMap()throws RemoteException;
}
