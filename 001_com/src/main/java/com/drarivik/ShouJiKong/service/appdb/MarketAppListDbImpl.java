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

    private MarketAppListDbImpl() {
        // nop
    }

    @Override
    public void saveUpgrade(String upgrade, CListAppBean app, int pValue) {
        if (upgrade == null || app == null) {
            return;
        }
        DbInvokeManager.getInstance().runSql(upgrade, app.toAppInfo(), SQLType.values[pValue],
                        "TABLE_NAME_MARKETAPPLIST");
    }

    @Override
    public void updateStatus(String app, int status, int pValue) {
        if (app == null) {
            return;
        }
        DbInvokeManager.getInstance().runSql(app, status, SQLType.values[pValue],
                        "TABLE_NAME_MARKETAPPLIST");
    }

    @Override
    public void saveUpgrades(String upgrades, List<CListAppBean> apps, int pValue) {
        if (upgrades == null || apps == null) {
            return;
        }
        List list = new ArrayList();
        for (int i = 0; i < apps.size(); i++) {
            list.add(apps.get(i).toAppInfo());
        }
        DbInvokeManager.getInstance().runSql(upgrades, list, SQLType.values[pValue],
                        "TABLE_NAME_MARKETAPPLIST");
    }

    @Override
    public List<CListAppBean> listUpgrades(String upgrades, int pValue) {
        if (upgrades == null) {
            return null;
        }
        Object o = DbInvokeManager.getInstance().runSql(upgrades, null, SQLType.values[pValue],
                        "TABLE_NAME_MARKETAPPLIST");

        if (o != null) {
            try {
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
    public int countUpgrades(String upgrades, String xxx, int pValue) {
        if (upgrades == null) {
            return 0;
        }
        Object o = DbInvokeManager.getInstance().runSql(upgrades, xxx, SQLType.values[pValue],
                        "TABLE_NAME_MARKETAPPLIST");

        if (o != null) {
            try {
                return (Integer)o;
            } catch (ClassCastException e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public CListAppBean findUpgrade(String upgrades, String xxx, int pValue) {
        if (upgrades == null) {
            return null;
        }
        Object o = DbInvokeManager.getInstance().runSql(upgrades, xxx, SQLType.values[pValue],
                        "TABLE_NAME_MARKETAPPLIST");

        if (o != null) {
            try {
                AppInfo2 result = (AppInfo2)o;
                CListAppBean cApp = new CListAppBean(result);
                return cApp;
            } catch (ClassCastException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public Map getUpgradeMap() {
        Object o = DbInvokeManager.getInstance().runSql("AppDbAdapter.QUERY_IGNORED_APP_ALL", null, SQLType.QUERY,
                        "TABLE_NAME_MARKETAPPLIST");

        if (o != null) {
            try {
                Map result = (HashMap)o;
                return result;
            } catch (ClassCastException e) {
                return null;
            }
        }
        return null;
    }
}
