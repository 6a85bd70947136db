/*
 * Server side of the app run database service: a Binder that decodes each incoming transaction,
 * calls the matching abstract AppRunDbManager method that a subclass implements, and writes the
 * result into the reply. asInterface returns the local object when the binder lives in the same
 * process and wraps a remote binder in AppRunDbManagerProxy otherwise. The transaction codes and
 * DESCRIPTOR here are shared with the proxy, and each case reads arguments in exactly the order
 * the proxy writes them.
 */
package com.drarivik.ShouJiKong.service.apprundb;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy.CAppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppRunDataQuery;

import java.util.List;
import java.util.Map;

public abstract class AppRunDbManagerStub extends Binder implements AppRunDbManager
{
    /**
     * application descriptor
     */
    static final String DESCRIPTOR = "com.drarivik.ShouJiKong.service.dbms.IAppRunDbManager";
    
    /**
     * id of load app run list method
     */
    static final int LOAD_APP_RUN = 1;
    
    /**
     * id of save app stat method
     */
    static final int SAVE_APP_STAT = 5;
    
    /**
     * id of save clear app runs method
     */
    static final int CLEAR_APP_RUNS = 6;
    
    /**
     * id of query all app run stats method
     */
    static final int QUERY_ALL_APPRUNS = 2;
    
    /**
     * id of queryAppRunStats method
     */
    static final int QUERY_APPRUNSTATS = 3;
    
    /**
     * id of load all app run method
     */
    static final int LOAD_ALL_APPRUN = 4;
    
    /*
     * attaches this stub to its interface descriptor
     */
    public AppRunDbManagerStub()
    {
        // Registering under DESCRIPTOR lets queryLocalInterface return this object, which is how
        // asInterface avoids a proxy within one process.
        this.attachInterface(this, DESCRIPTOR);
    }
    
    /**
     * Cast an IBinder object into an AppRunDbManager interface,
     * generating a proxy if needed.
     * @param obj obj
     * @return AppRunDbManager
     */
    public static AppRunDbManager asInterface(IBinder obj)
    {
        if (obj == null)
        {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // A local object that implements AppRunDbManager is used directly, so calls skip
        // parceling. A binder from another process returns null here and is wrapped in a proxy.
        if (iin != null && iin instanceof AppRunDbManager)
        {
            return (AppRunDbManager)iin;
        }
        return new AppRunDbManagerProxy(obj);
    }
    
    @Override
    public IBinder asBinder()
    {
        return this;
    }
    
    /**
     * onTransact
     * @param code code
     * @param data data
     * @param reply reply
     * @param flags flags
     * @return boolean
     */
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException
    {
        switch (code)
        {
            // Answers the framework's interface query with the descriptor and runs no service
            // method.
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            
            case LOAD_APP_RUN:
            {
                // enforceInterface consumes the token, leaving the parcel at the limit argument. A
                // mismatched token throws SecurityException.
                data.enforceInterface(DESCRIPTOR);
                int limit = data.readInt();
                List result = this.loadAppRunList(limit);
                // writeNoException must come before the result, because the proxy calls
                // readException before it reads the list.
                reply.writeNoException();
                reply.writeList(result);
                return true;
            }
            
            case QUERY_ALL_APPRUNS:
            {
                data.enforceInterface(DESCRIPTOR);
                Map result = this.queryAllAppRunStats();
                reply.writeNoException();
                reply.writeMap(result);
                return true;
            }
            
            case QUERY_APPRUNSTATS:
            {
                data.enforceInterface(DESCRIPTOR);
                AppRunDataQuery arg0;
                // A zero flag means the proxy sent no query object, so null reaches
                // queryAppRunStats.
                if (0 != data.readInt())
                {
                    arg0 = AppRunDataQuery.CREATOR.createFromParcel(data);
                }
                else
                {
                    arg0 = null;
                }
                Map result = this.queryAppRunStats(arg0);
                reply.writeNoException();
                reply.writeMap(result);
                return true;
            }
            
            case LOAD_ALL_APPRUN:
            {
                data.enforceInterface(DESCRIPTOR);
                List result = this.loadAllAppRuns();
                reply.writeNoException();
                reply.writeList(result);
                return true;
            }
            
            case SAVE_APP_STAT:
            {
                data.enforceInterface(DESCRIPTOR);
                CAppStat appStat;
                if (0 != data.readInt())
                {
                    appStat = CAppStat.CREATOR.createFromParcel(data);
                }
                else
                {
                    appStat = null;
                }
                this.saveAppStat(appStat);
                reply.writeNoException();
                return true;
            }
            
            case CLEAR_APP_RUNS:
            {
                data.enforceInterface(DESCRIPTOR);
                this.clearAppRuns();
                reply.writeNoException();
                return true;
            }
            
            default:
            {
                // Any other code goes to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
