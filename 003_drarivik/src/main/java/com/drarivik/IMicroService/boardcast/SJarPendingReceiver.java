package com.drarivik.IMicroService.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.export_jar.main.CMicroService;

/**
 * Manifest receiver for the plug-in's pending intents (SMS sent results, video deletes); hands
 * each, with the broadcast's result code as "result", to the running CMicroService.
 */
public class SJarPendingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CMicroService service = CMicroService.getRunningInstance();
        if (service != null) {
            intent.putExtra("result", getResultCode());
            service.notifyPendingIntent(intent);
        }
    }
}
