/*
 * Singleton that reads and writes app list entries in TABLE_NAME_MARKETAPPLIST via
 * DbInvokeManager. The caller supplies both the statement key and, through pValue, the SQLType
 * index. CListAppBean values are turned into records with toAppInfo before writing, and AppInfo2
 * results are wrapped in CListAppBean when read. The read methods treat a null result, or one of
 * an unexpected type, as nothing found and return null or 0 instead of throwing.
 */
package com.drarivik.ShouJiKong.service.appdb;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.service.download.CListAppBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketAppListDbImpl extends AppUpgradeDbStub {

    private static MarketAppListDbImpl instance = null;

    public static synchronized MarketAppListDbImpl getInstance() {
        if (instance == null) {
            instance = new MarketAppListDbImpl();
        }

        return instance;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private MarketAppListDbImpl() {
        // nop
    }

    @Override
    public void saveUpgrade(String sql, CListAppBean app, int pValue) {
        // A null statement key or a null bean is ignored without touching the database.
        if (sql == null || app == null) {
            return;
        }
        DbInvokeManager.getInstance().runSql(sql, app.toAppInfo(), SQLType.values[pValue],
                        "TABLE_NAME_MARKETAPPLIST");
    }

    @Override
    public void updateStatus(String sql, int appId, int pValue) {
        if (sql == null) {
            return;
        }
        DbInvokeManager.getInstance().runSql(sql, appId, SQLType.values[pValue],
                        "TABLE_NAME_MARKETAPPLIST");
    }

    @Override
    public void saveUpgrades(String sql, List<CListAppBean> apps, int pValue) {
        if (sql == null || apps == null) {
            return;
        }
        // Converts each bean, in order, into its record form so that the whole list goes to a
        // single runSql call.
        List list = new ArrayList();
        for (int i = 0; i < apps.size(); i++) {
            list.add(apps.get(i).toAppInfo());
        }
        DbInvokeManager.getInstance().runSql(sql, list, SQLType.values[pValue],
                        "TABLE_NAME_MARKETAPPLIST");
    }

    @Override
    public List<CListAppBean> listUpgrades(String sql, int pValue) {
        if (sql == null) {
            return null;
        }
        Object o = DbInvokeManager.getInstance().runSql(sql, null, SQLType.values[pValue],
                        "TABLE_NAME_MARKETAPPLIST");

        if (o != null) {
            try {
                // Both the cast to ArrayList and the implicit AppInfo2 cast on each get sit inside
                // the try. A wrong collection type or a wrong element type therefore returns null,
                // and an empty list gives an empty result.
                List<AppInfo2> result = (ArrayList<AppInfo2>)o;
                List<CListAppBean> apps = new ArrayList<CListAppBean>();
                if (result != null) {
                    for (int i = 0; i < result.size(); i++) {
                        apps.add(new CListAppBean(result.get(i)));
                    }
                }
                return apps;
            } catch (ClassCastException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public int countUpgrades(String sql, String packageName, int pValue) {
        if (sql == null) {
            return 0;
        }
        Object o = DbInvokeManager.getInstance().runSql(sql, packageName, SQLType.values[pValue],
                        "TABLE_NAME_MARKETAPPLIST");

        if (o != null) {
            try {
                // Unboxes the Integer count. A result of another type yields 0, as does a null key
                // or a null result.
                return (Integer)o;
            } catch (ClassCastException e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public CListAppBean findUpgrade(String sql, String packageName, int pValue) {
        if (sql == null) {
            return null;
        }
        Object o = DbInvokeManager.getInstance().runSql(sql, packageName, SQLType.values[pValue],
                        "TABLE_NAME_MARKETAPPLIST");

        if (o != null) {
            try {
                AppInfo2 result = (AppInfo2)o;
                return new CListAppBean(result);
            } catch (ClassCastException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public Map getUpgradeMap() {
        // Unlike the other methods, this one runs a fixed query key with QUERY type and returns
        // the HashMap as it comes, without converting its values.
        Object o = DbInvokeManager.getInstance().runSql("AppDbAdapter.QUERY_IGNORED_APP_ALL", null, SQLType.QUERY,
                        "TABLE_NAME_MARKETAPPLIST");

        if (o != null) {
            try {
                return (HashMap)o;
            } catch (ClassCastException e) {
                return null;
            }
        }
        return null;
    }
}
