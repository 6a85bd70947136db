package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.appupgrade;

import android.content.Context;

/**
 * How the upgrade component asks the host to set the alarm of its next upgrade check.
 */
public interface IAlarmUpdateReceiverCallback {
    void setNextAlarm(Context context, long lastUpdatetime);
}
