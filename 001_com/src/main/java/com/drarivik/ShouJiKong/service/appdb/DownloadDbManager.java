package com.drarivik.ShouJiKong.service.appdb;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.service.download.CDownloadInfo;

import java.util.List;

/**
 * Download related database access interface.
 *
 */
public interface DownloadDbManager extends IInterface {
	/**Get all the task information vector.
	 */
	public List<CDownloadInfo> listTasks() throws RemoteException;
	
	/**save the download task.
	 * 
	 * @param filePath the file path of the download
	 * @param info the download task object
	 */
	public void saveTask(String filePath, CDownloadInfo info, int versionCode) throws RemoteException;
	
	/*****
	 * Update state of the task.
	 * *******/
	public void updateState(String filePath, int state, int versionCode) throws RemoteException;
	
	/*****
	 * Modify download file path of the task.
	 *******/
	public void setTaskPath(String filePathOriginal, String filePathNew, int versionCode) throws RemoteException;
	
	/*****
	 * Get task download information.
	 *******/
	public CDownloadInfo findTaskByIndex(String packageName, int appId, int versionCode) throws RemoteException;
	
	/*****
	 * Query the tasks by specifying the package name, module id, i.e., index, and client version code.
	 *******/
	public CDownloadInfo findTask(String packageName, String index, int versionCode) throws RemoteException;
}
