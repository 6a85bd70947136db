/*
 * Client side of the app run database service: each method packs its arguments into a Parcel,
 * sends a blocking Binder transaction to the remote stub and unpacks the reply. Every call writes
 * the DESCRIPTOR token first, then any arguments in the order AppRunDbManagerStub.onTransact reads
 * them, using that stub's transaction codes, so both classes must change together.
 * reply.readException rethrows any exception the remote side reported before a result is read.
 * Both parcels are recycled in finally whether or not the call succeeds.
 */
package com.drarivik.ShouJiKong.service.apprundb;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy.CAppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppRunDataQuery;

import java.util.List;
import java.util.Map;

class AppRunDbManagerProxy implements AppRunDbManager
{
    /**
     * Remote binder of the app run database service.
     */
    private IBinder remote;
    
    /**
     * AppRunDbManagerProxy
     * @param remoteObject remoteObject
     */
    AppRunDbManagerProxy(IBinder remoteObject)
    {
        this.remote = remoteObject;
    }
    
    @Override
    public IBinder asBinder()
    {
        return remote;
    }
    
    @Override
    public List loadAppRunList(int limit)
        throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List result;
        
        try
        {
            data.writeInterfaceToken(AppRunDbManagerStub.DESCRIPTOR);
            data.writeInt(limit);
            
            // Flag 0 makes the call block until the remote side has written its reply.
            remote.transact(AppRunDbManagerStub.LOAD_APP_RUN, data, reply, 0);
            
            reply.readException();
            
            // Lists and maps are read with this class's loader so Parcelable elements of
            // application classes can be rebuilt. A null list written by the stub comes back as
            // null.
            ClassLoader cl = this.getClass().getClassLoader();
            result = reply.readArrayList(cl);
        }
        finally
        {
            // Recycled in finally so the pooled parcels are returned even when transact or
            // readException throws.
            reply.recycle();
            data.recycle();
        }
        return result;
    }
    
    @Override
    public void saveAppStat(CAppStat appStat)
        throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken(AppRunDbManagerStub.DESCRIPTOR);
            // A leading 1 or 0 marks whether an object follows. This matches the flag check the
            // stub makes before calling CAppStat.CREATOR.
            if (appStat != null)
            {
                data.writeInt(1);
                appStat.writeToParcel(data, 0);
            }
            else
            {
                data.writeInt(0);
            }
            remote.transact(AppRunDbManagerStub.SAVE_APP_STAT, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }
    
    @Override
    public Map queryAppRunStats(AppRunDataQuery dataQuery)
        throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Map result;
        try
        {
            data.writeInterfaceToken(AppRunDbManagerStub.DESCRIPTOR);
            if (dataQuery != null)
            {
                data.writeInt(1);
                dataQuery.writeToParcel(data, 0);
            }
            else
            {
                data.writeInt(0);
            }
            remote.transact(AppRunDbManagerStub.QUERY_APPRUNSTATS, data, reply, 0);
            reply.readException();
            ClassLoader cl = this.getClass().getClassLoader();
            // Returns a HashMap holding the entries the stub wrote with writeMap.
            result = reply.readHashMap(cl);
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
        return result;
    }
    
    @Override
    public Map queryAllAppRunStats()
        throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Map result;
        try
        {
            data.writeInterfaceToken(AppRunDbManagerStub.DESCRIPTOR);
            // Nothing follows the token, because the stub reads nothing more for this code.
            remote.transact(AppRunDbManagerStub.QUERY_ALL_APPRUNS, data, reply, 0);
            reply.readException();
            ClassLoader cl = this.getClass().getClassLoader();
            result = reply.readHashMap(cl);
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
        return result;
    }
    
    @Override
    public List loadAllAppRuns()
        throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List result;
        
        try
        {
            data.writeInterfaceToken(AppRunDbManagerStub.DESCRIPTOR);
            
            remote.transact(AppRunDbManagerStub.LOAD_ALL_APPRUN, data, reply, 0);
            
            reply.readException();
            
            ClassLoader cl = this.getClass().getClassLoader();
            result = reply.readArrayList(cl);
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
        return result;
    }
    
    @Override
    public void clearAppRuns()
        throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        
        try
        {
            data.writeInterfaceToken(AppRunDbManagerStub.DESCRIPTOR);
            
            remote.transact(AppRunDbManagerStub.CLEAR_APP_RUNS, data, reply, 0);
            
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }
}
