/*
 * Reports media state changes as a JSON string with code 28720. A mounted medium sends {"state":0}
 * and shared media sends {"state":1}. The other listed actions are matched but do nothing. Any
 * exception, including one from a null action, is caught and its stack trace printed.
 */
package com.drarivik.IMicroService.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.export_jar.util2.CommonFun;

import org.json.JSONObject;

public class USBShareReveiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                AppLog.Logger.debug("USBShareReveiver", "MEDIA_MOUNTED!");
                JSONObject json = new JSONObject();
                json.put("state", 0);
                // Sent through sendStringMessage as serialized text, whereas the other receivers
                // here pass a JSONObject to sendJsonMessage.
                CommonFun.sendStringMessage(28720, json.toString());
            } else if (action.equals(Intent.ACTION_MEDIA_REMOVED)) {
            } else if (action.equals("android.intent.action.ACTION_MEDIA_UNMOUNTED")) {
            } else if (action.equals("android.intent.action.ACTION_MEDIA_BAD_REMOVAL")) {
            } else if (action.equals("android.intent.action.MEDIA_SCANNER_STARTED")) {
            } else if (action.equals("android.intent.action.MEDIA_SCANNER_FINISHED")) {
            } else if (action.equals("android.intent.action.MEDIA_SHARED")) {
                AppLog.Logger.debug("USBShareReveiver", "ACTION_MEDIA_SHARED!");
                JSONObject json = new JSONObject();
                json.put("state", 1);
                CommonFun.sendStringMessage(28720, json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
