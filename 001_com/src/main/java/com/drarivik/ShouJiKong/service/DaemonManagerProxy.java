/*
 * Client side of the daemon directory: it wraps an IBinder from another process and turns each of
 * the nine getters into a blocking Binder transaction. Each method follows the same steps: obtain
 * request and reply parcels, write the interface token, transact with a fixed code, rethrow any
 * remote exception, and then wrap the returned binder with the matching stub's asInterface. The
 * codes 1 to 9 must stay in step with the case labels in DaemonManagerStub.onTransact. Changing
 * one side alone sends calls to the wrong getter, or to the default handler.
 */
package com.drarivik.ShouJiKong.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.service.appdb.AppActionDbManager;
import com.drarivik.ShouJiKong.service.appdb.AppMd5DbManager;
import com.drarivik.ShouJiKong.service.appdb.DownloadDbManager;
import com.drarivik.ShouJiKong.service.appdb.AppUpgradeDbManager;
import com.drarivik.ShouJiKong.service.appdb.IReportDBManager;
import com.drarivik.ShouJiKong.service.apprundb.IScreenUnlockDataDBManager;
import com.drarivik.ShouJiKong.service.apprundb.IScreenUnlockDataDBManagerStub;
import com.drarivik.ShouJiKong.service.appdb.PushRecordDbManager;
import com.drarivik.ShouJiKong.service.apprundb.AppRunDbManager;
import com.drarivik.ShouJiKong.service.apprundb.AppRunDbManagerStub;
import com.drarivik.ShouJiKong.service.appdb.AppUpgradeDbStub;
import com.drarivik.ShouJiKong.service.appdb.DownloadDbStub;
import com.drarivik.ShouJiKong.service.appdb.AppMd5DbManagerStub;
import com.drarivik.ShouJiKong.service.appdb.AppActionDbManagerStub;
import com.drarivik.ShouJiKong.service.appdb.ReportDBManagerStub;
import com.drarivik.ShouJiKong.service.appdb.PushDBManagerStub;
import com.drarivik.ShouJiKong.service.download.IDownloadService;
import com.drarivik.ShouJiKong.service.download.DownloadServiceStub;

/**
 * Only created by DaemonManagerStub.asInterface, when the binder has no local IDaemonManager in
 * this process.
 */
class DaemonManagerProxy implements IDaemonManager {
    /**
     * Not checked here. asInterface returns null for a null binder instead of building a proxy
     * around it.
     */
    private IBinder remoteBinder;

    DaemonManagerProxy(IBinder obj) {
        this.remoteBinder = obj;
    }
    
    @Override
    public IBinder asBinder() {
        // Returns the wrapped remote binder, so writing this proxy into another parcel passes the
        // original remote object along.
        return remoteBinder;
    }
    
    @Override
    public IDownloadService getDownloadService() throws RemoteException { 
        // Parcels come from a pool, and the finally block recycles both of them even when transact
        // or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token is what lets the stub's enforceInterface reject a request that was meant
            // for another interface.
            data.writeInterfaceToken(DaemonManagerStub.DESCRIPTOR);
            // Code 1 pairs with case 1 in onTransact. Flag 0 makes the call block until the reply
            // arrives.
            remoteBinder.transact(1, data, reply, 0);
            // Must come before readStrongBinder, because the stub writes its no-exception marker
            // first and the binder after it. An exception written by the remote side is rethrown
            // here.
            reply.readException();
            // The stub writes a null binder when its getter returns null, and the result then
            // depends on DownloadServiceStub.asInterface.
            return DownloadServiceStub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
    
    @Override
    public DownloadDbManager getAppMonitorService() throws RemoteException { 
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DaemonManagerStub.DESCRIPTOR);
            remoteBinder.transact(2, data, reply, 0);
            reply.readException();
            return DownloadDbStub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

	@Override
	public IReportDBManager getScannerService() throws RemoteException {
		 Parcel data = Parcel.obtain();
	        Parcel reply = Parcel.obtain();
	        try {
	            data.writeInterfaceToken(DaemonManagerStub.DESCRIPTOR);
	            remoteBinder.transact(3, data, reply, 0);
	            reply.readException();
	            return ReportDBManagerStub.asInterface(reply.readStrongBinder());
	        } finally {
	            reply.recycle();
	            data.recycle();
	        }
	}

	@Override
	public AppMd5DbManager getNetworkService() throws RemoteException {
		 Parcel data = Parcel.obtain();
	        Parcel reply = Parcel.obtain();
	        try {
	            data.writeInterfaceToken(DaemonManagerStub.DESCRIPTOR);
	            remoteBinder.transact(4, data, reply, 0);
	            reply.readException();
	            return AppMd5DbManagerStub.asInterface(reply.readStrongBinder());
	        } finally {
	            reply.recycle();
	            data.recycle();
	        }
	}

	@Override
	public AppUpgradeDbManager getProcessService() throws RemoteException {
		Parcel data = Parcel.obtain();
	        Parcel reply = Parcel.obtain();
	        try {
	            data.writeInterfaceToken(DaemonManagerStub.DESCRIPTOR);
	            remoteBinder.transact(5, data, reply, 0);
	            reply.readException();
	            return AppUpgradeDbStub.asInterface(reply.readStrongBinder());
	        } finally {
	            reply.recycle();
	            data.recycle();
	        }
	}

	@Override
	public PushRecordDbManager getSettingsService() throws RemoteException {
		Parcel data = Parcel.obtain();
	        Parcel reply = Parcel.obtain();
	        try {
	            data.writeInterfaceToken(DaemonManagerStub.DESCRIPTOR);
	            remoteBinder.transact(6, data, reply, 0);
	            reply.readException();
	            return PushDBManagerStub.asInterface(reply.readStrongBinder());
	        } finally {
	            reply.recycle();
	            data.recycle();
	        }
	}

	@Override
	public AppActionDbManager getRootService() throws RemoteException {
		Parcel data = Parcel.obtain();
	        Parcel reply = Parcel.obtain();
	        try {
	            data.writeInterfaceToken(DaemonManagerStub.DESCRIPTOR);
	            remoteBinder.transact(7, data, reply, 0);
	            reply.readException();
	            return AppActionDbManagerStub.asInterface(reply.readStrongBinder());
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
	            // Code 9 is the highest code in use, so a new getter needs the next code here and
	            // a matching case in onTransact.
	            remoteBinder.transact(9, data, reply, 0);
	            reply.readException();
	            return IScreenUnlockDataDBManagerStub.asInterface(reply.readStrongBinder());
	        } finally {
	            reply.recycle();
	            data.recycle();
	        }
	}
	
}
