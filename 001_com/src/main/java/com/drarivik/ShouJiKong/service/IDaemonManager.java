/*
 * Declares the nine calls that hand out the daemon's sub-services, each of which returns another
 * Binder-capable interface rather than plain data. Callers use the same methods whether they hold
 * DaemonManagerImpl directly or a DaemonManagerProxy. The versions in DaemonManagerImpl declare no
 * RemoteException, so on the paths shown, the checked exception comes from the proxy's
 * transactions.
 */
package com.drarivik.ShouJiKong.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.service.appdb.AppActionDbManager;
import com.drarivik.ShouJiKong.service.appdb.AppMd5DbManager;
import com.drarivik.ShouJiKong.service.appdb.DownloadDbManager;
import com.drarivik.ShouJiKong.service.appdb.AppUpgradeDbManager;
import com.drarivik.ShouJiKong.service.appdb.IReportDBManager;
import com.drarivik.ShouJiKong.service.apprundb.IScreenUnlockDataDBManager;
import com.drarivik.ShouJiKong.service.appdb.PushRecordDbManager;
import com.drarivik.ShouJiKong.service.apprundb.AppRunDbManager;
import com.drarivik.ShouJiKong.service.download.IDownloadService;

public interface IDaemonManager extends IInterface {
    /**
     * The declared order matches transaction codes 1 to 9 in the stub and the proxy, but nothing
     * in this interface enforces that pairing.
     */
    public IDownloadService getDownloadService() throws RemoteException;

    public DownloadDbManager getAppMonitorService() throws RemoteException;
    
    public IReportDBManager getScannerService() throws RemoteException;
    
    public AppMd5DbManager getNetworkService() throws RemoteException;
    
    public AppUpgradeDbManager getProcessService() throws RemoteException;
    
    public PushRecordDbManager getSettingsService() throws RemoteException;
    
    public AppActionDbManager getRootService() throws RemoteException;
    
    public AppRunDbManager getBackupService() throws RemoteException;
    
    public IScreenUnlockDataDBManager getPowerService() throws RemoteException;
}
