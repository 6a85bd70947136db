/*
 * Routes alarm broadcasts to their handlers by action string, after first requesting
 * AppDaemonService.startService. setNextAlarm schedules the app-update action back to this
 * receiver. When that alarm fires, onReceive sends it to updateRun, which reloads upgrade data
 * through AppUpgradeManager2. A null intent, a null action or an unmatched action does nothing
 * beyond the service start.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.boardcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.cloudCfg.CloudCfgManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.UpdateAlarm;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushService;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.schedule.notify.AlarmScheduler;
import com.drarivik.stat.KInfocHelper;

public  class AlarmUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppDaemonService.startService();
        String action=null;
        if(intent !=null){
           action= intent.getAction();
           if(action!=null){
               if(action.equals("com.drarivik.action.selfupgrade.alarm")){
                   // self-upgrade alarm is ignored here
               }else if(action.equals("android.net.jinshan.appupdate.alarm")){
                    updateRun(context);
               }else if(action.equals("com.drarivik.action.cache.alarm")){
                   UpdateAlarm.runUpdateNow(context);
               }else if(action.equals("sjk.ACTION_KEEPALIVE")){
                   // Both keepalive and heartbeat pass the broadcast action itself to
                   // PushService.handleCommand, so the command name must match the action string.
                   PushService.getInstance(context).handleCommand(action);
               }else if(action.equals("ACTION_HEARTBEAT")){
                   PushService.getInstance(context).handleCommand(action);
               }else if(action.equals("sjk.ACTION_REPORTACTIVE")){
                   KInfocHelper.scheduleStartupReport();
               }else if(action.equals("sjk.ACTION_UPDATE_SIMPLE_CLOUD_CFG")) {
                    CloudCfgManager.getInstance(context).update();
               }else if(action.equals("sjk.ACTION_NOTIFICATION_SCHEDULE")){
                   AlarmScheduler.onAlarm(context,intent);
               }
           }
        }
    }

    public static void setNextAlarm(Context context,long select_time) {
        if (context != null) {
            Intent intent = new Intent(context, AlarmUpdateReceiver.class);
            intent.setAction("android.net.jinshan.appupdate.alarm");
            // The same component, action and request code 0 give a matching PendingIntent on each
            // call, so the cancel below removes any earlier update alarm and only one stays
            // pending.
            PendingIntent sener = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(sener);
            // RTC takes select_time as absolute wall-clock milliseconds since the epoch. It does
            // not wake a sleeping device, so a late alarm fires when the device is next awake.
            am.set(AlarmManager.RTC, select_time, sener);
        }
    }

    public void updateRun(Context context) {
        Logger.logMessage("AlarmUpdateReceiver", "AlarmUpdateReceiver updateRun_____0!");
        AppUpgradeManager2.getInstance().loadData(-1,true);
    }
}
