/*
 * Lazily created singleton that answers the app run statistics calls by sending named statements
 * to DbInvokeManager against TABLE_NAME_APPRUN. Query results arrive as plain Objects. Each query
 * method checks the shape of the result and copies every IAppStat into a new CAppStat, returning
 * null when the result is null or has an unexpected shape. insertAppStat writes a record after
 * converting it with toAppStat, and deleteAllAppStats runs a DELETE with no argument.
 */
package com.drarivik.ShouJiKong.service.appdb;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy.CAppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.IAppStat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class AppRunStatDbImpl extends AppRunDbStub {

    private static AppRunStatDbImpl instance = null;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized AppRunStatDbImpl getInstance() {
        if (instance == null) {
            instance = new AppRunStatDbImpl();
        }

        return instance;
    }

    @Override
    public List queryAppStatsByRunTimes(int limit) {
        // 按使用次数排序查询应用的信息
        Object o = DbInvokeManager.getInstance().runSql("AppRunStatAdapter.QUERY_APPSTAT_ORDER_BY_RUN_TIMES", limit,
                        SQLType.QUERY, "TABLE_NAME_APPRUN");

        List result = null;
        // Only the first element is type-checked. An empty list, or one whose first element is not
        // an IAppStat, gives null rather than an empty list.
        if (o != null && o instanceof List) {
            List list = (List)o;
            if (!list.isEmpty() && list.get(0) instanceof IAppStat) {
                result = new ArrayList();
                IAppStat appStat = null;
                for (Iterator it = list.iterator(); it.hasNext();) {
                    appStat = (IAppStat)it.next();
                    result.add(new CAppStat(appStat));
                }
            }
        }
        
        return result;
    }

    @Override
    public Map getAppStatMap() {
        Object o = DbInvokeManager.getInstance().runSql("AppRunStatAdapter.QUERY_APPSTAT_ORDER_BY_RUN_TIMES", null,
                SQLType.QUERY, "TABLE_NAME_APPRUN");
        
        Map result = null;
        // isMapOfTypes must pass before the copy loop runs. An empty map, or one whose first entry
        // is not a String mapped to an IAppStat, returns null.
        if(o != null && o instanceof Map && isMapOfTypes((Map)o, String.class, IAppStat.class)){
            Map appMap = (Map)o;
            result = new HashMap();            
            for(Iterator it = appMap.entrySet().iterator();it.hasNext();){
                Entry entry = (Entry)it.next();
                result.put(entry.getKey(), new CAppStat((IAppStat)entry.getValue()));
            }
        }       
        return result;
    }

    @Override
    public List queryLimitedAppStats() {

        // 查询有限制的应用列表
        Object o = DbInvokeManager.getInstance().runSql("AppRunStatAdapter.QUERY_APPSTAT_LIMIT_APPS", null,
                        SQLType.QUERY, "TABLE_NAME_APPRUN");

        List result = null;
        // Same shape check as queryAppStatsByRunTimes: an empty or mistyped result gives null.
        if (o != null && o instanceof List) {
            List list = (List)o;
            if (!list.isEmpty() && list.get(0) instanceof IAppStat) {
                result = new ArrayList();
                IAppStat appStat = null;
                for (Iterator it = list.iterator(); it.hasNext();) {
                    appStat = (IAppStat)it.next();
                    result.add(new CAppStat(appStat));
                }
            }
        }
        
        return result;
    }

    @Override
    public void insertAppStat(CAppStat appStat) {
        // A null record is ignored and nothing is written.
        if (appStat == null) {
            return;
        }

        DbInvokeManager.getInstance().runSql("AppRunStatAdapter.UPDATE_INSERT_APPRUN_INFO", appStat.toAppStat(),
                        SQLType.OTHER, "TABLE_NAME_APPRUN");
    }

    @Override
    public void deleteAllAppStats() {

        // 删除所有应用使用统计
        DbInvokeManager.getInstance().runSql("AppRunStatAdapter.DELETE_ALL_APPSTAT_APPS", null, SQLType.DELETE,
                        "TABLE_NAME_APPRUN");
    }

    /**
     * Inspects only the first key and the first value. For example, a map whose first entry maps a
     * String to an IAppStat passes even if later entries hold other types. Null and empty maps
     * fail the check.
     */
    private static boolean isMapOfTypes(Map orig, Class<?> keyType, Class<?> valType) {
        return orig != null && !orig.isEmpty() &&
                keyType.isAssignableFrom(orig.keySet().iterator().next().getClass()) &&
                valType.isAssignableFrom(orig.values().iterator().next().getClass());
    }
}
