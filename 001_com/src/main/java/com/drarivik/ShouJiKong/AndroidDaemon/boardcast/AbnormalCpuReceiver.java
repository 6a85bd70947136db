/*
 * Handles an abnormal-CPU broadcast. When the reported package is this service's package, it
 * forwards the CPU usage to KInfocHelper.reportThreadStack. Any exception raised while reading the
 * intent is caught and logged inside the receiver.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.stat.KInfocHelper;

// 监听cleanmaster私有广播
public class AbnormalCpuReceiver extends BroadcastReceiver {

    public final static String ABNORMAL_CPU_ACTION ="com.cleanmaster.action.ABNORMALCPU_APP";
    private static final String TAG = AbnormalCpuReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if(ABNORMAL_CPU_ACTION.equals(action)) {
                String pkgName = intent.getStringExtra("package");
                if(pkgName != null && pkgName.equals("com.drarivik.ShouJiKongService")) {
                    // The "cpuusage" extra defaults to 0 when it is missing from the intent.
                    KInfocHelper.reportThreadStack(intent.getIntExtra("cpuusage", 0));
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }
}
