/*
 * Server side of the daemon directory: a Binder base that registers itself under DESCRIPTOR and
 * turns incoming transactions into calls on the nine abstract getters, which a subclass such as
 * DaemonManagerImpl supplies. Callers get an IDaemonManager through asInterface, which returns the
 * object itself inside the same process and a DaemonManagerProxy elsewhere. For each code from 1
 * to 9, onTransact checks the token, calls the getter, writes the no-exception marker and then the
 * service's binder. That write order matches the read order in the proxy.
 */
package com.drarivik.ShouJiKong.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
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

public abstract class DaemonManagerStub extends Binder implements IDaemonManager {
    /**
     * Used by attachInterface, by enforceInterface and by the proxy's writeInterfaceToken, so both
     * ends must agree on this exact string.
     */
    static final String DESCRIPTOR = "com.drarivik.ShouJiKong.service.IDaemonManager";
    
    public DaemonManagerStub() {
        // This registration is what lets queryLocalInterface find the object, so callers in the
        // same process skip the Parcel round trip.
        this.attachInterface(this, DESCRIPTOR);
    }

    static public IDaemonManager asInterface(IBinder obj) {
        // A null binder gives null, not a proxy.
        if (obj == null) {
            return null;
        }
        IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
        // A local object registered under this descriptor that does not implement IDaemonManager
        // fails the instanceof check and gets a proxy instead.
        if (iface != null && iface instanceof IDaemonManager) {
            return (IDaemonManager) iface;
        }
        return new DaemonManagerProxy(obj);
    }
    
    @Override
    public IBinder asBinder() {
        return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
        // Answers the framework's interface query with the descriptor, without checking any token.
        case INTERFACE_TRANSACTION: {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        case 1: {
            // Throws SecurityException when the caller wrote a different token, before any getter
            // runs.
            data.enforceInterface(DESCRIPTOR);
            IDownloadService service = getDownloadService();
            reply.writeNoException();
            // A null service is sent as a null binder, so a missing service is not treated as an
            // error on this side.
            reply.writeStrongBinder(service != null ? service.asBinder() : null);
            return true;
        }
        case 2: {
            data.enforceInterface(DESCRIPTOR);
            DownloadDbManager service = getAppMonitorService();
            reply.writeNoException();
            reply.writeStrongBinder(service != null ? service.asBinder() : null);
            return true;
        }
        case 3:{
             data.enforceInterface(DESCRIPTOR);
             IReportDBManager service = getScannerService();
             reply.writeNoException();
             reply.writeStrongBinder(service != null ? service.asBinder() : null);
             return true;
        }
        case 4:{
        	 data.enforceInterface(DESCRIPTOR);
             AppMd5DbManager service = getNetworkService();
             reply.writeNoException();
             reply.writeStrongBinder(service != null ? service.asBinder() : null);
             return true;
        }
        case 5:{
        	 data.enforceInterface(DESCRIPTOR);
             AppUpgradeDbManager service = getProcessService();
             reply.writeNoException();
             reply.writeStrongBinder(service != null ? service.asBinder() : null);
             return true;
        }
        case 6:{
        	data.enforceInterface(DESCRIPTOR);
            PushRecordDbManager service = getSettingsService();
            reply.writeNoException();
            reply.writeStrongBinder(service != null ? service.asBinder() : null);
            return true;
        }
        case 7:{
        	data.enforceInterface(DESCRIPTOR);
            AppActionDbManager service = getRootService();
            reply.writeNoException();
            reply.writeStrongBinder(service != null ? service.asBinder() : null);
            return true;
        }
        case 8:{
        	data.enforceInterface(DESCRIPTOR);
            AppRunDbManager service = getBackupService();
            reply.writeNoException();
            reply.writeStrongBinder(service != null ? service.asBinder() : null);
            return true;
        }
        case 9:{
        	data.enforceInterface(DESCRIPTOR);
            IScreenUnlockDataDBManager service = getPowerService();
            reply.writeNoException();
            reply.writeStrongBinder(service != null ? service.asBinder() : null);
            return true;
        }
        default: {
            // Unknown codes go to Binder's default handling, which returns false for codes it does
            // not recognise.
            return super.onTransact(code, data, reply, flags);
        }
        }
    }
}
