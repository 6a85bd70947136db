package com.drarivik.ShouJiKongService.server.v1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drarivik.common.utils.log.Logger;

import org.json.JSONObject;

public class USBShareReveiver extends BroadcastReceiver {
    private static USBShareReveiver receiver = null;

    /**
     * Registers one shared receiver. Later calls do nothing until unregisterMediaReceiver clears
     * it. Failures are only logged.
     */
    public static void registerMediaReceiver(Context context) {
        try {
            if (null == receiver) {
                receiver = new USBShareReveiver();
                IntentFilter filter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");
                filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
                filter.addAction(Intent.ACTION_MEDIA_REMOVED);
                filter.addAction(Intent.ACTION_MEDIA_SHARED);
                filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
                filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
                filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
                // Media broadcasts carry a file: URI of the volume, so without this scheme the
                // filter matches none of them.
                filter.addDataScheme("file");
                filter.setPriority(1000);
                context.registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
            Logger.debug("USBShareReveiver", "[registerMediaReceiver] error=" + e.getMessage());
        }
    }

    /**
     * Does nothing when not registered. Clearing the field allows a later register call.
     */
    public static void unregisterMediaReceiver(Context context) {
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            Logger.debug("USBShareReveiver", "[unregisterMediaReceiver] error=" + e.getMessage());
        }
    }

    /**
     * Reports to the client under function code 28720: state 0 on mount, state 1 when storage is
     * shared over USB. Other actions send nothing. Sends are dropped while InfiniteSender has no
     * connected client.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String strAction = intent.getAction();
            JSONObject obj;
            if (strAction.equals("android.intent.action.MEDIA_MOUNTED")) {
                Logger.debug("USBShareReveiver", "MEDIA_MOUNTED!");
                obj = new JSONObject();
                obj.put("state", 0);
                SocketUtils.sendString(28720, obj.toString());
            } else if (!strAction.equals(Intent.ACTION_MEDIA_REMOVED)
                    && !strAction.equals("android.intent.action.ACTION_MEDIA_UNMOUNTED")
                    && !strAction.equals("android.intent.action.ACTION_MEDIA_BAD_REMOVAL")
                    && !strAction.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)
                    && !strAction.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)
                    && strAction.equals(Intent.ACTION_MEDIA_SHARED)) {
                Logger.debug("USBShareReveiver", "ACTION_MEDIA_SHARED!");
                obj = new JSONObject();
                obj.put("state", 1);
                SocketUtils.sendString(28720, obj.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
