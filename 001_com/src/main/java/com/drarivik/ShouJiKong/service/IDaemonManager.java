package com.drarivik.ShouJiKong.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.service.apprundb.IAppActionService;
import com.drarivik.ShouJiKong.service.apprundb.IAppMD5Service;
import com.drarivik.ShouJiKong.service.apprundb.IAppMonitorService;
import com.drarivik.ShouJiKong.service.apprundb.IProcessService;
import com.drarivik.ShouJiKong.service.apprundb.IScannerService;
import com.drarivik.ShouJiKong.service.apprundb.IScreenUnlockDataDBManager;
import com.drarivik.ShouJiKong.service.apprundb.ISettingsService;
import com.drarivik.ShouJiKong.service.apprundb.AppRunDbManager;
import com.drarivik.ShouJiKong.service.download.IDownloadService;

/**
 * Calls shared by the local implementation and the cross-process proxy. The stub and proxy tie
 * these methods to transaction codes 1 to 9 in this order, so a new method needs a matching code
 * on both sides.
 */
public interface IDaemonManager extends IInterface {
    /**
     * On the proxy this is thrown when the remote call fails.
     */
    public IDownloadService getDownloadService() throws RemoteException;

    public IAppMonitorService getAppMonitorService() throws RemoteException;
    
    public IScannerService getScannerService() throws RemoteException;
    
    public IAppMD5Service getNetworkService() throws RemoteException;
    
    public IProcessService getProcessService() throws RemoteException;
    
    public ISettingsService getSettingsService() throws RemoteException;
    
    public IAppActionService getRootService() throws RemoteException;
    
    public AppRunDbManager getBackupService() throws RemoteException;
    
    public IScreenUnlockDataDBManager getPowerService() throws RemoteException;
}
