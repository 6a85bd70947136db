package com.drarivik.pcservice.backup.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Accepts broadcasts and drops them; onReceive does nothing.
 */
public class SmsReciever extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
