/*
 * Shows a one-button tip dialog asking the user to turn on the accessibility service, unless it is
 * already on. showSetTip waits 100 ms on a throwaway Timer and then calls syncShowSetTip.
 * syncShowSetTip starts this activity under a class lock, and the sIsHaveRunning flag allows only
 * one at a time. The activity hosts a Dialog instead of its own layout; the OK button or Back
 * dismisses it and finishes the activity, and onDestroy clears the flag.
 */
package com.drarivik.AccessibilityService;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StyleRes;

import java.util.Timer;
import java.util.TimerTask;

public class AutoInstallSetTipActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "AutoInstallSetTipActivity";

    public static void showSetTip(Context context) {
        final Context cxt = context;
        final Timer timer = new Timer();
        // The task cancels its Timer in finally so the timer thread ends after this single run,
        // even if starting the activity throws.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    syncShowSetTip(cxt);
                } finally {
                    timer.cancel();
                }
            }
        } , 100);
    }

    private static boolean sIsHaveRunning = false;

    private Dialog mDialog = null;

    /**
     * Returns true only when an activity start was issued; false for a null context, a tip already
     * open, or the service already enabled.
     */
    static boolean syncShowSetTip(Context context) {
        synchronized (AutoInstallSetTipActivity.class) {
            if (context == null || sIsHaveRunning) {
                return false;
            }

            if (MarketAccessibilityService.isAccessibilitySettingsOn(DaemonApplication.mContext)) {
                //已经设置过服务了，那就不需要提醒了
                return false;
            }

            Logger.e(AutoInstallSetTipActivity.TAG, "syncShowSetTip!");
            Intent newIntent = new Intent(context, AutoInstallSetTipActivity.class);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            newIntent.setPackage(context.getPackageName());
            context.startActivity(newIntent);
            sIsHaveRunning = true;

            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTipView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing again here covers ways the activity ends without destroyActivity; resetting
        // the flag lets the next showSetTip start a tip.
        mDialog.dismiss();
        sIsHaveRunning = false;
    }

    final void destroyActivity() {
        mDialog.dismiss();
        finish();
    }

    private void initTipView() {
        // Must come before any content is set on the window, so it is the first step.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialog = new android.app.Dialog(AutoInstallSetTipActivity.this, StyleRes.dialogTheme);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(LayoutRes.autoInstallSetTip);
        mDialog.setCanceledOnTouchOutside(false);

        // Every key is consumed by returning true; Back finishes the activity, and other keys do
        // nothing.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    destroyActivity();
                }
                return true;
            }
        });

        Button ok = (Button) mDialog.findViewById(IdRes.setTipOkButton);
        ok.setOnClickListener(this);

        mDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case IdRes.setTipOkButton: {
                destroyActivity();
            }
            break;
        }
    }
}
