package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.content.Context;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;

final class ToastTask implements Runnable {
    final Context context;
    public ToastTask(Context context2) {
        context = context2;
    }

    public void run() {
        Toast.makeText(context, context.getString(StringRes.apkFileMissing), Toast.LENGTH_SHORT)
                .show();
    }
}
