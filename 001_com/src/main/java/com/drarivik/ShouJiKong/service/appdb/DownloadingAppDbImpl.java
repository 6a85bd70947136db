/*
 * Singleton that stores and reads download task records in TABLE_NAME_MARKETDOWNLOADINGAPPLIST
 * through DbInvokeManager. listTasks runs a fixed query; every other method takes its statement
 * key from the caller as pKey and picks the statement kind by using pValue as an index into
 * SQLType.values. DownloadInfo records are wrapped in CDownloadInfo on the way out, and the
 * caller's CDownloadInfo objects become records through toDbRecord on the way in.
 */
package com.drarivik.ShouJiKong.service.appdb;

import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.service.download.CDownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadingAppDbImpl extends DownloadDbStub {

    private static DownloadingAppDbImpl instance = null;

    public static synchronized DownloadingAppDbImpl getInstance(){
        if(instance == null){
            instance = new DownloadingAppDbImpl();
        }
        
        return instance;
    }
    
    /**
     * Private, so instances come only from getInstance.
     */
    private DownloadingAppDbImpl() {
        // nop
    }

    @Override
    public List<CDownloadInfo> listTasks() {
        // The result is cast directly to an ArrayList of DownloadInfo. A null result yields an
        // empty list rather than null.
        ArrayList<DownloadInfo> downloadingApps = (ArrayList<DownloadInfo>)DbInvokeManager.getInstance().runSql(
                        "DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY,
                        "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
        List<CDownloadInfo> result = new ArrayList<CDownloadInfo>();
        if (downloadingApps != null) {
            for (int i = 0; i < downloadingApps.size(); i++) {
                result.add(new CDownloadInfo(downloadingApps.get(i)));
            }
        }
        return result;
    }

    // 下载任务操作
    @Override
    public void saveTask(String pKey, CDownloadInfo aDownloadInfo, int pValue) {
        // An empty or null key makes the call a no-op. Otherwise aDownloadInfo must be non-null,
        // because toDbRecord is called on it.
        if (TextUtils.isEmpty(pKey)) {
            return;
        }
        // pValue must be a valid index into SQLType.values, or the array access throws before any
        // SQL runs.
        DbInvokeManager.getInstance().runSql(pKey, aDownloadInfo.toDbRecord(), SQLType.values[pValue],
                        "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
    }

    @Override
    public void updateState(String pKey, int pState, int pValue) {
        if (TextUtils.isEmpty(pKey)) {
            return;
        }
        DbInvokeManager.getInstance().runSql(pKey, pState, SQLType.values[pValue],
                        "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
    }

    @Override
    public void setTaskPath(String pKey, String pPath, int pValue) {
        if (TextUtils.isEmpty(pKey)) {
            return;
        }
        DbInvokeManager.getInstance().runSql(pKey, pPath, SQLType.values[pValue],
                        "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
    }

    @Override
    public CDownloadInfo findTaskByIndex(String pKey, int pIndex, int pValue) {
        if (TextUtils.isEmpty(pKey)) {
            return null;
        }
        // A null result means no matching task and returns null. Any other result is taken to be a
        // DownloadInfo.
        Object o = DbInvokeManager.getInstance().runSql(pKey, pIndex, SQLType.values[pValue],
                        "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
        if (o == null) {
            return null;
        }
        DownloadInfo downloadInfo = (DownloadInfo)o;

        return new CDownloadInfo(downloadInfo);
    }

    @Override
    public CDownloadInfo findTask(String pKey, String pInfo, int pValue) {
        if (TextUtils.isEmpty(pKey)) {
            return null;
        }
        Object o = DbInvokeManager.getInstance().runSql(pKey, pInfo, SQLType.values[pValue],
                        "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
        if (o == null) {
            return null;
        }
        DownloadInfo downloadInfo = (DownloadInfo)o;
        return new CDownloadInfo(downloadInfo);
    }
}
