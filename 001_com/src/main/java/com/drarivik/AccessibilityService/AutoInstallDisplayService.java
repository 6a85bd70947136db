/*
 * Shows a small floating window with a looping loading animation while an automatic install runs,
 * and takes it down after ten seconds or when an install-complete broadcast arrives, whichever
 * comes first. startInstallTipActivity starts the service, and the static sIsHaveRunning flag
 * blocks further starts until stopInstallTip or onDestroy clears it. onCreate builds the window,
 * counts the showing in StatPreferences and arms the timer. stopInstallTip stops the service, and
 * its onDestroy removes the window.
 */
package com.drarivik.AccessibilityService;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.stat.prefs.StatPreferences;

import java.util.Timer;
import java.util.TimerTask;

public class AutoInstallDisplayService extends Service {

    private static final String TAG = "AutoInstallDisplayService";

    /**
     * Milliseconds before the tip hides itself: 10000, ten seconds.
     */
    private static final int DELAY_HIDE = 10000;
    public static boolean sIsHaveRunning = false;
    /**
     * Set false when a tip starts and true once it is stopped.
     */
    public static boolean sIsInstallComplete = false;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private static Context sMainContext = null;

    private LinearLayout mTipsLayout = null;
    private ImageView  mAutoInstallLoading = null;
    /**
     * A new Timer for each service instance; once stopInstallTip cancels it, it cannot schedule
     * again.
     */
    private Timer mTimer = new Timer();

    public static void startInstallTipActivity(Context context) {
        syncShowTip(context);
    }

    private static void syncShowTip(Context context) {
        // Synchronized on the class so checking and setting sIsHaveRunning happen together, and
        // concurrent callers start at most one service.
        synchronized (AutoInstallDisplayService.class) {
            if (context == null || sIsHaveRunning) {
                return;
            }

            Logger.e(AutoInstallDisplayService.TAG, "startInstallTipActivity!");
            sMainContext = context;
            Intent newIntent = new Intent(sMainContext, AutoInstallDisplayService.class);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            newIntent.setPackage(context.getPackageName());
            sMainContext.startService(newIntent);
            sIsHaveRunning = true;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter filter = new IntentFilter();
        filter.addAction("accesibility_install_complete");

        registerReceiver(broadcastReceiver, filter);
        // Reset here because the receiver or the timer sets it true when this showing ends.
        sIsInstallComplete = false;

        initWindowManager();
        createFloatView();

        int curCount = StatPreferences.getInstance().getInstallTipShowCount();
        StatPreferences.getInstance().setInstallTipShowCount(curCount + 1);

        // Runs on the Timer's own thread, so stopInstallTip can be called off the main thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                stopInstallTip();
            }
        }, DELAY_HIDE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        sIsHaveRunning = false;
        unregisterReceiver(broadcastReceiver);
        // Removes the view only if it is still shown, since removing a view that is not attached
        // to the window manager throws.
        if (null != mTipsLayout && mTipsLayout.isShown()) {
            mWindowManager.removeView(mTipsLayout);
        }
    }

    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without the ACC_IS_COMPLETE extra, or with it false, are ignored, and the
            // tip stays until the timer fires.
            if (intent.getBooleanExtra("ACC_IS_COMPLETE", false)) {
                stopInstallTip();
            }
        }
    };

    private void createFloatView() {
        LayoutInflater inflater = LayoutInflater.from(getApplication());
        mTipsLayout = (LinearLayout) inflater.inflate(LayoutRes.autoInstallTips, null);

        mWindowManager.addView(mTipsLayout, mParams);

        // Zero-size UNSPECIFIED specs let the layout measure to its natural size.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mTipsLayout.measure(w, h);

        mAutoInstallLoading = (ImageView) mTipsLayout.findViewById(IdRes.autoInstallLoading);
        final AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(DrawableRes.autoInstallLoadingAnim);
        mAutoInstallLoading.setImageDrawable(drawable);
        ViewTreeObserver observer = mAutoInstallLoading.getViewTreeObserver();
        // The animation is started from a pre-draw callback, once the view is attached and about
        // to draw; the listener is never removed, so start is called before each draw, and
        // returning true lets the draw go ahead.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                drawable.start();
                return true;
            }
        });
    }

    private void initWindowManager() {
        Application application = getApplication();
        mWindowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);

        mParams = new WindowManager.LayoutParams();
        // A toast-type window that cannot take focus, centred and sized to its content, so key
        // input keeps going to the window underneath.
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mParams.format = PixelFormat.RGBA_8888;
        mParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.gravity = Gravity.CENTER;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }


    final void stopInstallTip() {
        // Called from the timer thread or the receiver; the running flag is cleared at once so a
        // new tip can be requested before onDestroy runs, and stopping the service leads to
        // onDestroy removing the window.
        sIsInstallComplete = true;
        sIsHaveRunning = false;
        mTimer.cancel();
        stopService(new Intent(this, AutoInstallDisplayService.class));
    }

}
