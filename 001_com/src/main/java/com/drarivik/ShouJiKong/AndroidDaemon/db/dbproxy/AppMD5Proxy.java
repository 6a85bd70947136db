/*
 * Dispatch in execute uses the exact command string. Single and batch upserts convert app data to
 * CListAppBean before the remote call, and lookups convert results back to AppInfo, keeping map
 * keys unchanged. Nothing happens until setService supplies the remote manager. A null command, an
 * unknown command or data of the wrong type yields null with no remote call. Each RemoteException
 * is swallowed and becomes a null result or a silent no-op.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy;

import android.os.RemoteException;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.LazyValue;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.service.appdb.AppMd5DbManager;
import com.drarivik.ShouJiKong.service.download.CListAppBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Routes the MD5 commands to the remote AppMd5DbManager, converting between AppInfo and
 * CListAppBean.
 */
public class AppMD5Proxy implements DbProxy {
    private static LazyValue<AppMD5Proxy> instance = new LazyValue<AppMD5Proxy>() {
        @Override
        protected AppMD5Proxy create() {
            return createProxy();
        }

        protected AppMD5Proxy createProxy() {
            return new AppMD5Proxy();
        }
    };
    AppMd5DbManager remoteService = null;

    AppMD5Proxy() {
    }

    public static AppMD5Proxy getInstance() {
        return instance.get();
    }

    public void setService(AppMd5DbManager service) {
    	remoteService = service;
    }

    @Override
    public Object execute(String command, Object data, SQLType opType) {
        Object result = null;
        // Without a service every command returns null. A null command needs no separate check
        // because TextUtils.equals treats it as unequal to every literal.
        if (remoteService == null) {
            return null;
        }

        if (TextUtils.equals(command, "AppMD5Adapter.INSERT_OR_UPGRADE_MD5")) {
            if (data instanceof AppInfo) {
                insertMd5(command, (AppInfo) data, opType);
            }
        } else if (TextUtils.equals(command, "AppMD5Adapter.INSERT_ALL_APP_MD5_ONETIME")
                || TextUtils.equals(command, "AppMD5Adapter.INSERT_OR_UPGRADE_MD5_ONETIME")) {
            // The list is cast unchecked to ArrayList<AppInfo>. The two batch commands share one
            // conversion and differ only in the command string passed to the service.
            if (data instanceof ArrayList) {
            	insertMd5List(command, (ArrayList<AppInfo>) data, opType);
            }
        } else if (TextUtils.equals(command, "AppMD5Adapter.QUERY_APP_MD5_BY_PKNAME") ||
        		TextUtils.equals(command, "AppMD5Adapter.DEL_APP_MD5_BY_PKNAME")) {
            // Lookup and delete by pkname share one remote call, queryListApp. The delete command
            // therefore also yields whatever bean the service returns, converted to AppInfo, or
            // null.
            if (data instanceof String) {
            	result = queryMd5ByPkname(command, (String) data, opType);
            }
        } else if (TextUtils.equals(command, "AppMD5Adapter.QUERY_ALL_APP_MD5")) {
        	result = queryAllMd5();
        }
        return result;
    }

    private void insertMd5(String command, AppInfo data, SQLType opType) {
        try {
        	remoteService.saveListApp(command, new CListAppBean(data), opType.ordinal());
        } catch (RemoteException e) {
        }
    }

    private void insertMd5List(String command, List<AppInfo> data, SQLType opType) {
        try {
            List<CListAppBean> listAppBeans = new ArrayList<CListAppBean>();
            // Converts each AppInfo in order, so the remote list matches the caller's list index
            // for index; an empty list still makes one remote call.
            for (int i = 0; i < data.size(); i++) {
            	listAppBeans.add(new CListAppBean(data.get(i)));
            }
            remoteService.saveListApps(command, listAppBeans, opType.ordinal());
        } catch (RemoteException e) {
        }
    }

    private AppInfo queryMd5ByPkname(String command, String data, SQLType opType) {
        try {
        	CListAppBean listAppBean = remoteService.queryListApp(command, data, opType.ordinal());
        	if(listAppBean!=null){
        		return listAppBean.toAppInfo();
        	}else{
        		return null;
        	}
        } catch (RemoteException e) {
        }
        return null;
    }

    /**
     * Builds a new HashMap with the same keys and each value converted to AppInfo, so every value
     * must be a CListAppBean. An empty remote map gives an empty result, while a null map or a
     * RemoteException gives null.
     */
    private Map queryAllMd5() {
        try {
        	Map listAppBeans = remoteService.getMd5Map();
        	Map mListAppBeans = new HashMap();
        	if(listAppBeans!=null){
            	for (Iterator<Entry> iter = listAppBeans.entrySet().iterator(); iter.hasNext();) {
            		Entry entry = iter.next();
            		mListAppBeans.put(entry.getKey(), ((CListAppBean)entry.getValue()).toAppInfo());
            	}
            	return mListAppBeans;
        	}else{
        		return null;
        	}
        } catch (RemoteException e) {
        }
        return null;
    }
}
