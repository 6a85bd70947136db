/*
 * Binder interface for saving one CListAppBean or a list of them with an md5 string and an int
 * value, for querying a single bean by key and md5, and for fetching a map through getMd5Map.
 */
package com.drarivik.ShouJiKong.service.appdb;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.service.download.CListAppBean;

import java.util.List;
import java.util.Map;

public interface AppMd5DbManager extends IInterface {
    public void saveListApp(String md5, CListAppBean appBean, int pValue) throws RemoteException;

    public void saveListApps(String md5, List<CListAppBean> apps, int pValue) throws RemoteException;

    public CListAppBean queryListApp(String key, String md5, int pValue) throws RemoteException;

    public Map getMd5Map() throws RemoteException;
}
