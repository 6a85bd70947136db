/*
 * Saves and loads market application list records by passing an action name, a payload and a
 * statement type to the shared DbInvokeManager, always against the market app list table.
 * CListAppBean objects are converted with toAppInfo before saving and wrapped again with the
 * CListAppBean(AppInfo) constructor after loading, so callers never handle AppInfo directly. The
 * int type argument of each method indexes SQLType.values, so it must lie inside that array or the
 * call throws. A result of an unexpected type is caught as ClassCastException and returned as null
 * or 0, not as an exception.
 */
package com.drarivik.ShouJiKong.service.apprundb;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.service.download.CListAppBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 市场应用列表表的直接操作类
 */
public class AppListDb extends AppListDbBase
{
    /**
     * static object of new instance
     */
    private static AppListDb instance = null;
    
    /**
     * Singleton pattern
     * @return AppListDb
     */
    public static synchronized AppListDb getInstance()
    {
        // getInstance is synchronized, so two threads calling it at the same moment still end up
        // sharing one instance.
        if (instance == null)
        {
            instance = new AppListDb();
        }
        return instance;
    }
    /**
     * private constructor
     */
    private AppListDb()
    {
        super();
    }
    
    @Override
    public void saveAppBean(String aName, CListAppBean bean, int type)
    {
        // A null action name or bean turns the save into a silent no-op, and nothing reaches the
        // database.
        if (aName != null && bean != null)
        {
            DbInvokeManager.getInstance().runSql(//
                aName, //
                bean.toAppInfo(), //
                SQLType.values[type], //
                "TABLE_NAME_MARKETAPPLIST");
        }
    }
    
    @Override
    public void saveAppInt(String aName, int val, int type)
    {
        if (aName != null)
        {
            DbInvokeManager.getInstance().runSql(//
                aName, //
                val, //
                SQLType.values[type], //
                "TABLE_NAME_MARKETAPPLIST");
            
        }
    }
    
    @Override
    public void saveAppBeanList(String aName, List<CListAppBean> list, int type)
    {
        if (aName != null && list != null)
        {
            // Builds a new list so the database layer receives AppInfo objects. An empty input
            // list still issues the call, with an empty list.
            List<AppInfo> tmpAppInfos = new ArrayList<AppInfo>();
            // 一个一个类型转换
            for (int i = 0; i < list.size(); i++)
            {
                tmpAppInfos.add((list.get(i)).toAppInfo());
            }
            
            DbInvokeManager.getInstance().runSql(//
                aName, //
                tmpAppInfos, //
                SQLType.values[type], //
                "TABLE_NAME_MARKETAPPLIST");
        }
    }
    
    @Override
    public List<CListAppBean> loadAppBeanList(String aName, int type)
    {
        if (aName == null)
        {
            return null;
        }
        
        // The payload is null because the query needs only the action name. The result is expected
        // to be an ArrayList of AppInfo.
        Object object = DbInvokeManager.getInstance().runSql(//
            aName, //
            null, //
            SQLType.values[type], //
            "TABLE_NAME_MARKETAPPLIST");
        
        if (object != null)
        {
            // The cast checks only the list class. An element of another type fails when it is
            // read in the loop below, which is still inside this try, so both cases return null.
            try
            {
                // 进行转换
                ArrayList<AppInfo> tmpAppInfos = (ArrayList<AppInfo>)object;
                
                List<CListAppBean> list = new ArrayList<CListAppBean>();
                if (null != tmpAppInfos)
                {
                    for (int i = 0; i < tmpAppInfos.size(); i++)
                    {
                        list.add(new CListAppBean((tmpAppInfos.get(i))));
                    }
                }
                
                // An empty query result gives an empty list, not null. Null means a null action
                // name, a null result or a failed cast.
                return list;
            }
            catch (ClassCastException e)
            {
                // 除强转方法逃逸
                return null;
            }
        }
        return null;
    }
    
    @Override
    public int loadAppInt(String aName, String appName, int type)
    {
        if (aName == null)
        {
            return 0;
        }
        
        // appName is the query argument and the result must be an Integer. A null action name, a
        // null result or another type all give 0, so a stored zero looks the same as a failure.
        Object object = DbInvokeManager.getInstance().runSql(//
            aName, //
            appName, //
            SQLType.values[type], //
            "TABLE_NAME_MARKETAPPLIST");
        if (object != null)
        {
            try
            {
                return (Integer)object;
            }
            catch (ClassCastException e)
            {
                // 除强转方法逃逸
                return 0;
            }
        }
        return 0;
    }
    
    @Override
    public CListAppBean loadAppBean(String aName, String args, int type)
    {
        if (aName == null)
        {
            return null;
        }
        
        // args is the query argument and a single AppInfo is expected back, wrapped as a
        // CListAppBean. Null comes back when nothing, or another type, is returned.
        Object object = DbInvokeManager.getInstance().runSql(//
            aName, //
            args, //
            SQLType.values[type], //
            "TABLE_NAME_MARKETAPPLIST");
        if (object != null)
        {
            try
            {
                return new CListAppBean((AppInfo)object);
            }
            catch (ClassCastException e)
            {
                // 除强转方法逃逸
                return null;
            }
        }
        return null;
    }
    
    @Override
    public Map loadIgnoredAppMap()
    {
        // Uses a fixed query name and SQLType.QUERY instead of a caller-supplied type, so it takes
        // no arguments.
        Object object = DbInvokeManager.getInstance().runSql(//
            "AppDbAdapter.QUERY_IGNORED_APP_ALL", //
            null, //
            SQLType.QUERY, //
            "TABLE_NAME_MARKETAPPLIST");
        
        if (object != null)
        {
            // Only the map class is checked by this cast; key and value types are not checked
            // here.
            try
            {
                // 进行转换
                return (HashMap<String, AppInfo>)object;
            }
            catch (ClassCastException e)
            {
                // 除强转方法逃逸
                return null;
            }
        }
        return null;
    }
    
}
