package com.drarivik.ShouJiKong.service.appdb;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy.CAppStat;

import java.util.List;
import java.util.Map;

/**
 * Binder interface over app run statistics: listing them ordered by run count, listing a limited
 * set, fetching them as a map, inserting one CAppStat and deleting all records.
 */
public interface AppRunStatDb extends IInterface {

    public List queryAppStatsByRunTimes(int useTimesOrder) throws RemoteException;

    public Map getAppStatMap() throws RemoteException;
    
    public List queryLimitedAppStats() throws RemoteException;

    public void insertAppStat(CAppStat appStat) throws RemoteException;

    public void deleteAllAppStats() throws RemoteException;
}
