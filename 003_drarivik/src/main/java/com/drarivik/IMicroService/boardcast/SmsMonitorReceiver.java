/*
 * Keeps at most one runtime-registered receiver for incoming SMS broadcasts. It hands each
 * received intent to SmsEventService together with the broadcast's result code. Registration and
 * unregistration run under one static lock, so concurrent calls cannot create two receivers.
 * Registering also sets up the pending-sent registry, and both steps start or stop the SMS
 * database monitor. Errors in either step are logged at debug level and not rethrown.
 */
package com.drarivik.IMicroService.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drarivik.export_jar.sms.PendingSentRegistry;
import com.drarivik.export_jar.sms.SmsDbMonitor;
import com.drarivik.export_jar.sms.SmsEventService;
import com.drarivik.export_jar.util2.AppLog;

public class SmsMonitorReceiver extends BroadcastReceiver {

    private static Object lock = new Object();
    private static SmsMonitorReceiver instance = null;

    public static void registerReceiver(Context context) {

        synchronized (lock) {
            try {
                // A second call while already registered does nothing, so the registry and the
                // database monitor are set up only once per registration.
                if (instance == null) {
                    AppLog.Logger.info("tag_sms", "register SMS_RECEIVED");
                    PendingSentRegistry.register(context);

                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
                    // priority
                    intentFilter.setPriority(Integer.MAX_VALUE);
                    // register receiver
                    instance = new SmsMonitorReceiver();
                    context.registerReceiver(instance, intentFilter);
                    // register SmsDb Monitor
                    SmsDbMonitor.getInstance(context).register();
                }
            } catch (Exception e) {
                AppLog.Logger.debug("tag_sms", "[register] error=" + e.getMessage());
            }
        }
    }

    public static void unregisterReceiver(Context context) {

        synchronized (lock) {
            try {
                AppLog.Logger.info("tag_sms", "unregister SMS_RECEIVED");
                // The database monitor is unregistered even when no receiver instance exists.
                if (instance != null) {
                    context.unregisterReceiver(instance);
                    instance = null;
                }
                // unregister SmsDb Monitor
                SmsDbMonitor.getInstance(context).unregister();
            } catch (Exception e) {
                AppLog.Logger.debug("tag_sms", "[unregister] error=" + e.getMessage());
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        AppLog.Logger.info("tag_sms", "SmsMonitorReceiver: onReceive() ---1");
        if (intent == null) {
            return;
        }
        // The intent is retargeted at SmsEventService and passed straight to its handleIntent
        // rather than being used to start a service.
        intent.setClass(context, SmsEventService.class);
        // getResultCode reads the broadcast's result code as it stands when it reaches this
        // receiver.
        intent.putExtra("result", getResultCode());
        SmsEventService.getInstance(context).handleIntent(intent);
        AppLog.Logger.info("tag_sms", "SmsMonitorReceiver: onReceive() startService");
    }

}
