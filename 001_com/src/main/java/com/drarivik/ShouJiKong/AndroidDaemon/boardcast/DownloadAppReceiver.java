/*
 * Receives download-progress broadcasts, saves some state changes to the downloading-app table and
 * passes every broadcast that has extras on to registered DownloadProgressListener observers. The
 * observer list is static, so observers registered through any instance hear broadcasts received
 * by any instance. When the intent carries an "id", the matching record is queried. If the state
 * is 2, 3 or 8, that state is written back to the record. A missing id, a missing record or any
 * other state only reaches the observers.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadAppReceiver extends BroadcastReceiver
{
    private static final String TAG = DownloadAppReceiver.class.getSimpleName();

    /**
     * synchronizedList locks each single add, remove and contains call on the list.
     */
    private static List<DownloadProgressListener> m_observerLst = Collections
            .synchronizedList(new ArrayList<DownloadProgressListener>());

    public static void regObserver(DownloadProgressListener observer)
    {
        // Duplicates, judged by equals, are ignored.
        if (m_observerLst.contains(observer))
        {
            return;
        }

        m_observerLst.add(observer);
    }

    public static void unRegObserver(DownloadProgressListener observer)
    {
        if (m_observerLst.contains(observer))
        {
            m_observerLst.remove(observer);
        }
    }

    /**
     * Observers get -1 as id and null as package name when the broadcast lacks those extras.
     */
    private void notifyProgress(int progress, String pkName, int id,
            int state)
    {
        for (DownloadProgressListener listener : m_observerLst)
        {
            listener.progressListener(progress, pkName, id, state);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {

        Bundle extras = intent.getExtras();
        if (null != extras)
        {
            String pkName = null;
            // Bundle.getInt returns 0 for a missing key, so a missing "progress" or
            // "download_status" arrives as 0.
            int progress = extras.getInt("progress");
            // -1 marks "no id" and skips the database step.
            int id = -1;
            if (extras.containsKey("id"))
            {
                id = extras.getInt("id");
            }
            if (extras.containsKey("pkname"))
            {
                pkName = extras.getString("pkname");
            }
            
            int state = extras
                    .getInt("download_status");

            if (id != -1)
            {
                // The statement key and table name strings are resolved by DbInvokeManager; the
                // result is cast to DownloadInfo, and null means no record.
                DownloadInfo downloadapp = (DownloadInfo) DbInvokeManager.getInstance().runSql(
                        "DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID", Integer.valueOf(id),
                        SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");

                if (downloadapp != null)
                {
                    // Each of the three branches runs the same update, only with a different state
                    // value; states outside 2, 3 and 8 change nothing in the table.
                    if (state == 3)
                    {
                        downloadapp.setDownloadstate(3);
                        DbInvokeManager.getInstance().runSql(
                                "DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP", downloadapp,
                                SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                    } else if (state == 8)
                    {
                        downloadapp.setDownloadstate(8);
                        DbInvokeManager.getInstance().runSql(
                                "DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP", downloadapp,
                                SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");

                    } else if (state == 2)
                    {
                        downloadapp.setDownloadstate(2);
                        DbInvokeManager.getInstance().runSql(
                                "DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP", downloadapp,
                                SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");

                    }
                }
            }

            // Observers are told even when the database was not touched.
            notifyProgress(progress, pkName, id, state);
        }
    }

}
