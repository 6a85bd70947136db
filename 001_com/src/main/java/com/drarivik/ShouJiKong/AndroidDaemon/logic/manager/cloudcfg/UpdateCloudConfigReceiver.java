/*
 * Receives the daily alarm broadcast set up by CloudConfigManager and starts a config request when
 * the device is online.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.cloudcfg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 云配置定时更新的广播接收器，负责触发云配置请求
 */
public class UpdateCloudConfigReceiver extends BroadcastReceiver {

    /**
     * Checks the action so other intents do nothing; CloudConfigManager skips the request when
     * offline.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (CloudConfigManager.UPDATE_CLOUD_CFG_ACTION.equals(action)) {
            CloudConfigManager.requestCloudConfigIfOnline(context);
        }
    }
}
