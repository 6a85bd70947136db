/*
 * Handles taps on notifications. When the "from" extra is "openAppNotification" and "pkname" is
 * not empty, it launches that package and schedules a notify report with code 108 and the "title"
 * extra. Any other or empty "from" value is ignored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.PackageUtils;
import com.drarivik.stat.KInfocHelper;

/**
 * 通知栏跳转接收器
 */
public class NotificationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getStringExtra("from");
        if (!TextUtils.isEmpty(action))
        {
            // 打开应用
            if (action.equals("openAppNotification"))
            {
                String pkName = intent.getStringExtra("pkname");
                if (!TextUtils.isEmpty(pkName))
                {
                    PackageUtils.launchApp(context, pkName);

                    Intent i = intent;
                    // The extras exist here, because pkname was just read from them.
                    Bundle b = i.getExtras();
                    String title = b.getString("title");
                    KInfocHelper.scheduleNotifyReport(108, title);
                }
            }
        }
    }
}
