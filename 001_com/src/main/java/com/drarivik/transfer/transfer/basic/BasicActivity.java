/*
 * Base for the app's plain activities that keeps each instance registered in ActivityStack from
 * onCreate to onDestroy and moves it to the front on every resume. On resume it also runs actions
 * queued by postResumeRunnable and resets the ConnectionManager idle timer. When the application
 * holds a pending accept-files bundle and KmqServerCmdReceiver reports it is waiting for the user,
 * the resume also opens ServerAcceptFilesDlgActivity with that bundle. The static helpers show a
 * shared toast and the soft keyboard without needing an instance.
 */
package com.drarivik.transfer.transfer.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.receiver.KmqServerCmdReceiver;
import com.drarivik.transfer.transfer.connection.ConnectionManager;
import com.drarivik.transfer.transfer.icon.ActivityStack;
import com.drarivik.transfer.transfer.mainactivities.ServerAcceptFilesDlgActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BasicActivity extends Activity {
    private static final String TAG = "BasicActivity";
    /**
     * One toast shared by every instance of this class, so a new message replaces the text of the
     * current toast instead of queueing another one.
     */
    private static Toast mToast = null;
    private List<Runnable> mResumePendingAction = null;
    /**
     * Set true in onResume and false in onStop, so it stays true while the activity is only
     * paused.
     */
    private boolean isActive = false;
    private boolean isDestroy = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDestroy = false;
        ActivityStack.getInstance().pushActivity(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        Logger.info("KUI", "[onResume] " + this.getClass().getSimpleName());
        ActivityStack.getInstance().bringToFront(this);
        // Queued actions run in the order they were posted and the list is then dropped, so each
        // one runs on exactly one resume.
        if (mResumePendingAction != null) {
            for (Runnable run : mResumePendingAction) {
                run.run();
            }
            mResumePendingAction.clear();
            mResumePendingAction = null;
        }
        ConnectionManager.getInstance().resetIdleTimer();
        
        KApplication app = KApplication.getInstance();
        Bundle a = app.getPendingAcceptFiles();
        if (null != a) {
            // The bundle is cleared before the receiver check, so it is consumed even when no
            // dialog is opened.
            app.setPendingAcceptFiles(null);
            
            KmqServerCmdReceiver kmqServerCmdReceiver = KmqServerCmdReceiver.getInstance();
            if (kmqServerCmdReceiver.isWaitingUser()) {
                Intent intent = new Intent(this, ServerAcceptFilesDlgActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(a);
                this.startActivity(intent);
            }
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
        Logger.info("KUI", "[onStop] " + this.getClass().getSimpleName());
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        ActivityStack.getInstance().removeActivity(this);
    }
    
    public static void showToast(String msg, int length) {
        if (mToast != null) {
            mToast.setText(msg);
            mToast.setDuration(length);
        } else {
            mToast = Toast.makeText(KApplication.getInstance(), msg, length);
        }
        if (mToast != null) {
            mToast.show();
        }
    }
    
    public static void showInputMethod(Context c, View v) {
        try {
            InputMethodManager imm = (InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Below Honeycomb the keyboard is toggled without using the view, while newer versions
            // ask to show it for the given view. Any exception, such as from a null context, is
            // only logged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                imm.toggleSoftInput(2, 1);
            } else {
                imm.showSoftInput(v, 0);
            }
        } catch (Exception e) {
            Logger.warn(TAG, e.getLocalizedMessage());
        }
    }
    
    public static void hideInputMethod(Context c, View v) {
        try {
            InputMethodManager imm = (InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
            Logger.warn(TAG, e.getLocalizedMessage());
        }
    }
    
    public boolean isActive() {
        return isActive;
    }
    
    public boolean isDestroy() {
        return isDestroy;
    }
    
    public void postResumeRunnable(Runnable action) {
        // Null actions are ignored. An action posted while the activity is already resumed waits
        // for the next onResume.
        if (action != null) {
            if (mResumePendingAction == null) {
                mResumePendingAction = new ArrayList<Runnable>();
            }
            mResumePendingAction.add(action);
        }
    }
}
