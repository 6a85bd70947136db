/*
 * Provides the single in-process implementation of the daemon's service directory: a lazily
 * created instance whose nine getters each return whatever another class's getInstance() gives.
 * Because it extends DaemonManagerStub, this same object is also the Binder that other processes
 * reach. The stub's onTransact calls these getters and sends their binders back to the caller.
 */
package com.drarivik.ShouJiKong.service;

import com.drarivik.ShouJiKong.service.appdb.AppActionDbManager;
import com.drarivik.ShouJiKong.service.appdb.AppMd5DbManager;
import com.drarivik.ShouJiKong.service.appdb.DownloadDbManager;
import com.drarivik.ShouJiKong.service.appdb.AppUpgradeDbManager;
import com.drarivik.ShouJiKong.service.appdb.IReportDBManager;
import com.drarivik.ShouJiKong.service.apprundb.IScreenUnlockDataDBManager;
import com.drarivik.ShouJiKong.service.appdb.PushRecordDbManager;
import com.drarivik.ShouJiKong.service.appdb.MarketAppListDbImpl;
import com.drarivik.ShouJiKong.service.apprundb.AppMd5Manager;
import com.drarivik.ShouJiKong.service.appdb.DownloadingAppDbImpl;
import com.drarivik.ShouJiKong.service.apprundb.AppRunDbManager;
import com.drarivik.ShouJiKong.service.apprundb.AppRunStatManager;
import com.drarivik.ShouJiKong.service.apprundb.MarketReportAppManager;
import com.drarivik.ShouJiKong.service.apprundb.PushRecordManager;
import com.drarivik.ShouJiKong.service.apprundb.RootServiceImpl;
import com.drarivik.ShouJiKong.service.apprundb.ScreenUnlockDataManager;
import com.drarivik.ShouJiKong.service.download.DownloadServiceImpl;
import com.drarivik.ShouJiKong.service.download.IDownloadService;

public class DaemonManagerImpl extends DaemonManagerStub {
    /**
     * Created on the first getInstance() call and never reset, so every later caller gets the same
     * object.
     */
    static private DaemonManagerImpl instance;

    /**
     * Synchronized so that two threads racing on the first call cannot each build an instance,
     * which would attach two separate Binders.
     */
    static synchronized public DaemonManagerImpl getInstance() {
        if (instance == null) {
            instance = new DaemonManagerImpl();
        }
        return instance;
    }

    /**
     * Private, so getInstance() is the only way to get an instance. The implicit super() call
     * still runs the stub constructor, which attaches this object as the local IDaemonManager.
     */
    private DaemonManagerImpl() {
    }

    @Override
    public IDownloadService getDownloadService() {
        return DownloadServiceImpl.getInstance();
    }
    
    @Override
    public DownloadDbManager getAppMonitorService() {
        return DownloadingAppDbImpl.getInstance();
    }
    
    @Override
    public IReportDBManager getScannerService(){
    	return MarketReportAppManager.getInstance();
    }
    
    @Override
    public AppMd5DbManager getNetworkService(){
       return AppMd5Manager.getInstance();
    }
    
    @Override
    public AppUpgradeDbManager getProcessService(){
    	return MarketAppListDbImpl.getInstance();
    }
    
    @Override
    public PushRecordDbManager getSettingsService(){
    	return PushRecordManager.getInstance();
    }
    
    @Override
    public AppActionDbManager getRootService(){
        return RootServiceImpl.getInstance();
    }
    
    @Override
    public AppRunDbManager getBackupService(){
    	return AppRunStatManager.getInstance();
    }
    
    @Override
    public IScreenUnlockDataDBManager getPowerService(){
    	return ScreenUnlockDataManager.getInstance();
    }
}
