/*
 * Routes string-keyed requests from the DbProxy interface to an AppRunStatDb service and converts
 * its CAppStat results into AppStat objects. A caller gets the shared instance, calls setService
 * first, and then calls execute with one of the key strings; until a service is set, every call
 * returns null. The query keys return a list or a map, the update key stores one IAppStat, and the
 * delete key clears all records. Each helper catches RemoteException from the service, so a failed
 * call yields null or does nothing.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy;

import android.os.RemoteException;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.AppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppStat;
import com.drarivik.ShouJiKong.service.appdb.AppRunStatDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppRunStatProxy implements DbProxy {
    /**
     * Created lazily by getInstance; the constructor is also public, so separate instances with
     * their own service can exist.
     */
    private static AppRunStatProxy instance = null;

    private AppRunStatDb service = null;

    public static synchronized AppRunStatProxy getInstance() {
        if (instance == null) {
            instance = new AppRunStatProxy();
        }
        return instance;
    }

    public AppRunStatProxy() {

    }

    public void setService(AppRunStatDb service) {
        this.service = service;
    }

    @Override
    public Object execute(String sql, Object obj, SQLType type) {
        Object res = null;
        if (service == null)
            return res;
        // Both ordering keys take the same branch: a null obj returns the whole map keyed by
        // String, and an Integer obj is passed to queryAppStatsByRunTimes whichever key was used.
        // Unknown keys fall through and return null.
        if (TextUtils.equals(sql, "AppRunStatAdapter.QUERY_APPSTAT_ORDER_BY_RUN_TIMES")
                || TextUtils.equals(sql, "AppRunStatAdapter.QUERY_APPSTAT_ORDER_BY_TOTAL_TIME")) {
            if (obj == null) {
                res = queryAllAppStats();
            } else {
                res = queryAppStatsByOrder((Integer) obj);
            }
        } else if (TextUtils.equals(sql, "AppRunStatAdapter.QUERY_APPSTAT_LIMIT_APPS")) {
            res = queryLimitedAppStats();
        } else if (TextUtils.equals(sql, "AppRunStatAdapter.UPDATE_INSERT_APPRUN_INFO")) {
            saveAppStat(obj);
        } else if (TextUtils.equals(sql, "AppRunStatAdapter.DELETE_ALL_APPSTAT_APPS")) {
            clearAppStats();
        }
        return res;
    }

    private void clearAppStats() {
        try {
            service.deleteAllAppStats();
        } catch (RemoteException e) {
        }
    }

    @SuppressWarnings("unchecked")
    private List<AppStat> queryLimitedAppStats() {
        List<AppStat> res = null;
        List<CAppStat> stats = null;
        try {
            stats = service.queryLimitedAppStats();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Unlike the other queries, an empty result from the service gives an empty list rather
        // than null.
        if (stats != null) {
            res = new ArrayList<AppStat>(stats.size());
            for (CAppStat stat : stats) {
                res.add(stat.toAppStat());
            }
        }
        return res;
    }

    @SuppressWarnings("unchecked")
    private List<AppStat> queryAppStatsByOrder(Integer obj) {
        List<AppStat> res = null;
        List<CAppStat> stats = null;
        try {
            stats = service.queryAppStatsByRunTimes(obj.intValue());
        } catch (RemoteException e) {
        }
        // A null or empty result from the service, including one left null by a RemoteException,
        // returns null.
        if (stats != null && !stats.isEmpty()) {
            res = new ArrayList<AppStat>(stats.size());
            for (CAppStat stat : stats) {
                res.add(stat.toAppStat());
            }
        }
        return res;
    }

    @SuppressWarnings("unchecked")
    private Map<String, AppStat> queryAllAppStats() {
        Map<String, AppStat> res = null;
        Map<String, CAppStat> stats = null;
        try {
            stats = service.getAppStatMap();
        } catch (RemoteException e) {
        }
        if (stats != null && !stats.isEmpty()) {
            res = new HashMap<String, AppStat>(stats.size());
            for (Map.Entry<String, CAppStat> entry : stats.entrySet()) {
                res.put(entry.getKey(), entry.getValue().toAppStat());
            }
        }
        return res;
    }

    private void saveAppStat(Object obj) {
        // Objects that are not IAppStat, including null, are ignored without any error.
        if (obj == null || !(obj instanceof IAppStat))
            return;
        IAppStat item = (IAppStat) obj;

        try {
            service.insertAppStat(new CAppStat(item));
        } catch (RemoteException e) {
        }
    }
}
