package com.drarivik.ShouJiKong.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.service.apprundb.IAppActionService;
import com.drarivik.ShouJiKong.service.apprundb.IAppMD5Service;
import com.drarivik.ShouJiKong.service.apprundb.IAppMonitorService;
import com.drarivik.ShouJiKong.service.apprundb.IProcessService;
import com.drarivik.ShouJiKong.service.apprundb.IScannerService;
import com.drarivik.ShouJiKong.service.apprundb.IScreenUnlockDataDBManager;
import com.drarivik.ShouJiKong.service.apprundb.IScreenUnlockDataDBManagerStub;
import com.drarivik.ShouJiKong.service.apprundb.ISettingsService;
import com.drarivik.ShouJiKong.service.apprundb.AppRunDbManager;
import com.drarivik.ShouJiKong.service.apprundb.AppRunDbManagerStub;
import com.drarivik.ShouJiKong.service.apprundb.AppListDbBase;
import com.drarivik.ShouJiKong.service.apprundb.AppMonitorServiceStub;
import com.drarivik.ShouJiKong.service.apprundb.NetworkServiceStub;
import com.drarivik.ShouJiKong.service.apprundb.RootServiceStub;
import com.drarivik.ShouJiKong.service.apprundb.ScannerServiceStub;
import com.drarivik.ShouJiKong.service.apprundb.SettingsServiceStub;
import com.drarivik.ShouJiKong.service.download.IDownloadService;
import com.drarivik.ShouJiKong.service.download.DownloadServiceStub;

/**
 * Client side used when the daemon lives in another process. Every call is a synchronous
 * transaction on the remote binder, and the returned binder is wrapped for that service's own
 * interface.
 */
class DaemonManagerProxy implements IDaemonManager {
    private IBinder remoteBinder;

    DaemonManagerProxy(IBinder obj) {
        this.remoteBinder = obj;
    }
    
    @Override
    public IBinder asBinder() {
        return remoteBinder;
    }
    
    @Override
    public IDownloadService getDownloadService() throws RemoteException { 
        // Both parcels come from a pool. They go back in the finally block even when transact or
        // readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Must come first, because the stub's enforceInterface reads this token before
            // anything else.
            data.writeInterfaceToken(DaemonManagerStub.DESCRIPTOR);
            // Code 1 must match the stub's case 1. Flags 0 blocks until the reply is filled in.
            remoteBinder.transact(1, data, reply, 0);
            // Rethrows an exception the remote side wrote in place of the no-exception marker, so
            // a failure is never read as a binder.
            reply.readException();
            // Each service's own stub wraps the binder. A null result on the remote side arrives
            // here as a null binder.
            return DownloadServiceStub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    @Override
    public IAppMonitorService getAppMonitorService() throws RemoteException { 
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DaemonManagerStub.DESCRIPTOR);
            remoteBinder.transact(2, data, reply, 0);
            reply.readException();
            return AppMonitorServiceStub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

	@Override
	public IScannerService getScannerService() throws RemoteException {
		 Parcel data = Parcel.obtain();
	        Parcel reply = Parcel.obtain();
	        try {
	            data.writeInterfaceToken(DaemonManagerStub.DESCRIPTOR);
	            // Codes 3 to 9 follow the same rules as code 1. Each number has to stay in step
	            // with the case of the same number in the stub.
	            remoteBinder.transact(3, data, reply, 0);
	            reply.readException();
	            return ScannerServiceStub.asInterface(reply.readStrongBinder());
	        } finally {
	            reply.recycle();
	            data.recycle();
	        }
	}

	@Override
	public IAppMD5Service getNetworkService() throws RemoteException {
		 Parcel data = Parcel.obtain();
	        Parcel reply = Parcel.obtain();
	        try {
	            data.writeInterfaceToken(DaemonManagerStub.DESCRIPTOR);
	            remoteBinder.transact(4, data, reply, 0);
	            reply.readException();
	            return NetworkServiceStub.asInterface(reply.readStrongBinder());
	        } finally {
	            reply.recycle();
	            data.recycle();
	        }
	}

	@Override
	public IProcessService getProcessService() throws RemoteException {
		Parcel data = Parcel.obtain();
	        Parcel reply = Parcel.obtain();
	        try {
	            data.writeInterfaceToken(DaemonManagerStub.DESCRIPTOR);
	            remoteBinder.transact(5, data, reply, 0);
	            reply.readException();
	            return AppListDbBase.asInterface(reply.readStrongBinder());
	        } finally {
	            reply.recycle();
	            data.recycle();
	        }
	}

	@Override
	public ISettingsService getSettingsService() throws RemoteException {
		Parcel data = Parcel.obtain();
	        Parcel reply = Parcel.obtain();
	        try {
	            data.writeInterfaceToken(DaemonManagerStub.DESCRIPTOR);
	            remoteBinder.transact(6, data, reply, 0);
	            reply.readException();
	            return SettingsServiceStub.asInterface(reply.readStrongBinder());
	        } finally {
	            reply.recycle();
	            data.recycle();
	        }
	}

	@Override
	public IAppActionService getRootService() throws RemoteException {
		Parcel data = Parcel.obtain();
	        Parcel reply = Parcel.obtain();
	        try {
	            data.writeInterfaceToken(DaemonManagerStub.DESCRIPTOR);
	            remoteBinder.transact(7, data, reply, 0);
	            reply.readException();
	            return RootServiceStub.asInterface(reply.readStrongBinder());
	        } finally {
	            reply.recycle();
	            data.recycle();
	        }
	}

	@Override
	public AppRunDbManager getBackupService() throws RemoteException {
		Parcel data = Parcel.obtain();
	        Parcel reply = Parcel.obtain();
	        try {
	            data.writeInterfaceToken(DaemonManagerStub.DESCRIPTOR);
	            remoteBinder.transact(8, data, reply, 0);
	            reply.readException();
	            // Wrapped by AppRunDbManagerStub, matching the type the stub's case 8 sends.
	            return AppRunDbManagerStub.asInterface(reply.readStrongBinder());
	        } finally {
	            reply.recycle();
	            data.recycle();
	        }
	}

	@Override
	public IScreenUnlockDataDBManager getPowerService() throws RemoteException {
		Parcel data = Parcel.obtain();
	        Parcel reply = Parcel.obtain();
	        try {
	            data.writeInterfaceToken(DaemonManagerStub.DESCRIPTOR);
	            remoteBinder.transact(9, data, reply, 0);
	            reply.readException();
	            return IScreenUnlockDataDBManagerStub.asInterface(reply.readStrongBinder());
	        } finally {
	            reply.recycle();
	            data.recycle();
	        }
	}
	
}
